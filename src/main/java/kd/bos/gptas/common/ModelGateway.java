/*
 * Sends JSON requests to the model gateway, reading the base URL from gptas.model.url on every
 * call, so changing that setting redirects later requests. open hands the live reply to callers
 * that stream it; post reads the whole reply and parses it as one JSON object. Transport failures
 * come out as UncheckedIOException and error statuses as IllegalStateException.
 */
package kd.bos.gptas.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Posts a JSON body to the model gateway, whose base URL is the setting gptas.model.url.
 */
public final class ModelGateway {

    private ModelGateway() {
    }

    /**
     * Hands back the reply unread; an error status throws with the status and the reply's body.
     */
    public static BufferedReader open(String path, Object body) {
        try {
            // The path is appended to the base URL as plain text.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("gptas.model.url") + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status; any status from 400 up
            // counts as an error.
            int status = connection.getResponseCode();
            if (status >= 400) {
                InputStream error = connection.getErrorStream();
                throw new IllegalStateException("model gateway " + path + " answered " + status + ": "
                        + (error == null ? "" : read(new BufferedReader(new InputStreamReader(error, StandardCharsets.UTF_8)))));
            }
            // The caller owns this reader and must close it; post does so through read.
            return new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JSONObject post(String path, Object body) {
        return JSON.parseObject(read(open(path, body)));
    }

    /**
     * Reads to the end, joins the lines with newlines and closes the reader, whether reading
     * succeeds or fails.
     */
    private static String read(BufferedReader reader) {
        try (BufferedReader in = reader) {
            return in.lines().collect(Collectors.joining("\n"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

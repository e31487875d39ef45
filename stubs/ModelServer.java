// Stand-in for the model gateway: chat, embedding and rerank models behind one OpenAI-style HTTP
// server. Chat streams the last message back, embeddings hash words into a unit vector, and rerank
// scores the share of the query's words found in each document.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ModelServer {

    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}&&[^\\p{IsHan}]]+");

    public static void main(String[] args) throws IOException {
        HttpServer server = create(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println(baseUrl(server));
    }

    /**
     * Serves on a daemon thread, so that it never keeps the JVM alive; port 0 takes a free port.
     */
    public static String start(int port) {
        try {
            HttpServer server = create(port);
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return baseUrl(server);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String baseUrl(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static HttpServer create(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Chat replies are always a server-sent event stream and the model field is never read.
        // The OpenAI chat API returns one JSON object unless stream is true.
        server.createContext("/chat/completions", exchange -> answer(exchange, "text/event-stream", ModelServer::chat));
        server.createContext("/embeddings", exchange -> answer(exchange, "application/json", ModelServer::embeddings));
        server.createContext("/rerank", exchange -> answer(exchange, "application/json", ModelServer::rerank));
        return server;
    }

    private static void answer(HttpExchange exchange, String type, Function<JSONObject, String> reply) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = reply.apply(JSON.parseObject(new String(readAll(exchange), StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String chat(JSONObject request) {
        JSONArray messages = request.getJSONArray("messages");
        String content = messages.getJSONObject(messages.size() - 1).getString("content");
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < content.length(); i += 4) {
            JSONObject delta = new JSONObject();
            delta.put("content", content.substring(i, Math.min(content.length(), i + 4)));
            JSONObject choice = new JSONObject();
            choice.put("delta", delta);
            JSONObject event = new JSONObject();
            event.put("choices", new JSONArray(Collections.singletonList(choice)));
            events.append("data: ").append(event.toJSONString()).append("\n\n");
        }
        return events.append("data: [DONE]\n\n").toString();
    }

    private static String embeddings(JSONObject request) {
        // A request without dimensions reads as 0 here, and any input containing a word then fails
        // in floorMod and is answered with 400. The OpenAI embeddings API uses the model's default
        // size when dimensions is left out.
        int dimensions = request.getIntValue("dimensions");
        JSONArray input = request.getJSONArray("input");
        JSONArray data = new JSONArray();
        for (int i = 0; i < input.size(); i++) {
            float[] vector = new float[dimensions];
            for (String word : words(input.getString(i))) {
                vector[Math.floorMod(word.hashCode(), dimensions)] += 1;
            }
            double norm = 0;
            for (float v : vector) {
                norm += v * v;
            }
            for (int d = 0; d < dimensions && norm > 0; d++) {
                vector[d] /= (float) Math.sqrt(norm);
            }
            JSONObject item = new JSONObject();
            item.put("index", i);
            item.put("embedding", vector);
            data.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("data", data);
        return reply.toJSONString();
    }

    private static String rerank(JSONObject request) {
        Set<String> query = new LinkedHashSet<>(words(request.getString("query")));
        JSONArray documents = request.getJSONArray("documents");
        List<JSONObject> results = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            List<String> document = words(documents.getString(i));
            long found = query.stream().filter(document::contains).count();
            JSONObject result = new JSONObject();
            result.put("index", i);
            result.put("relevance_score", query.isEmpty() ? 0 : (double) found / query.size());
            results.add(result);
        }
        results.sort(Comparator.comparingDouble((JSONObject r) -> r.getDoubleValue("relevance_score")).reversed());
        JSONObject reply = new JSONObject();
        reply.put("results", results.subList(0, Math.min(results.size(), request.getIntValue("top_n"))));
        return reply.toJSONString();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            words.add(matcher.group().toLowerCase());
        }
        return words;
    }
}

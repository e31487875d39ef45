/*
 * Sends chat requests as streamed requests to the gateway's /chat/completions endpoint and exposes
 * the reply as an iterator of text pieces. llm returns at once with a reader over the open reply,
 * syncLLM drains that same kind of stream into one string, and markerAware wraps any stream in a
 * MarkerSplitter.
 */
package kd.bos.gptas.common.llm.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.gptas.api.LLMService;
import kd.bos.gptas.api.llm.MarkedMessageStream;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MessageStream;
import kd.bos.gptas.common.ModelGateway;

public class LLMServiceImpl implements LLMService {

    @Override
    public MessageStream llm(String keyNumber, Map<String, Object> params) {
        JSONObject body = new JSONObject();
        body.putAll(params);
        // These keys are set after the caller's parameters, so they override any model or stream
        // entry in params.
        body.put("model", keyNumber);
        body.put("stream", true);
        return new EventStream(ModelGateway.open("/chat/completions", body));
    }

    @Override
    public MarkedMessageStream markerAware(MessageStream messageStream, List<Marker> markers) {
        return new MarkerSplitter(messageStream, markers);
    }

    @Override
    public String syncLLM(String keyNumber, Map<String, Object> params) {
        return llm(keyNumber, params).fetch();
    }

    /**
     * Reads the server-sent events of a streamed chat reply one at a time, up to "data: [DONE]".
     */
    private static class EventStream implements MessageStream {
        private final BufferedReader reader;
        private String piece;
        private boolean done;

        EventStream(BufferedReader reader) {
            this.reader = reader;
        }

        @Override
        public boolean hasNext() {
            try {
                // Loops until a content piece is found or the stream ends, so repeated calls while
                // a piece is held read nothing more.
                while (piece == null && !done) {
                    String line = reader.readLine();
                    // End of input counts as [DONE], and lines not starting with data:, such as
                    // blank separators, are skipped. Example: data:
                    // {"choices":[{"delta":{"content":"Tea"}}]} yields the piece Tea.
                    String data = line == null ? "[DONE]" : line.startsWith("data:") ? line.substring(5).trim() : "";
                    if ("[DONE]".equals(data)) {
                        done = true;
                        reader.close();
                    } else if (!data.isEmpty()) {
                        JSONObject delta = JSON.parseObject(data).getJSONArray("choices").getJSONObject(0).getJSONObject("delta");
                        // A delta without content leaves piece null, and the loop reads on.
                        piece = delta == null ? null : delta.getString("content");
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return piece != null;
        }

        @Override
        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            String next = piece;
            // Clearing the piece lets the next hasNext read the following event.
            piece = null;
            return next;
        }

        @Override
        public String fetch() {
            StringBuilder all = new StringBuilder();
            while (hasNext()) {
                all.append(next());
            }
            return all.toString();
        }
    }
}

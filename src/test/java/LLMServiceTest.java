/*
 * Tests LLMService's blocking and streaming chat calls, and its marker-aware splitting, against
 * the local model server. That server's chat endpoint sends the last message back in
 * four-character pieces. Because the reply equals the prompt, each prompt fixes the exact pieces
 * the stream must yield, including where tags are cut.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.gptas.api.LLMService;
import kd.bos.gptas.api.llm.MarkedMessageStream;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MarkerContent;
import kd.bos.gptas.api.llm.MessageStream;

class LLMServiceTest {

    @BeforeAll
    static void startGateway() {
        System.setProperty("gptas.model.url", ModelServer.start(0));
    }

    /**
     * Builds the smallest request body, a messages list holding one user message. The error test
     * leaves it out to force a failure.
     */
    static Map<String, Object> ask(String content) {
        Map<String, Object> message = new HashMap<>();
        message.put("role", "user");
        message.put("content", content);
        Map<String, Object> params = new HashMap<>();
        params.put("messages", Collections.singletonList(message));
        return params;
    }

    @Test
    void answersWholeOrPieceByPiece() {
        LLMService service = LLMService.create();
        assertEquals("Hello, model world", service.syncLLM("chat-model", ask("Hello, model world")));

        MessageStream stream = service.llm("chat-model", ask("Hello, model world"));
        assertTrue(stream.hasNext());
        // next() gives only the first four-character piece. fetch() then returns all that remains
        // joined, and the stream is left exhausted.
        assertEquals("Hell", stream.next());
        assertEquals("o, model world", stream.fetch());
        assertFalse(stream.hasNext());
    }

    @Test
    void splitsMarkedSpansWhoseTagsFallAcrossPieces() {
        LLMService service = LLMService.create();
        Marker thinking = new Marker("<th>", "</th>", true);
        Marker json = new Marker("[[", "]]", false);
        // The pieces arrive as ab<t, h>xy, z</t, h>cd, [[j], ]ef, so both tags of the first marker
        // and the end tag of the second are split across pieces.
        MarkedMessageStream marked = service.markerAware(service.llm("chat-model", ask("ab<th>xyz</th>cd[[j]]ef")),
                Arrays.asList(thinking, json));

        List<String> pairs = marked.stream().map(pair -> pair.getContent() + "|" + pair.getMarkerContent().getContent()
                + "|" + pair.getMarkerContent().getStartTag() + "|" + pair.getMarkerContent().isEnd()).collect(Collectors.toList());
        // Each entry is raw text, marker content, start tag and end flag. The first marker's span
        // is reported as it streams (xy, then z) and closed by its end tag. The second marker,
        // built with false as its third argument, is held until ]] arrives and then comes out once
        // as [[j]].
        assertEquals(Arrays.asList("ab|ab||false", "<th>xy|xy|<th>|false", "z|z|<th>|false", "</th>||<th>|true",
                "cd|cd||false", "[[j]]|j|[[|true", "ef|ef||false"), pairs);
        List<MarkerContent> spans = marked.getAllMarkerContents();
        // getAllMarkerContents gives one entry per closed span, in stream order, with the tags
        // stripped and the Marker that matched.
        assertEquals(Arrays.asList("xyz", "j"), spans.stream().map(MarkerContent::getContent).collect(Collectors.toList()));
        assertEquals(Arrays.asList(thinking, json), spans.stream().map(MarkerContent::getMarker).collect(Collectors.toList()));
    }

    @Test
    void errorStatusReachesTheCaller() {
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> LLMService.create().syncLLM("chat-model", new HashMap<>()));
        assertTrue(error.getMessage().contains("400"), error.getMessage());
    }
}

/*
 * Checks three storage paths against an in-memory H2 database and a local model server, both set
 * up once for the class. The first path saves knowledge config and reads it back. The second
 * exports chunks from one form and imports them into another, and the third writes a QA result
 * row. DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so data
 * persists across tests; each test therefore uses its own entity, form or conversation keys.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.KMImExportService;
import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.qa.QAResultService;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.common.Database;

class KnowledgeDataTest {

    @BeforeAll
    static void settings() {
        // ModelServer.start(0) binds a free port and returns its base URL, and this URL is set
        // before any service is created.
        System.setProperty("gptas.model.url", ModelServer.start(0));
        System.setProperty("gptas.db.url", "jdbc:h2:mem:gptas;DB_CLOSE_DELAY=-1");
    }

    /**
     * Sets only chunk size and separators, never an embedding model, so any model seen on
     * read-back comes from the saved row.
     */
    static SplitConfig config(int chunkSize, String separators) {
        SplitConfig config = new SplitConfig("km_form");
        config.setChunkSize(chunkSize);
        config.setSeparators(separators);
        return config;
    }

    @Test
    void configIsReadBackAsLastSaved() {
        KMConfigService configs = KMConfigService.create();
        configs.save("km_entity", EmbeddingModel.BAIDU_EMBEDDING_V1, config(500, "\n\n"), Collections.singletonMap("qa", "answer briefly"));
        // getEmbeddingModel matches only because the reader fills it from the embeddingmodel
        // column; the serialized config carries none.
        SplitConfig first = configs.getSplitConfig("km_entity");
        assertEquals(Arrays.asList(500, "\n\n", EmbeddingModel.BAIDU_EMBEDDING_V1),
                Arrays.asList(first.getChunkSize(), first.getSeparators(), first.getEmbeddingModel()));

        // Saving again for the same entity, with another model and a null prompt, must replace the
        // row; the second read shows only the new values.
        configs.save("km_entity", EmbeddingModel.DOUBAO_EMBEDDING, config(800, "。"), null);
        SplitConfig second = configs.getSplitConfig("km_entity");
        assertEquals(Arrays.asList(800, "。", EmbeddingModel.DOUBAO_EMBEDDING),
                Arrays.asList(second.getChunkSize(), second.getSeparators(), second.getEmbeddingModel()));
        // An entity with no saved row reads back as null instead of throwing.
        assertNull(configs.getSplitConfig("never_saved"));
    }

    @Test
    void exportedChunksAreFoundInTheFormTheyAreImportedTo() throws Exception {
        VectorService vectors = VectorService.create(EmbeddingModel.BAIDU_EMBEDDING_V1);
        vectors.save("ie_from", 1L, 61L, "green tea leaves");
        vectors.save("ie_from", 2L, 62L, "black coffee");
        vectors.save("ie_from", 3L, 63L, "green tea cake");
        KMImExportService service = KMImExportService.create();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only ids 1 and 2 are exported. Record 3, also about green tea, stays in ie_from and must
        // not reach ie_to.
        assertEquals(2, service.batchExport(out, "ie_from", Arrays.asList(1L, 2L)));
        assertEquals(2, service.batchImport(new ByteArrayInputStream(out.toByteArray()), "ie_to"));

        // Searching ie_to with room for five hits returns exactly the two exported chunks. The one
        // sharing two query words comes first, so imported chunks are searchable under the new
        // form and record 3 was not carried over.
        assertEquals(Arrays.asList("green tea leaves", "black coffee"), vectors.search(Collections.singletonList("green tea"), "ie_to", 5)
                .stream().map(result -> result.getChunk().getContent()).collect(Collectors.toList()));
    }

    @Test
    void qaResultIsSavedAsARow() {
        // The references list mixes a string and a number, so the refs column shows how each one
        // is written as JSON.
        QAResultService.create().saveQAResult(Collections.singletonMap("traceid", "t-1"), 7L, "conv-1", 3,
                Arrays.asList("chunk 61", 62), Collections.singletonList("tea"), "Green tea.", "42");
        List<Map<String, Object>> rows = Database.query("select * from gptas_qaresult where conversationid = ?", "conv-1");
        assertEquals(1, rows.size());
        // The expected values are the raw cells: agentid and topk as the database returns them,
        // and JSON text for the list and map arguments.
        assertEquals(Arrays.asList(7L, 3, "[\"chunk 61\",62]", "[\"tea\"]", "Green tea.", "42", "{\"traceid\":\"t-1\"}"),
                Arrays.asList("agentid", "topk", "refs", "knowledgenames", "answer", "tokens", "headers").stream()
                        .map(rows.get(0)::get).collect(Collectors.toList()));
    }
}

/*
 * Tests VectorService saving, searching, deleting and asynchronous batch saving against an
 * in-memory H2 store and the local model server. The server's embeddings are normalized word
 * counts, so a score is the cosine between the two texts' word counts. Each test writes under its
 * own form names. One row is saved under a second embedding model, to show that a service only
 * searches rows of its own model.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;

class VectorServiceTest {

    static final List<String> RED_APPLE = Collections.singletonList("red apple");

    @BeforeAll
    static void settings() {
        System.setProperty("gptas.model.url", ModelServer.start(0));
        System.setProperty("gptas.db.url", "jdbc:h2:mem:gptas;DB_CLOSE_DELAY=-1");
    }

    static List<String> entityIds(List<VectorResult> results) {
        return results.stream().map(result -> result.getChunk().getEntityId()).collect(Collectors.toList());
    }

    @Test
    void searchesThisModelsRowsBestFirstWithinFilters() {
        VectorService vectors = VectorService.create(EmbeddingModel.BAIDU_EMBEDDING_V1);
        vectors.save("vt_a", 1L, 11L, "red apple pie recipe");
        vectors.save("vt_a", 2L, 12L, "blue ocean waves");
        vectors.save("vt_b", 3L, 13L, "red apple juice");
        // This row is in the same form and matches the query exactly, but it uses another model,
        // so it must not appear in the search below.
        VectorService.create(EmbeddingModel.KINGDEE_EMBEDDING).save("vt_a", 4L, 14L, "red apple");

        List<VectorResult> found = vectors.search(RED_APPLE, "vt_a", 5);
        // Against red apple, record 1 shares two of its four words: 2 / (√2 · √4) ≈ 0.707. Record
        // 2 shares none and scores 0 but is still returned, so this search sets no score floor.
        assertEquals(Arrays.asList("1", "2"), entityIds(found));
        assertEquals(11L, found.get(0).getChunk().getId());
        assertEquals("red apple pie recipe", found.get(0).getChunk().getContent());
        assertEquals(0.707f, found.get(0).getScore(), 0.001f);

        List<String> forms = Arrays.asList("vt_a", "vt_b");
        // Limited to entity ids 2 and 3 across both forms, record 3 (2 / (√2 · √3) ≈ 0.82) ranks
        // above record 2 (0).
        assertEquals(Arrays.asList("3", "2"), entityIds(vectors.search(RED_APPLE, forms, Arrays.asList(2L, 3L), null, null, 5)));
        // With "0.5" as the fifth argument, record 2 with its score of 0 drops out, leaving 3
        // (0.82) and then 1 (0.71).
        assertEquals(Arrays.asList("3", "1"), entityIds(vectors.search(RED_APPLE, forms, null, null, "0.5", 5)));
        // With topK 1 only the best hit, record 3, is kept.
        assertEquals(Collections.singletonList("3"), entityIds(vectors.search(RED_APPLE, forms, null, null, "", 1)));
    }

    @Test
    void deleteRemovesExactlyTheNamedRecords() {
        VectorService vectors = VectorService.create(EmbeddingModel.BAIDU_EMBEDDING_V1);
        for (long id = 1; id <= 3; id++) {
            vectors.save("vt_delete", id, 20 + id, "record " + id);
        }
        vectors.delete("vt_delete", Arrays.asList(1L, 3L));
        // Only record 2 remains. It shares no word with red apple and is returned anyway, so the
        // result shows the deletion, not relevance.
        assertEquals(Collections.singletonList("2"), entityIds(vectors.search(RED_APPLE, "vt_delete", 5)));
    }

    @Test
    void saveTaskCountsChunksAndKnowledgesAndHandsOnTheSavedOnes() throws Exception {
        VectorService vectors = VectorService.create(EmbeddingModel.BAIDU_EMBEDDING_V1);
        // The third chunk has a null id and the fourth has null content. The callback still
        // receives the first three, so only the null-content chunk counts as failed.
        List<Chunk> chunks = Arrays.asList(new Chunk(31L, "e1", 100L, "green tea"), new Chunk(32L, "e1", 100L, "black tea"),
                new Chunk(null, "e2", 200L, "coffee beans"), new Chunk(34L, "e2", 200L, null));
        CompletableFuture<List<Chunk>> saved = new CompletableFuture<>();
        // The task id comes back before the work ends, so getSaveTask can be polled with it. The
        // callback gets the saved chunks once the task is done.
        String taskId = vectors.submitSaveTask(chunks, saved::complete);
        assertNotNull(vectors.getSaveTask(taskId));

        assertEquals(chunks.subList(0, 3), saved.get(20, TimeUnit.SECONDS));
        VectorTask task = vectors.getSaveTask(taskId);
        assertEquals(VectorTask.VectorTaskStatus.PARTIALLY_FAILED, task.getStatus());
        // Chunk counts are 4 in, 4 completed, 3 successful and 1 failed. There are 2 knowledges
        // (100 and 200), both completed but only 1 successful; 200 is the one holding the failed
        // chunk.
        assertEquals(Arrays.asList(4, 4, 3, 1, 2, 2, 1), Arrays.asList(task.getTotalChunkCount(), task.getCompletedChunkCount(),
                task.getSuccessChunkCount(), task.getFailedChunkCount(), task.getKnowledgeCount(),
                task.getCompletedKnowledgeCount(), task.getSuccessKnowledgeCount()));
        // Filtering on knowledge id 100 alone, with no form given, returns just the two e1 tea
        // chunks.
        assertEquals(Arrays.asList("e1", "e1"), entityIds(vectors.search(Collections.singletonList("tea"), null, null, null,
                Collections.singletonList(100L), null, 5)));
        assertNull(vectors.getSaveTask("no-such-task"));
    }
}

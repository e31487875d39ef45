/*
 * Exercises KMSearchService and RerankService against the local model server and an in-memory H2
 * store, seeded once with five chunks. Four chunks belong to knowledge 501, spread over documents
 * d1 and d2. The fifth belongs to knowledge 502 and matches the query best, so the KNOWLEDGE_501
 * filter must keep it out of every result. The seed texts make vector order and rerank order
 * differ, so the tests can tell which stage set the final order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.gptas.api.KMSearchService;
import kd.bos.gptas.api.RerankService;
import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.rerank.RerankResult;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.KMSearchOption;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.orm.query.QFilter;

class KnowledgeSearchTest {

    static final EmbeddingModel MODEL = EmbeddingModel.DOUBAO_EMBEDDING;
    static final QFilter[] KNOWLEDGE_501 = {new QFilter("knowledgeid", "in", Collections.singletonList(501L))};

    static Chunk chunk(long id, long knowledgeId, String entityId, int seq, String content) {
        // Chunk's constructor takes id, entity id, knowledge id and content in that order, while
        // this helper's parameters put knowledge id before entity id.
        Chunk chunk = new Chunk(id, entityId, knowledgeId, content);
        chunk.setChunkSeq(seq);
        return chunk;
    }

    @BeforeAll
    static void settings() {
        System.setProperty("gptas.model.url", ModelServer.start(0));
        System.setProperty("gptas.db.url", "jdbc:h2:mem:gptas;DB_CLOSE_DELAY=-1");
        VectorService vectors = VectorService.create(MODEL);
        // by vector: D, A, B, C; by rerank: B, C, D, A
        vectors.save(chunk(51, 501, "d2", 1, "apple apple apple apple"));
        vectors.save(chunk(52, 501, "d1", 2, "apple apple apple pie"));
        vectors.save(chunk(53, 501, "d2", 2, "red apple and other words"));
        vectors.save(chunk(54, 501, "d1", 1, "red apple with many more other words"));
        vectors.save(chunk(55, 502, "d3", 1, "red apple"));
    }

    static List<String> contents(List<VectorResult> results) {
        return results.stream().map(result -> result.getChunk().getContent()).collect(Collectors.toList());
    }

    @Test
    void rerankOrdersByRelevanceAndKeepsOriginIndex() {
        // Each score is the share of the two query words a text contains: blue sky 0, red apple
        // pie 1, apple 0.5. Sorting by score gives origin indexes 1, 2, 0 with ranks 0, 1, 2.
        List<RerankResult> results = RerankService.create("rerank-model").rerank("red apple",
                Arrays.asList(chunk(1, 1, "e", 1, "blue sky"), chunk(2, 1, "e", 2, "red apple pie"), chunk(3, 1, "e", 3, "apple")), 3);
        assertEquals(Arrays.asList(1, 2, 0), results.stream().map(RerankResult::getOriginIndex).collect(Collectors.toList()));
        assertEquals(Arrays.asList(0, 1, 2), results.stream().map(RerankResult::getRank).collect(Collectors.toList()));
        assertEquals(Arrays.asList(1f, 0.5f, 0f), results.stream().map(RerankResult::getRelevanceScore).collect(Collectors.toList()));
        assertEquals("red apple pie", results.get(0).getChunk().getContent());
    }

    @Test
    void searchesOneKnowledgeBestFirst() {
        // With topK 2 only the two highest cosine scores return: the all-apple chunk at about 0.71
        // before the apple pie chunk at about 0.67. The red apple chunk of knowledge 502 would
        // score 1 but is filtered out.
        List<VectorResult> results = KMSearchService.create(MODEL).search("red apple", KNOWLEDGE_501, null, 2, null);
        assertEquals(Arrays.asList("apple apple apple apple", "apple apple apple pie"), contents(results));
    }

    @Test
    void rerankThenGroupsEachDocumentBySequence() {
        // Rerank scores the two chunks holding both words at 1 and the two apple-only chunks at
        // 0.5, giving 53, 54, 51, 52. Grouping then puts d2 first because 53 leads, with 51 (seq
        // 1) before 53 (seq 2), and then d1 as 54, 52.
        List<VectorResult> results = KMSearchService.create(MODEL).search("red apple", KNOWLEDGE_501, "chunkseq", 4,
                KMSearchOption.withRerankOnly("rerank-model"));
        assertEquals(Arrays.asList("apple apple apple apple", "red apple and other words",
                "red apple with many more other words", "apple apple apple pie"), contents(results));
        // The scores are the rerank scores written over the vector ones, carried along as each
        // chunk moves in the regrouping.
        assertEquals(Arrays.asList(0.5f, 1f, 1f, 0.5f), results.stream().map(VectorResult::getScore).collect(Collectors.toList()));
    }

    @Test
    void permissionWithoutAppIdFindsNothing() {
        // This app id is not accepted as valid, so search returns at its early exit with no hits,
        // even though knowledge 501 holds matching chunks.
        assertTrue(KMSearchService.create(MODEL).search("red apple", KNOWLEDGE_501, null, 4,
                KMSearchOption.withPermissionOnly("")).isEmpty());
    }
}

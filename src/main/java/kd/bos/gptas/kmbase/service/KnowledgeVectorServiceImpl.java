/*
 * Answers a knowledge search in up to three stages over one embedding model. First a vector search
 * runs for the question under the caller's filters. An optional rerank then reorders and rescores
 * those hits, and an optional regrouping orders the top hits by document and chunk sequence. A
 * KMSearchOption picks the stages. If permission checking is on and the app id is not valid, the
 * search returns an empty list before the vector search runs. The only state is the
 * VectorServiceImpl built for the model in the constructor.
 */
package kd.bos.gptas.kmbase.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.gptas.api.KMSearchService;
import kd.bos.gptas.api.RerankService;
import kd.bos.gptas.api.rerank.RerankResult;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.KMSearchOption;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.VectorServiceImpl;
import kd.bos.orm.query.QFilter;

public class KnowledgeVectorServiceImpl implements KMSearchService {

    private final VectorServiceImpl vectorService;

    public KnowledgeVectorServiceImpl(EmbeddingModel embeddingModel) {
        this.vectorService = new VectorServiceImpl(embeddingModel);
    }

    @Override
    public List<VectorResult> search(String question, QFilter[] filters, String order, int topK, KMSearchOption searchOption) {
        // A null option falls back to KMSearchOption.defaults(), whose switches then decide which
        // of the later stages run.
        KMSearchOption option = searchOption == null ? KMSearchOption.defaults() : searchOption;
        if (option.isEnabledPermission() && !option.hasValidAppId()) {
            return new ArrayList<>();
        }
        List<VectorResult> results = vectorService.search(Collections.singletonList(question), filters, order, null, topK);
        if (option.isEnabledRerank()) {
            // Every vector hit goes to the reranker, with top n set to their count. The reranker's
            // list alone decides the new order.
            List<RerankResult> reranked = RerankService.create(option.getRerankNumber()).rerank(question,
                    results.stream().map(VectorResult::getChunk).collect(Collectors.toList()), results.size());
            List<VectorResult> reordered = new ArrayList<>();
            for (RerankResult rerankResult : reranked) {
                // getOriginIndex points back into results, so each reranked hit keeps its chunk
                // and takes the rerank relevance score in place of its vector score. The same
                // VectorResult objects are changed, not copied. Hits the reranker leaves out are
                // dropped.
                VectorResult result = results.get(rerankResult.getOriginIndex());
                result.setScore(rerankResult.getRelevanceScore());
                reordered.add(result);
            }
            results = reordered;
        }
        if (option.isEnabledChunkSeqRank()) {
            // Regrouping keeps at most topK hits, counted in the order left after any rerank.
            results = reorderBySequence(results, topK);
        }
        return results;
    }

    /**
     * Keeps the first preNum results, grouped by document in the order each first appears, and by
     * chunk sequence inside a document.
     */
    @Override
    public List<VectorResult> reorderBySequence(List<VectorResult> chunkResults, int preNum) {
        // The LinkedHashMap keeps documents in the order of their first hit. Example: hits B(d1,
        // seq 2), C(d2, seq 1), D(d1, seq 1) come out as D, B, C. d1 leads because B came first,
        // and inside d1 seq 1 sorts before seq 2.
        Map<String, List<VectorResult>> documents = new LinkedHashMap<>();
        // A preNum above the list size is clamped to the size. A negative preNum makes subList
        // throw.
        for (VectorResult result : chunkResults.subList(0, Math.min(preNum, chunkResults.size()))) {
            documents.computeIfAbsent(result.getChunk().getEntityId(), entityId -> new ArrayList<>()).add(result);
        }
        List<VectorResult> ordered = new ArrayList<>();
        for (List<VectorResult> document : documents.values()) {
            // List.sort is stable, so two hits with the same chunkSeq keep their incoming order.
            document.sort(Comparator.comparingInt(result -> result.getChunk().getChunkSeq()));
            ordered.addAll(document);
        }
        return ordered;
    }
}

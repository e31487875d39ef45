/*
 * Reorders knowledge chunks by relevance to a question, keeping topN, with the implementation
 * chosen by rerankNumber through GptasServiceFactory.
 */
package kd.bos.gptas.api;

import java.util.List;

import kd.bos.gptas.api.rerank.RerankResult;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.VectorResult;

public interface RerankService{

    static RerankService create(String rerankNumber) {
        return GptasServiceFactory.createRerank(rerankNumber);
    }

    List<RerankResult> rerank(String question, List<Chunk> knowledges,int topN);

    default List<VectorResult> rerankSearchResults(String chatId, List<VectorResult> chunkResults, int preNum) {
        // Returns null, not the input list, unless the implementation overrides it.
        return null;
    }
}

/*
 * Searches knowledge chunks for a question under ORM filters, an order string and a topK limit,
 * with the implementation built for a given embedding model through GptasServiceFactory.
 */
package kd.bos.gptas.api;

import java.util.List;

import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.KMSearchOption;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.orm.query.QFilter;

public interface KMSearchService {

    static KMSearchService create(EmbeddingModel embeddingType) {
        return GptasServiceFactory.createKMSearch(embeddingType);
    }

    List<VectorResult> search(String question, QFilter[] filters, String order, int topK, KMSearchOption searchOption);

    default List<VectorResult> reorderBySequence(List<VectorResult> chunkResults, int preNum) {
        // Returns null, not the input list, unless the implementation overrides it.
        return null;
    }

}

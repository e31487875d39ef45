/*
 * Builds the api-layer services by loading their implementation classes by fully qualified name
 * through reflection, so callers compile only against the interfaces. Each method backs the static
 * create of one interface. Any failure (class absent, no matching public constructor, constructor
 * throwing, wrong type on cast) is wrapped in a RuntimeException, so these methods never return
 * null.
 */
package kd.bos.gptas.api;

import kd.bos.gptas.api.vector.EmbeddingModel;

final class GptasServiceFactory {

    static LLMService createLLM() {
        try {
            return (LLMService)Class.forName("kd.bos.gptas.common.llm.service.LLMServiceImpl").newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static VectorService createVector(EmbeddingModel embeddingModel) {
        try {
            // The implementation needs a public constructor taking exactly one EmbeddingModel; the
            // argument is passed through as given.
            return (VectorService)Class.forName("kd.bos.gptas.common.VectorServiceImpl")
                    .getConstructor(EmbeddingModel.class).newInstance(embeddingModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static RerankService createRerank(String rerankNumber) {
        try {
            return (RerankService)Class.forName("kd.bos.gptas.common.rerank.service.RerankServiceImpl")
                    .getConstructor(String.class).newInstance(rerankNumber);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static KMSearchService createKMSearch(EmbeddingModel embeddingType) {
        try {
            return (KMSearchService) Class.forName("kd.bos.gptas.kmbase.service.KnowledgeVectorServiceImpl")
                    .getConstructor(EmbeddingModel.class).newInstance(embeddingType);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

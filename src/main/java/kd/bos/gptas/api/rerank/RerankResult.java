/*
 * Holds one Chunk with its relevance score, its original index and its rank after reranking. Every
 * field can be changed through its setter.
 */
package kd.bos.gptas.api.rerank;

import kd.bos.gptas.api.vector.Chunk;

public class RerankResult {
    private Chunk chunk;
    private float relevanceScore;
    private int originIndex;
    private int rank;

    public RerankResult() {
    }

    /**
     * After this constructor, originIndex and rank stay 0 until their setters run, so a rank of 0
     * does not by itself show that a rank was assigned.
     */
    public RerankResult(Chunk chunk, float relevanceScore) {
        this.chunk = chunk;
        this.relevanceScore = relevanceScore;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public float getRelevanceScore() {
        return relevanceScore;
    }
    

    public int getOriginIndex() {
        return originIndex;
    }

    public void setChunk(Chunk chunk) {
        this.chunk = chunk;
    }

    public void setRelevanceScore(float relevanceScore) {
        this.relevanceScore = relevanceScore;
    }

    public void setOriginIndex(int originIndex) {
        this.originIndex = originIndex;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    
    public int getRank() {
        return rank;
    }
}

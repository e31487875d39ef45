package kd.bos.gptas.api.vector;

import kd.sdk.annotation.SdkPublic;

/**
 * A chunk found by a search, with its score: higher is closer.
 */
@SdkPublic
public class VectorResult {
    private Chunk chunk;
    private float score;

    public VectorResult(Chunk chunk, float score) {
        this.chunk = chunk;
        this.score = score;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}

/*
 * Names the two similarity kinds, L2 and COSINE.
 */
package kd.bos.gptas.api.vector;

public enum SimilarityType {
    L2,
    COSINE;
}

/*
 * Defines the string values QA, Q and TEXT that a Chunk's chunkType may hold.
 */
package kd.bos.gptas.api.vector;

public interface ChunkTypeConstant {


    /**
     * 问答
     */
    public static final String QA_TYPE = "QA";

    /**
     * 问题
     */
    public static final String Q_TYPE = "Q";

    /**
     * 文本
     */
    public static final String TEXT_TYPE = "TEXT";


}

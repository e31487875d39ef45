/*
 * Lists embedding models together with their vector dimension, model name, description and
 * maxToken. Each value is fixed when the constant is declared and can never change afterwards.
 */
package kd.bos.gptas.api.vector;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum EmbeddingModel {

    /**
     * 微软1536维向量模型
     */

    AZURE_EMBEDDING_ADA_002(1536, "AZURE_EMBEDDING_ADA_002", "repo file chunk aure 1536 dimension vector.",1536),
    BAIDU_EMBEDDING_V1(384, "BAIDU_EMBEDDING_V1","repo file chunk baidu 384 dimension vector.",384),
    BAIDU_EMBEDDING_BGE_LARGE_ZH(1024,"BAIDU_EMBEDDING_BGE_LARGE_ZH","repo file chunk baidu large zh 1024 dimension vector. ",1024),
    BAIDU_EMBEDDING_TAO_8K(1024,"BAIDU_EMBEDDING_TAO_8K","repo file chunk baidu tao 1024 dimension vector. ",1024),
    KINGDEE_EMBEDDING(768,"KINGDEE_EMBEDDING","repo file chunk aure 768 dimension vector. ",768),
    KINGDEE_EMBEDDING_NEW(1024,"KINGDEE_EMBEDDING_NEW","repo file chunk aure 768 dimension vector. ",3000),
    DOUBAO_EMBEDDING(2560,"DOUBAO_EMBEDDING","repo file chunk doubao 2560 dimension vector.",2560),
    DOUBAO_EMBEDDING_LARGE(2048,"DOUBAO_EMBEDDING_LARGE","repo file chunk doubao large 2048 dimension vector.",2048);

    private final int dimension;
    private final String modelName;
    private final String desc;
    private final int maxToken;

    /**
     * Each constant passes its values in this order: dimension, modelName, desc, maxToken.
     */
    EmbeddingModel(int dimension, String modelName, String desc,int maxToken) {
        this.dimension = dimension;
        this.modelName = modelName;
        this.desc = desc;
        this.maxToken = maxToken;
    }

    /**
     * Dimension and maxToken are separate values. Most constants give both the same number, but
     * one gives 1024 and 3000, so a vector size must come from getDimension and not from
     * getMaxToken.
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * For every constant, modelName equals the constant's name(), so either one can serve as a
     * lookup key.
     */
    public String getModelName() {
        return modelName;
    }

    public String getDesc() {
        return desc;
    }

    public int getMaxToken() {
        return maxToken;
    }
}

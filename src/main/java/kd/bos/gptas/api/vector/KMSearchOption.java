/*
 * An immutable set of knowledge-search switches: rerank with its model value, chunkSeq ordering,
 * and permission checks with an app id. An option can be made only through Builder or the preset
 * factory methods, which all go through Builder. Builder collects values that default to false and
 * null, and build passes the builder itself to the private constructor. The constructor copies
 * every field and validates before the object is returned, so a built option never changes and
 * always passes validation.
 */
package kd.bos.gptas.api.vector;

import java.util.Objects;

public class KMSearchOption {
    private final boolean enabledRerank;
    private final String rerankNumber;
    private final boolean enabledChunkSeqRank;
    private final boolean enabledPermission;
    private final String appId;

    private KMSearchOption(Builder builder) {
        this.enabledRerank = builder.enabledRerank;
        this.rerankNumber = builder.rerankNumber;
        this.enabledChunkSeqRank = builder.enabledChunkSeqRank;
        this.enabledPermission = builder.enabledPermission;
        this.appId = builder.appId;

        // Validation runs after all fields are copied, so build throws IllegalStateException
        // instead of returning an inconsistent option.
        validate();
    }

    /**
     * Only null is checked: rerank on with a null rerankNumber throws, while rerank off accepts
     * null. The check ignores chunkSeq ordering and permission.
     */
    private void validate() {
        if (enabledRerank && rerankNumber == null) {
            throw new IllegalStateException("When rerank is enabled, rerank model must not be empty");
        }
    }


    public boolean isEnabledRerank() {
        return enabledRerank;
    }

    public String getRerankNumber() {
        return rerankNumber;
    }

    public boolean isEnabledChunkSeqRank() {
        return enabledChunkSeqRank;
    }

    public boolean isEnabledPermission() {
        return enabledPermission;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Trims before testing, so null, "" and "  " all give false while " a " gives true. The
     * enabledPermission flag is not consulted.
     */
    public boolean hasValidAppId() {
        return appId != null && !appId.trim().isEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * All flags are false and both strings are null, which passes validation because rerank is
     * off.
     */
    public static KMSearchOption defaults() {
        return new Builder().build();
    }

    /**
     * Besides enabling rerank with the given name, this also turns on chunkSeq ordering, while
     * permission stays off. A null name makes build throw.
     */
    public static KMSearchOption withRerankOnly(String rerankNumber) {
        return KMSearchOption.builder()
                .enableRerank(true)
                .rerankName(rerankNumber)
                .enabledChunkSeqRank(true)
                .build();
    }

    /**
     * Turns on permission with the given app id, while rerank and chunkSeq ordering stay off. A
     * blank app id is still accepted here.
     */
    public static KMSearchOption withPermissionOnly(String appId) {
        return KMSearchOption.builder()
                .enablePermission(true)
                .appId(appId)
                .build();
    }

    public static class Builder {
        // 默认值
        private boolean enabledRerank = false;
        private String rerankNumber;
        private boolean enabledChunkSeqRank = false;
        private boolean enabledPermission = false;
        private String appId;

        private Builder() {
            // 私有构造函数，只能通过外部类创建Builder
        }

        /**
         * 设置是否启用重排序
         */
        public Builder enableRerank(boolean enabled) {
            this.enabledRerank = enabled;
            return this;
        }

        /**
         * 设置重排序模型名称
         */
        public Builder rerankName(String rerankNumber) {
            this.rerankNumber = rerankNumber;
            return this;
        }

        /**
         * 设置是否启用chunkSeq排序
         */
        public Builder enabledChunkSeqRank(boolean enabled) {
            this.enabledChunkSeqRank = enabled;
            return this;
        }

        /**
         * 设置是否启用权限验证
         */
        public Builder enablePermission(boolean enabled) {
            this.enabledPermission = enabled;
            return this;
        }

        /**
         * 设置应用ID
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 构建KMSearchOption实例
         *
         * @return 构造的KMSearchOption实例
         * @throws IllegalStateException 当rerank启用但模型名称为空时
         */
        public KMSearchOption build() {
            return new KMSearchOption(this);
        }
    }

    /**
     * equals and hashCode use only enabledRerank, enabledPermission and appId. Options that differ
     * only in rerankNumber or enabledChunkSeqRank therefore compare equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KMSearchOption)) return false;
        KMSearchOption that = (KMSearchOption) o;
        return enabledRerank == that.enabledRerank &&
                enabledPermission == that.enabledPermission &&
                Objects.equals(appId, that.appId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabledRerank, enabledPermission, appId);
    }

    /**
     * Prints the same three fields that equals compares; rerankNumber and enabledChunkSeqRank are
     * not shown.
     */
    @Override
    public String toString() {
        return "KMSearchOption{" +
                "enabledRerank=" + enabledRerank +
                ", enabledPermission=" + enabledPermission +
                ", appId='" + appId + '\'' +
                '}';
    }
}

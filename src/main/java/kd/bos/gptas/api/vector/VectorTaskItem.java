/*
 * A per-chunk entry of a vectorization task, holding the chunk id, a status from the nested enum,
 * a trace id and an update time. An item is made either with the public no-argument constructor
 * and its setters, or with the deprecated Builder. Builder's build copies its four fields through
 * a private constructor.
 */
package kd.bos.gptas.api.vector;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class VectorTaskItem {
    /**
     * Defines four item states; a new item holds null, not PENDING, until a status is set.
     */
    public enum VectorTaskItemStatus {
        /**
         * 等待中
         */
        PENDING,
        /**
         * 处理中
         */
        PROCESSING,
        /**
         * 成功
         */
        SUCCESS,
        /**
         * 失败
         */
        FAILED;
    }

    private String chunkId;
    private VectorTaskItemStatus status;
    private String traceId;
    private long updateTime;

    public VectorTaskItem() {
    }

    /**
     * Copies the builder's values rather than keeping a reference to the builder, so later builder
     * calls do not change items that were already built.
     */
    private VectorTaskItem(Builder builder) {
        this.chunkId = builder.chunkId;
        this.status = builder.status;
        this.traceId = builder.traceId;
        this.updateTime = builder.updateTime;
    }

    public void setChunkId(String chunkId) {
        this.chunkId = chunkId;
    }

    public void setStatus(VectorTaskItemStatus status) {
        this.status = status;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getChunkId() {
        return chunkId;
    }


    public VectorTaskItemStatus getStatus() {
        return status;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getUpdateTime() {
        return updateTime;
    }


    /**
     * Each build returns a new item made from the current values, so one builder can be reused.
     * Unset fields come out null, except updateTime, which comes out 0.
     */
    @Deprecated
    public static class Builder {
        private String chunkId;
        private VectorTaskItemStatus status;
        private String traceId;
        private long updateTime;

        public Builder chunkId(String chunkId) {
            this.chunkId = chunkId;
            return this;
        }

        public Builder status(VectorTaskItemStatus status) {
            this.status = status;
            return this;
        }

        public Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder updateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public VectorTaskItem build() {
            return new VectorTaskItem(this);
        }
    }
}

/*
 * A progress record for a vectorization task: an id, a status from the nested enum, chunk
 * counters, knowledge counters, and start and update times. Each field is set independently by its
 * setter. No counter is derived from another and no status change is checked, so callers must keep
 * the numbers consistent themselves, for example 10 completed chunks as 8 succeeded and 2 failed.
 * Every field starts as null or 0 until it is set.
 */
package kd.bos.gptas.api.vector;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class VectorTask {
    /**
     * 任务ID
     */
    private String taskId;
    /**
     * 任务状态
     */
    private VectorTaskStatus status;
    /**
     * 总的Chunk数量
     */
    private int totalChunkCount;
    /**
     * 已完成的Chunk数量
     */
    private int completedChunkCount;
    /**
     * 成功Chunk数量
     */
    private int successChunkCount;
    /**
     * 失败Chunk数量
     */
    private int failedChunkCount;
    /**
     * 总的知识数
     */
    private int knowledgeCount;
    /**
     * 已完成的知识数
     */
    private int completedKnowledgeCount;
    /**
     * 成功知识数
     */
    private int successKnowledgeCount;
    /**
     * 任务开始时间
     */
    private long startTime;
    /**
     * 任务更新时间
     */
    private long updateTime;

    /**
     * Defines five task states. Nothing in this class moves a task between them, and a new
     * VectorTask holds null, not INIT, until setStatus runs.
     */
    public enum VectorTaskStatus {
        /**
         * 初始化中
         */
        INIT,
        /**
         * 处理中
         */
        PROCESSING,
        /**
         * 已完成
         */
        COMPLETED,
        /**
         * 部分失败
         */
        PARTIALLY_FAILED,
        /**
         * 已失败
         */
        FAILED;

    }
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * The total is stored as given, and nothing compares it with the other chunk counters.
     */
    public void setTotalChunkCount(int totalChunkCount) {
        this.totalChunkCount = totalChunkCount;
    }

    /**
     * The start and update times are longs supplied by callers; nothing here fills them from the
     * clock.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(VectorTaskStatus status) {
        this.status = status;
    }

    /**
     * The completed, success and failed chunk counts are stored as given. None is derived from
     * another or capped at totalChunkCount.
     */
    public void setCompletedChunkCount(int completedChunkCount) {
        this.completedChunkCount = completedChunkCount;
    }

    public void setSuccessChunkCount(int successChunkCount) {
        this.successChunkCount = successChunkCount;
    }

    public void setFailedChunkCount(int failedChunkCount) {
        this.failedChunkCount = failedChunkCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTaskId() {
        return taskId;
    }


    /**
     * Returns null for a task whose status was never set.
     */
    public VectorTaskStatus getStatus() {
        return status;
    }

    public int getTotalChunkCount() {
        return totalChunkCount;
    }

    public int getCompletedChunkCount() {
        return completedChunkCount;
    }

    public int getSuccessChunkCount() {
        return successChunkCount;
    }

    public int getFailedChunkCount() {
        return failedChunkCount;
    }

    /**
     * The knowledge counters cover total, completed and success only. Like the chunk counters,
     * they are set directly with no checks.
     */
    public int getKnowledgeCount() {
        return knowledgeCount;
    }

    public void setKnowledgeCount(int knowledgeCount) {
        this.knowledgeCount = knowledgeCount;
    }

    public int getCompletedKnowledgeCount() {
        return completedKnowledgeCount;
    }

    public void setCompletedKnowledgeCount(int completedKnowledgeCount) {
        this.completedKnowledgeCount = completedKnowledgeCount;
    }

    public int getSuccessKnowledgeCount() {
        return successKnowledgeCount;
    }

    public void setSuccessKnowledgeCount(int successKnowledgeCount) {
        this.successKnowledgeCount = successKnowledgeCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }


}

/*
 * A serializable record of one piece of knowledge-base text. It holds ids that link it to its
 * source row, knowledge base and group, along with its text and extended text, type, sequence
 * number, title and an optional vector stored as a list of floats. It carries data only: every
 * field can be changed through a setter and nothing checks the values. RerankResult wraps a Chunk
 * together with its score.
 */
package kd.bos.gptas.api.vector;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Chunk implements Serializable {
    private Long id;  // 主键ID
    private String entityId; // 文档在数据库表中的数据id
    private String content; // Chunk文本内容
    private Long knowledgeId; // 知识库ID
    private String knowledgeName; // 知识库名称
    private String chunkType;  // Chunk类型
    private int chunkSeq;  // Chunk序号
    private Long groupId; // Chunk所属分组ID
    private List<Float> vector;
    private String title;
    private String extendContent;  // 扩展内容字段

    public List<Float> getVector() {
        return vector;
    }

    public void setVector(List<Float> vector) {
        this.vector = vector;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Chunk() {
    }

    /**
     * Sets only id, entityId, knowledgeId and content, and here knowledgeId comes before content.
     * The other fields stay null, except chunkSeq, which stays 0.
     */
    public Chunk(Long id, String entityId, Long knowledgeId, String content) {
        this.id = id;
        this.entityId = entityId;
        this.knowledgeId = knowledgeId;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(Long knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    /**
     * chunkSeq is a primitive int, so a chunk whose sequence was never set reads 0 rather than
     * null.
     */
    public int getChunkSeq() {
        return chunkSeq;
    }

    public void setChunkSeq(int chunkSeq) {
        this.chunkSeq = chunkSeq;
    }

    public String getExtendContent() {
        return extendContent;
    }

    public void setExtendContent(String extendContent) {
        this.extendContent = extendContent;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public String getChunkType() {
        return chunkType;
    }

    /**
     * Any string is accepted. ChunkTypeConstant lists QA, Q and TEXT, but nothing here limits the
     * field to those values.
     */
    public void setChunkType(String chunkType) {
        this.chunkType = chunkType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Prints content and extendContent cut to their first 20 characters plus "..." when they are
     * longer than 20. A 25-character text shows its first 20 characters and "...", a text of
     * exactly 20 prints whole, and null prints as null. The vector and title are left out of the
     * output.
     */
    @Override
    public String toString() {
        // 只显示短文本avoid长文本
        String truncatedContent = content != null ?
                (content.length() > 20 ? content.substring(0, 20) + "..." : content) : null;
        String truncatedExtendContent = extendContent != null ?
                (extendContent.length() > 20 ? extendContent.substring(0, 20) + "..." : extendContent) : null;

        return "Chunk{" +
                "id=" + id +
                ", entityId='" + entityId + '\'' +
                ", content='" + truncatedContent + '\'' +
                ", knowledgeId=" + knowledgeId+
                ", knowledgeName='" + knowledgeName + '\'' +
                ", chunkType='" + chunkType + '\'' +
                ", chunkSeq=" + chunkSeq +
                ", groupId=" + groupId +
                ", extendContent='" + truncatedExtendContent + '\'' +
                '}';
    }
}

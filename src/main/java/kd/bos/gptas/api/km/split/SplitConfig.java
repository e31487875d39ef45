/*
 * Holds the settings that control how documents of one form are split, cleaned, indexed and
 * reranked. It is returned by KMConfigService.getSplitConfig, passed to KMConfigService.save
 * together with an embedding model, and carried inside a SplitEvent to a CustomSplitter. Every
 * field is a plain mutable value with no validation: numbers default to 0, booleans to false and
 * references to null, so whatever a splitter reads must be set first.
 */
package kd.bos.gptas.api.km.split;

import java.io.Serializable;
import java.util.List;

import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SplitConfig implements Serializable {

    /**
     * Null until set; the embedding model given separately to KMConfigService.save is a different
     * argument, and nothing here keeps the two equal.
     */
    private EmbeddingModel embeddingModel;
    /**
     * Stored as given with no check that it is positive or larger than chunkover; stays 0 when
     * never set.
     */
    private int chunkSize;
    /**
     * Set by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private String formId;
    // 是否存在父子分段分块策略
    private String devideStrategy;
    // 分段策略
    private String divideWay;
    /**
     * Stored as given with no range check against chunkSize; stays 0 when never set.
     */
    private int chunkover;
    /**
     * Kept as one String with no parsing here; null when never set.
     */
    private String separators;
    private String type;
    private boolean keepSeparator;

    //-- 是否智能重排
    private boolean enablererank;
    // 重排依赖的模型
    private String reranknumber;
    // 重排依赖大模型
    private String rerankllmtype;

    /**
     * qa一次性生成拆分+索引
     */
    private boolean splitByQA;

    /**
     * q向量化
     */
    private boolean splitByQ;

    /**
     * 开启索引
     */
    private boolean isEnableIndex;

    /**
     * 每个结果生成最多Q数
     */
    private int maxQ;

    /**
     * 增加索引方式 关键字-全文检索
     */
    private boolean enableFullText;
    /**
     * 增加索引方式 语义-向量化
     */
    private boolean enableVector;
    /** 清洗、转换、策略 清除特殊无意义字符 */
    private boolean cleanSpecSym;
    /** 清洗、转换、策略 清除邮箱地址 */
    private boolean cleanEmailUrl;
    /** 文档解析OCR开关 */
    private boolean enableOCR;
    /** 文档解析的文件类型 */
    private List<String> fileTypes;

    // extra infos for parent-son split
    private int p_chunkSize;
    private String p_separators;
    private boolean p_keepSeparator;

    private int s_chunkSize;
    private String s_separators;
    private boolean s_keepSeparator;

    /**
     * Sets only formId; every other field keeps its Java default.
     */
    public SplitConfig(String formId) {
        this.formId = formId;
    }

    /**
     * Leaves every field at its default, formId included, so setFormId is needed before the config
     * is tied to a form.
     */
    public SplitConfig() {
    }

    public boolean isEnableIndex() {
        return isEnableIndex;
    }

    /**
     * Writes the field named isEnableIndex, so the accessor pair is isEnableIndex and
     * setEnableIndex while the field name keeps the is prefix.
     */
    public void setEnableIndex(boolean enableIndex) {
        isEnableIndex = enableIndex;
    }

    public int getMaxQ() {
        return maxQ;
    }

    /**
     * No bound is enforced; negative values and the default 0 are stored as they are.
     */
    public void setMaxQ(int maxQ) {
        this.maxQ = maxQ;
    }

    public String getRerankllmtype() {
        return rerankllmtype;
    }

    public void setRerankllmtype(String rerankllmtype) {
        this.rerankllmtype = rerankllmtype;
    }

    public boolean isEnablererank() {
        return enablererank;
    }

    public void setEnablererank(boolean enablererank) {
        this.enablererank = enablererank;
    }

    public String getReranknumber() {
        return reranknumber;
    }

    public void setReranknumber(String reranknumber) {
        this.reranknumber = reranknumber;
    }

    public EmbeddingModel getEmbeddingModel() {
        return embeddingModel;
    }

    public void setEmbeddingModel(EmbeddingModel embeddingModel) {
        this.embeddingModel = embeddingModel;
    }

    public int getChunkover() {
        return chunkover;
    }

    public void setChunkover(int chunkover) {
        this.chunkover = chunkover;
    }

    public String getSeparators() {
        return separators;
    }

    public void setSeparators(String separators) {
        this.separators = separators;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isKeepSeparator() {
        return keepSeparator;
    }

    public void setKeepSeparator(boolean keepSeparator) {
        this.keepSeparator = keepSeparator;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public boolean isSplitByQA() {
        return splitByQA;
    }

    public void setSplitByQA(boolean splitByQA) {
        this.splitByQA = splitByQA;
    }

    public boolean isSplitByQ() {
        return splitByQ;
    }

    public void setSplitByQ(boolean splitByQ) {
        this.splitByQ = splitByQ;
    }

    public boolean isEnableFullText() {
        return enableFullText;
    }

    public void setEnableFullText(boolean enableFullText) {
        this.enableFullText = enableFullText;
    }

    public boolean isEnableVector() {
        return enableVector;
    }

    public void setEnableVector(boolean enableVector) {
        this.enableVector = enableVector;
    }

    public boolean isCleanSpecSym() {
        return cleanSpecSym;
    }

    public void setCleanSpecSym(boolean cleanSpecSym) {
        this.cleanSpecSym = cleanSpecSym;
    }

    public boolean isCleanEmailUrl() {
        return cleanEmailUrl;
    }

    public void setCleanEmailUrl(boolean cleanEmailUrl) {
        this.cleanEmailUrl = cleanEmailUrl;
    }

    public boolean isEnableOCR() {
        return enableOCR;
    }

    public void setEnableOCR(boolean enableOCR) {
        this.enableOCR = enableOCR;
    }

    /**
     * Returns the stored list reference, not a copy, so edits by the caller change this config;
     * null when never set.
     */
    public List<String> getFileTypes() {
        return fileTypes;
    }

    /**
     * Keeps the caller's list reference and accepts null; later edits to that list show up here.
     */
    public void setFileTypes(List<String> fileTypes) {
        this.fileTypes = fileTypes;
    }
}

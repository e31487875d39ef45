/*
 * Carries one piece of document content, its split settings and the segment row type into a
 * CustomSplitter, which builds its result rows through createEntryDynamicObject.
 */
package kd.bos.gptas.api.km.split;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SplitEvent implements Serializable {

    /**
     * All three values are stored as given without null checks; the setters can replace each of
     * them later.
     */
    public SplitEvent(SplitConfig splitConfig, String content, DynamicObjectType segmentEntityType) {
        this.splitConfig = splitConfig;
        this.content = content;
        this.segmentEntityType = segmentEntityType;
    }

    private SplitConfig splitConfig;

    private String content;

    private DynamicObjectType segmentEntityType;

    public SplitConfig getSplitConfig() {
        return splitConfig;
    }

    public void setSplitConfig(SplitConfig splitConfig) {
        this.splitConfig = splitConfig;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DynamicObjectType getSegmentEntityType() {
        return segmentEntityType;
    }

    public void setSegmentEntityType(DynamicObjectType segmentEntityType) {
        this.segmentEntityType = segmentEntityType;
    }

    /**
     * Each call returns a new, empty DynamicObject of the current segmentEntityType, so a later
     * setSegmentEntityType changes the type of rows made after it; the row is not added to any
     * collection here.
     */
    public DynamicObject createEntryDynamicObject(){
        return new DynamicObject(segmentEntityType);
    }
}

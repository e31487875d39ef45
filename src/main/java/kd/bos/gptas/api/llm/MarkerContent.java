/*
 * Carries one piece of content, the Marker it belongs to (or none) and an end flag. MarkerPair
 * reads the marker to decide whether a piece is marked. Every field can be changed through its
 * setter.
 */
package kd.bos.gptas.api.llm;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MarkerContent {
    private Marker marker;
    private boolean end;
    private String content;

    /**
     * The argument order here is content, marker, end, which differs from the constructor's
     * marker, end, content.
     */
    public static MarkerContent create(String content, Marker marker, boolean end) {
        return new MarkerContent(marker, end, content);
    }

    /**
     * Builds unmarked content, with no marker and end set to false.
     */
    public static MarkerContent create(String content) {
        return new MarkerContent(null, false, content);
    }

    public MarkerContent(Marker marker, boolean end, String content) {
        this.marker = marker;
        this.end = end;
        this.content = content;
    }

     /**
      * With no marker, both tag getters return an empty string rather than null.
      */
     public String getStartTag() {
        if(marker != null){
            return marker.getStartTag();
        }
        return "";
    }

    public String getEndTag() {
        if(marker != null){
            return marker.getEndTag();
        }
        return "";
    }

    public boolean isEnd() {
        return end;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

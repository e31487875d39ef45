/*
 * Pairs a content value with its MarkerContent, as yielded by MarkedMessageStream; both parts can
 * be replaced through setters.
 */
package kd.bos.gptas.api.llm;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MarkerPair<K, V extends MarkerContent> {
    private K content;
    private V markerContent;

    public MarkerPair(K content, V markerContent) {
        this.content = content;
        this.markerContent = markerContent;
    }

    /**
     * True when the MarkerContent has a Marker. markerContent itself must be non-null, or this
     * call throws NullPointerException.
     */
    public boolean isMarked() {
        return markerContent.getMarker() != null;
    }

    public K getContent() {
        return content;
    }

    public void setContent(K content) {
        this.content = content;
    }

    public V getMarkerContent() {
        return markerContent;
    }

    public void setMarkerContent(V markerContent) {
        this.markerContent = markerContent;
    }
}

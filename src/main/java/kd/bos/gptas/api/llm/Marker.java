/*
 * Holds an immutable start tag, end tag and stream flag that MarkerContent refers to and
 * MarkerPair checks to tell marked text from plain text.
 */
package kd.bos.gptas.api.llm;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Marker {
    private final String startTag;
    private final String endTag;
    private final boolean isStream;

    /**
     * The single-tag forms reuse the start tag as the end tag, so new Marker("x") has start and
     * end "x". The forms without a flag set isStream to true.
     */
    public Marker(String startTag) {
        this(startTag, startTag, true);
    }

    public Marker(String startTag, boolean isStream) {
        this(startTag, startTag, isStream);
    }

    public Marker(String startTag, String endTag) {
        this(startTag, endTag, true);
    }

    public Marker(String startTag, String endTag, boolean isStream) {
        this.startTag = startTag;
        this.endTag = endTag;
        this.isStream = isStream;
    }

    public String getStartTag() {
        return startTag;
    }

    public String getEndTag() {
        return endTag;
    }

    public boolean isStream() {
        return isStream;
    }
}

/*
 * Iterates a message as pairs of text and MarkerContent, and also offers a stream view and a list
 * of all marker contents.
 */
package kd.bos.gptas.api.llm;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MarkedMessageStream extends Iterator<MarkerPair<String, MarkerContent>> {
    Stream<MarkerPair<String, MarkerContent>> stream();

    List<MarkerContent> getAllMarkerContents();
}

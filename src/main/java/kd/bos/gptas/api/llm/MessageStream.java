/*
 * Iterates a message as string pieces and adds a separate fetch method.
 */
package kd.bos.gptas.api.llm;

import java.util.Iterator;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MessageStream extends Iterator<String> {
    String fetch();
}

package kd.bos.gptas.api.km;

import kd.sdk.annotation.SdkPublic;

/**
 * Handed to DocParser.parse; it declares no member of its own.
 */
@SdkPublic
public interface ParseListener {
}

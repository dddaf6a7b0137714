/*
 * Contract for starting decoding, feeding frame bytes, and preview-surface creation.
 */
package com.cyrevia.rioslite;

public interface VideoDecoder {
    void start();

    boolean decodeFrame(byte data[], int size);

    void onPreviewSurfaceCreated();

}

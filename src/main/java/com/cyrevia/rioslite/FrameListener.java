/*
 * Callback that receives one frame's data as a byte array.
 */
package com.cyrevia.rioslite;

public interface FrameListener {
    public void onFrame(byte[] data);
}

/*
 * Callback that receives a new width and height.
 */
package com.cyrevia.rioslite;

public interface SizeListener {
    public void onSizeChanged(int width, int height);
}

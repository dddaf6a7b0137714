/*
 * GLSurfaceView renderer whose surface-creation, resize and per-frame callbacks each just log
 * their name, without issuing any GL calls.
 */
package com.cyrevia.rioslite;

import android.opengl.GLSurfaceView;

import app.log.AppLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onDrawFrame(GL10 gl) {
        AppLog.info("RIOSVideoRenderer", "onDrawFrame");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AppLog.info("RIOSVideoRenderer", "onSurfaceChanged");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AppLog.info("RIOSVideoRenderer", "onSurfaceCreated");
    }
}

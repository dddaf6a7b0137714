/*
 * Shows a camera preview on a SurfaceView and feeds the preview frames to a VideoDecoder. The
 * surface callbacks own the camera: surfaceCreated opens it and binds the display, surfaceChanged
 * reconfigures at 640x480 and restarts both the preview and the decoder, and surfaceDestroyed
 * stops and releases it. startVideoPreview queues a pool of callback buffers, so frames arrive
 * through previewCallback. That callback hands each frame to the decoder and returns the buffer to
 * the camera unless the decoder keeps it.
 */
package com.cyrevia.rioslite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.log.AppLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	Context context;
	SurfaceHolder holder;
	/**
	 * Null until surfaceCreated succeeds, and null again after surfaceDestroyed or a failed
	 * setPreviewDisplay. autoFocus and startVideoPreview use it without a check, so they need an
	 * open camera.
	 */
	public Camera camera;

    Display display;

    /**
     * Holds only the most recently allocated buffer; the earlier ones are reachable only through
     * the camera's buffer queue.
     */
    byte [] lastBuffer = null;
    /**
     * Starts at the pool size and drops by one for each buffer the decoder keeps.
     */
    public int bufferCount = 0;
    private int imageFormat = ImageFormat.NV21;
	public int cameraId = 0;

    VideoDecoder handler;

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // With no decoder attached, every buffer goes straight back to the camera. With a
                // decoder, a true result from decodeFrame means the decoder kept the buffer.
                if (handler != null) {
                	AppLog.debug("AUTO-CAM", "Got Preview Frame");
                    // buffer is returned to the camera unless the decoder kept it
                    if(!handler.decodeFrame(data, data.length)) {
                        cam.addCallbackBuffer(data);
                    } else {
                        // The kept buffer leaves the pool; once the camera has no queued buffers,
                        // it drops frames instead of delivering them.
                        bufferCount--;
                    }
                }
                else {
                	cam.addCallbackBuffer(data);
                }
            	
            }
    };


    public CameraPreview(Context context, VideoDecoder handler, int cameraId) {
		super(context);
		this.cameraId = cameraId;
        setRIOSCamHandler(handler);
        this.context = context;
		initialize();
	}
	// End Constructor
	
    int previewBufferSize = 0;

    public int previewWidth, previewHeight;


    /**
     * Reads the fps range first so that fpsMin and fpsMax are current when applied. Edits made to
     * the copy from getParameters take effect only at setParameters.
     */
    private void configureCamera(int width, int height, int img_fmt) {
	    AppLog.info("CAMCTRL", String.format(Locale.US, " configureCamera() width=%d height=%d ", width, height));
        if (camera == null) return;
	    getSupportedFPSRange();
            
    	Camera.Parameters cp = camera.getParameters();

        if (display.getRotation() == Surface.ROTATION_0) {
            cp.setPreviewSize(height, width);
            camera.setDisplayOrientation(90);
        }
        if (display.getRotation() == Surface.ROTATION_90) {
            cp.setPreviewSize(width, height);
        }
        if (display.getRotation() == Surface.ROTATION_180) {
            cp.setPreviewSize(height, width);
        }
        if (display.getRotation() == Surface.ROTATION_270) {
            cp.setPreviewSize(width, height);
            camera.setDisplayOrientation(180);
        }
        
        cp.setPreviewFormat(img_fmt);
        cp.setPreviewSize(width, height);
        
        previewWidth = width;
        previewHeight = height;
        
        // Uses the last range the camera reported; if the camera reported none, both values are 0.
        cp.setPreviewFpsRange(fpsMin, fpsMax);
    	
    	// set Camera parameters

        camera.setParameters(cp);

    }

    private void configurePreview(Camera.Size sz, int img_fmt) {
        // imageFormat is set before configuring, so later getBufferSize calls use this same
        // format.
        imageFormat = img_fmt;
        configureCamera(sz.width, sz.height, img_fmt);
    }

    private void preAllocateBuffers(Camera.Size sz) {
    	int bsize = getBufferSize(sz);
        AppLog.info("CAMCTRL", " preAllocateCameraBuffers() size = " + Integer.toString(bsize));
    	// Example: a 640x480 NV21 frame is 460800 bytes, so 51943040 / 460800 gives 112 buffers,
    	// which the cap below cuts to 30.
    	final int bufcnt = 51943040 / bsize;
        AppLog.info("CAMCTRL", String.format(Locale.US, "Allocating %d Preview (%dx%d) Buffers %d bytes each", bufcnt , sz.width, sz.height, bsize ));
    	bufferCount = bufcnt;
        if( bufcnt > 30) bufferCount = 30;
        for(int i=0; i < bufferCount; i++) {
            lastBuffer = new byte[bsize];
            camera.addCallbackBuffer(lastBuffer);
            AppLog.debug("CAMBUF", String.format(Locale.US, "added new buffer: %d of size %d ", Arrays.hashCode(lastBuffer), bsize));
        }
        camera.setPreviewCallbackWithBuffer(previewCallback);
    }
    
    public void autoFocus() {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                AppLog.warn("Camera", String.format(Locale.US, "onAutoFocusCallback(): %s", (success ? "Succeeded" : "Failed")));
            }
        });
    }

    public void startPreview() {
         AppLog.info("CAMCTRL", "** doStartPreview() ");
         if (camera == null) return;
         camera.startPreview();
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }


    /**
     * Without buffers or a callback, frames are shown on screen but never reach the decoder.
     */
    public void startStillPreview(Camera.Size sz) {  // no buffers
        AppLog.info("CAMCTRL", "");
        stopPreview();

        configurePreview(sz, ImageFormat.NV21);
        startPreview();
     }

    /**
     * The order matters. Stopping first clears the old callbacks, and configuring sets
     * imageFormat. Only then are the buffers sized from that format, and the callback is attached
     * before the preview starts.
     */
    public void startVideoPreview(Camera.Size sz) {
        AppLog.info("CAMCTRL", "doStartVideoPreview(Size sz)");
        stopPreview();
        configurePreview(sz, ImageFormat.NV21);
        preAllocateBuffers(sz);
        camera.setPreviewCallbackWithBuffer(previewCallback);
        startPreview();
    }

 	public void stopPreview() {
         AppLog.info("CAMCTRL", "** doStopPreview() ");
         // Returns early when there is no camera, so surfaceDestroyed can call it without
         // checking.
         if (camera == null) return;

         camera.stopPreview();
         camera.setPreviewCallbackWithBuffer(null);
         camera.setOneShotPreviewCallback(null);
    }
    int fpsMin = 0;
	int fpsMax = 0;

    public int getImageFormat() {
        return imageFormat;
    }

    public int getPreviewBufferSize() {
        return previewBufferSize;
    }

    /**
     * Resets fpsMin and fpsMax to 0, then takes both from the last entry in the camera's list.
     * Returns null when there is no camera.
     */
    public List<int []> getSupportedFPSRange() {
 		fpsMin = 0; 
 		fpsMax = 0;
        List<int []> curr = null;
    	if(camera != null) {
    	 	curr = camera.getParameters().getSupportedPreviewFpsRange();
            if (curr.size() > 0) {
    	 		fpsMin = curr.get(curr.size() - 1)[0];
    	 		fpsMax = curr.get(curr.size() - 1)[1];
    	 	}
    	 }
    	 return curr;
     }
     
     /**
      * Logs the camera's preview formats by name; a format not covered by the switch produces no
      * line.
      */
     public List<Integer> getSupportedPreviewFormats() {
         if(camera != null) {

             AppLog.info("CAMCTRL", "Supported Preview Formats:");
             List<Integer> ls_pi = camera.getParameters().getSupportedPreviewFormats();
             for (int i = 0; i < ls_pi.size(); i++) {
                 int k = (int) ls_pi.get(i);
                 switch (k) {
                     case ImageFormat.JPEG:
                         AppLog.info("CAMCTRL", "Preview JPEG");
                         break;
                     case ImageFormat.NV16:
                         AppLog.info("CAMCTRL", "Preview NV16");
                         break;
                     case ImageFormat.NV21:
                         AppLog.info("CAMCTRL", "Preview NV21");
                         break;
                     case ImageFormat.RGB_565:
                         AppLog.info("CAMCTRL", "Preview RGB_565");
                         break;
                     case ImageFormat.UNKNOWN:
                         AppLog.info("CAMCTRL", "Preview UNKNOWN");
                         break;
                     case ImageFormat.YUY2:
                         AppLog.info("CAMCTRL", "Preview YUY2");
                         break;
                     case ImageFormat.YV12:
                         AppLog.info("CAMCTRL", "Preview YV12");
                         break;
                     default:
                 }
             }
             AppLog.info("CAMCTRL", "---------------------------------------");
         }
    	 return null;
    }
 
    // Camera Helper methods
    public List<Camera.Size> getSupportedResolutions(){
        if(camera != null)
            return camera.getParameters().getSupportedPreviewSizes();
        return null;
    }

    public int getBufferSize(Camera.Size sz){
    	// Bits per pixel times pixel count, divided by 8. NV21 uses 12 bits, so 640x480 gives
    	// 640*480*12/8 = 460800 bytes.
    	int bpppix = ImageFormat.getBitsPerPixel(imageFormat);
    	return sz.width * sz.height * bpppix / 8;
    }
    // End Camera Helper Methods

    // Class needed methods
    protected void initialize(){
        // Registers this view for the surface callbacks that open and close the camera, and caches
        // the display whose rotation configureCamera reads.
        holder =  getHolder();
        holder.addCallback(this);
    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
}
    public void setRIOSCamHandler(VideoDecoder handler) {
        this.handler = handler;
    }
    // End Class Needed Methods
 
    // Camera Delegate methods
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        if(camera != null) {
            AppLog.info("CAMCTRL", String.format(Locale.US, " surfaceChanged() width=%d height=%d ", w, h));
            camera.stopPreview();
            // Always reconfigures at 640x480 with the stored format, whatever the new surface size
            // w by h is.
            configureCamera(640, 480, imageFormat);
            startPreview();
        }
        else {
            AppLog.info("CAMCTRL", " surfaceChanged() and Camera is NULL!");
        }
        // The decoder is started even when the camera is null.
        if(handler != null) {
                handler.start();
        }
    }

	public void surfaceCreated(SurfaceHolder holder){
		AppLog.info("CAMCTRL", "surfaceCreated() ");
        camera = Camera.open(cameraId);
        
        camera.setErrorCallback(new Camera.ErrorCallback() {
        	@Override
        	public void onError(int error, Camera cam) {
        	  AppLog.error("CAMCTRL", String.format(Locale.US, "Camera Error %d ", error));
        	}
        });
        
        try {
           camera.setPreviewDisplay(holder);
          if(handler != null) {
                handler.onPreviewSurfaceCreated();
            }
        } catch (IOException e) {
           AppLog.error("CAMCTRL", "surfaceCreated() setPreviewDisplay failed: " + e.getMessage());
           camera.release();
           camera = null;
        }
	}  // End surfaceCreated()
	
	public void surfaceDestroyed(SurfaceHolder holder){
	    AppLog.info("CAMCTRL", " surfaceDestroyed(), stop, release, set-null ");
	    // The preview is stopped before release, and camera is set to null so a later
	    // surfaceCreated opens it again.
	    stopPreview();
	    if (camera != null) camera.release();
	    camera = null;
	} // End surfaceDestroyed()
}

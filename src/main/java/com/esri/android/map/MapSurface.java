/*
 * Hosts a native map inside a GL surface and acts as its own renderer, forwarding navigation,
 * layer, query and drawing calls to native methods that run only while the nativeMap handle is
 * non-zero, and usually only while initState reads initialized. setupView creates the map at a
 * placeholder size plus a native device; each new EGL context calls resume(), which creates the
 * map if needed and unpauses it; onSurfaceChanged sizes it, and onDrawFrame draws either to screen
 * or into a bitmap that renderImage waits for on a latch. Destroying the context runs
 * releaseRunnable on a new thread, which clears the handle first and then cancels tasks, pauses,
 * recycles layers and frees the map. Navigation calls snapshot lastExtent, and requestRender
 * compares it with the new extent to decide whether feature layers refresh. Status changes reach
 * the app as messages on the supplied handler.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.RuntimeHelper;
import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.TaskExecutorPool;
import com.esri.core.symbol.Symbol;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * This view (surface) where map content (layers) gets rendered.
 */
class MapSurface extends GLSurfaceView implements GLSurfaceView.Renderer {

  /**
   * The state to force render map into an offline bitmap.
   */
  static class RenderState {
    /**
     * Output of the latest offscreen render; onDrawFrame reuses it when its size equals width and
     * height, and otherwise replaces it and recycles the old one.
     */
    Bitmap bitmap;
    /**
     * renderImage sets this with compareAndSet before forcing a redraw and forceRedraw clears it
     * right after the native call, so a redraw is forced only when no other caller holds the flag
     * at that moment.
     */
    AtomicBoolean renderRequested = new AtomicBoolean(false);
    /**
     * A fresh one-count latch is made by each prepare; onDrawFrame counts it down after the bitmap
     * is written, and renderImage waits on it.
     */
    CountDownLatch doneSignal = null;
    // 0 => render bitmap, 1 or -1 => render directly
    short state = -1;
    /**
     * Anchor and pixel size of the requested image, copied in by prepare and read by onDrawFrame;
     * a width or height of 0 or less makes onDrawFrame skip the render and leave the latch
     * untouched, so the waiting caller runs to its timeout.
     */
    float anchorX = 0;
    float anchorY = 0;
    int width = 0;
    int height = 0;

    /**
     * Static, so every RenderState shares one options object; each constructor call sets
     * inPurgeable on it again.
     */
    private final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    RenderState() {
      decodeOptions.inPurgeable = true;
    }


    /**
     * True only for state 1, which differs from the 0 that prepare sets and the -1 that
     * renderImage restores.
     */
    public boolean isReady() {
      return (state == 1);
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    /**
     * Arms an offscreen render: stores the target, switches state to 0 so the next onDrawFrame
     * draws into a bitmap instead of the screen, and creates the latch the caller then waits on.
     */
    void prepare(float anchorX, float anchorY, int width, int height) {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.width = width;
      this.height = height;
      state = 0;
      doneSignal = new CountDownLatch(1);
    }
  }

  /**
   * Ties the native map's lifetime to the GL context: creating a context resumes (and if needed
   * creates) the map, destroying it starts the release on another thread.
   */
  class EglContextFactory implements GLSurfaceView.EGLContextFactory {

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
      // Drains errors left over from earlier EGL calls so that the check after the call reports
      // only errors raised by eglCreateContext.
      checkEglError("Before eglCreateContext", egl);
      // No shared context is used; the attribute list pairs contextClientVersion with the value 2
      // and ends with EGL_NONE.
      EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] {
          MapSurface.contextClientVersion, 2, EGL10.EGL_NONE
      });
      checkEglError("After eglCreateContext", egl);
      // Runs on the GL thread before the renderer callbacks for this context, so onSurfaceChanged
      // and onDrawFrame find a created, unpaused map.
      resume();
      return context;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
      // The release thread is started and the context destroyed at once without waiting for it;
      // releaseStarted makes the release body run at most once per MapSurface.
      new Thread(releaseRunnable).start();
      egl.eglDestroyContext(display, context);
    }
  }

  /**
   * Counts the configs matching configSpec, fetches them, then picks the first whose colour sizes
   * equal the requested ones exactly and whose depth and stencil sizes reach the requested
   * minimums.
   */
  private static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Constructor.
     *
     * @param r
     *          The size (bits) of the red component
     * @param g
     *          The size (bits) of the green component
     * @param b
     *          The size (bits) of the blue component
     * @param a
     *          The size (bits) of the alpha component
     * @param depth
     *          The size (bits) of the depth component
     * @param stencil
     *          The size (bits) of the stencil component
     */
    public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
      redSize = r;
      greenSize = g;
      blueSize = b;
      alphaSize = a;
      minDepthSize = depth;
      minStencilSize = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

      // Get the number of minimally matching EGL configurations
      int[] num_config = new int[1];
      // A null array with size 0 asks EGL only for the number of matches, written into
      // num_config[0].
      egl.eglChooseConfig(display, configSpec, null, 0, num_config);

      int numConfigs = num_config[0];
      // Thrown on the GL thread when the display offers no config meeting configSpec.
      if (numConfigs <= 0) {
        throw new IllegalArgumentException("No configs match configSpec");
      }

      // Allocate then read the array of minimally matching EGL configs
      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

      // Now return the "best" one
      return selectConfig(egl, display, configs);
    }

    /**
     * Returns the first match in EGL's order, or null when none fits. With (5, 6, 5, 0, 0, 0), a
     * 5/6/5/0 config with 16 depth bits passes because 16 >= 0, while an 8/8/8/8 config is
     * rejected because colour sizes must be equal, not just larger.
     */
    public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
      for (EGLConfig config : configs) {
        int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
        int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
        if ((d >= minDepthSize) && (s >= minStencilSize)) {
          int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
          int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
          int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
          int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
          if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
            return config;
          }
        }
      }
      return null;
    }

    /**
     * Reads one attribute into the instance's one-element value buffer and returns defaultValue
     * when the query fails.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute,
        int defaultValue) {

      if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
        return value[0];
      }
      return defaultValue;
    }

    int redSize;
    int greenSize;
    int blueSize;
    int alphaSize;
    int minDepthSize;
    int minStencilSize;
    private int[] value = new int[1];

    /**
     * Minimum red, green and blue size used in configSpec; EGL treats these sizes as lower bounds,
     * so configs with more bits are counted too and selectConfig narrows them.
     */
    private static int defaultSize = 4;

    /**
     * Static and built once from defaultSize, so every chooser instance queries with the same spec
     * whatever sizes it was constructed with.
     */
    private static int[] configSpec = { EGL10.EGL_RED_SIZE, defaultSize, EGL10.EGL_GREEN_SIZE,
        defaultSize, EGL10.EGL_BLUE_SIZE, defaultSize, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE };
  }

    // Device with known issues and do not supports CPUFEATURE_NEON
  private final static HashSet<String> excludedDevices = new HashSet<String>();
  static {
    // Compared with android.os.Build.MODEL in resume and setupView; a match turns NEON support off
    // for the native map.
    excludedDevices.add("PC36100");
    excludedDevices.add("Nexus One");
  }

  // OpenGL contexts and versions
  final static int contextClientVersion = 0x3098;

  // Use a list to preserve layer order.
  final List<Layer> layers = Collections.synchronizedList(new ArrayList<Layer>());
  // Flags/status
  final AtomicBoolean releaseStarted = new AtomicBoolean(false);
  /**
   * Holds 0 until spatialReferenceInitialized sets InitState_Initialized; releaseRunnable resets
   * it to 0, after which most queries return NaN, null or false.
   */
  final AtomicInteger initState = new AtomicInteger(0);

  /**
   * Kept so the factory created in setupView is reachable after it is handed to GLSurfaceView.
   */
  volatile EglContextFactory contextFactory;
  /**
   * Placeholder used until setupView replaces it with the display's geometric-mean density.
   */
  private float dpi = 120.0f;

  /**
   * 0 means no map; every native call is guarded by a check on it, and releaseRunnable sets it to
   * 0 before freeing the map so other threads see no map first.
   */
  volatile long nativeMap;
  /**
   * Created once in setupView and passed to the render, pause and unpause calls.
   */
  volatile long nativeDevice;
  // Once getSpatialReference() is called, the spatial reference is saved here
  SpatialReference spatialReference = null;

  /**
   * Weak so the surface does not keep the task alive; releaseRunnable cancels the task if it still
   * exists.
   */
  WeakReference<WebMapLayersTask> renderTaskRef;
  // Status is reported asynchronously through this handler
  final transient Handler handler;
  /**
   * Null in edit mode or when no external cache directory is available; passed to nativeMapCreate.
   */
  final String cachePath;

  // An internal task executor instance.
  final transient TaskExecutorPool taskExecutor = new TaskExecutorPool();

  final RenderState renderState = new RenderState();
  /**
   * -1 after pauseMap(true), 1 after resume, 0 after pauseMap(false) from 1; starting at 0 lets
   * the first resume unpause the map.
   */
  final AtomicInteger pauseState = new AtomicInteger(0);

  /**
   * Last result of a native navigation call, or the flag passed to requestRender; volatile so
   * readers on other threads see the newest value.
   */
  private volatile boolean mapChanged = false;

  /**
   * Notified from onSurfaceChanged, after the native map has taken the new size.
   */
  SizeChangedListener sizeListener = null;

  // WrapAround is disabled by default.
  boolean wrapAround = false;

  // Last known extent, used to detect extent changes
  private Envelope lastExtent = null;

  /**
   * requestRender reports each frame request and the end of an animation to it.
   */
  private MapAnimationListener animationListener;
  /**
   * Mirrors the last value sent to the native map so setInteracting calls native only on a change.
   */
  private boolean interacting = false;

  static {
    // Runs once when the class loads, before any instance or native method is used.
    RuntimeHelper.initialize();
  }

  /**
   * Frees everything tied to the native map; it runs on the thread started by destroyContext.
   */
  Runnable releaseRunnable = new Runnable() {
    @Override
    public void run() {
      // Reset first so that calls guarded by isInitialized stop before the handle is cleared.
      initState.set(0);
      // Only the first run gets past this check; later context destructions still reset initState
      // but release nothing.
      if (releaseStarted.compareAndSet(false, true)) {
        // The lock is this Runnable, not the MapSurface, so it orders concurrent runs of this body
        // only.
        synchronized (this) {
          // The handle is copied and the field zeroed, so the rest of the release works on the
          // copy while other methods already see no map.
          long map = nativeMap;
          nativeMap = 0;

          if (renderTaskRef != null) {
            try {
              WebMapLayersTask task = renderTaskRef.get();
              if (task != null) {
                // true asks for the task to be interrupted if it is running.
                task.cancel(true);
              }
              renderTaskRef = null;
            } catch (NullPointerException e) {
              // ignore
            }
          }

          // After this, downloads started by requestResourceDownload are no longer run by these
          // pools.
          taskExecutor.shutdownPools();

          try {
            // Passes the copied handle because nativeMap is already 0 and pauseMap returns early
            // on 0.
            pauseMap(true, map);
          } catch (Exception e) {
            Log.w("ArcGIS", "Can not release the context.", e);
          }

          // Iterating a synchronized list needs its own lock held for the whole loop.
          synchronized (layers) {
            try {
              for (Layer layer : layers) {
                layer.recycle();
              }
            } catch (Exception e) {
              Log.w("ArcGIS", "Can not release layers.", e);
            } finally {
              // In finally so the list is emptied even when a recycle throws; layers after the one
              // that threw are not recycled.
              layers.clear();
            }
          }

          if (map != 0) {
            // Skipped when no map was ever created.
            nativeMapRelease(map);
          }
        }
      }
    }
  };

  /**
   * Constructor.
   *
   * @param context
   *          the associated context
   */
  public MapSurface(Context context, Handler handler) {
    super(context);
    this.handler = handler;
    // In the layout editor no native map or GL setup is created, and cachePath stays null.
    if (isInEditMode()) {
      cachePath = null;
    } else {
      File cacheDir = RuntimeHelper.getExternalCacheDirectory(context);
      cachePath = (cacheDir != null ? cacheDir.getAbsolutePath() : null);
      setupView(context);
    }
  }

  /**
   * Schedules a frame and records the flag; when mapChanged is false and a snapshot exists, the
   * animation listener hears it finished, and feature layers refresh only if the extent differs
   * from the snapshot. Example: pan stores E1, then requestRender(false) sees E2, so the snapshot
   * becomes E2 and layers refresh once; a later requestRender(false) still at E2 refreshes
   * nothing. onAnimating is called in every case, after onAnimationFinished.
   */
  private void requestRender(boolean mapChanged) {
    super.requestRender();
    this.mapChanged = mapChanged;
    if (lastExtent != null && !mapChanged) {
      if (animationListener != null) {
        animationListener.onAnimationFinished();
      }
      Envelope e = queryExtent();
      if (!lastExtent.equals(e)) {
        lastExtent = e;
        refreshFeatureLayers();
      }
    }

    if (animationListener != null) {
      animationListener.onAnimating(mapChanged);
    }
  }

  /**
   * Fetches the resource on the primary pool; ResourceDownloader hands the bytes or an error back
   * to the native map.
   */
  private void requestResourceDownload(String resource) {
    ResourceDownloader task = new ResourceDownloader(this, resource);
    taskExecutor.primaryPool.submit(task);
  }

  private void spatialReferenceInitialized() {
    // getAndSet makes INITIALIZED go out only on the transition into the initialized state, not on
    // repeated calls.
    if (initState.getAndSet(InitState_Initialized) != InitState_Initialized) {
      sendStatus(OnStatusChangedListener.STATUS.INITIALIZED);
    }
    // Cache spatial reference
    getSpatialReference();
  }

  /**
   * Returns null when there is no map, when the native array is not four long, or when any value
   * is NaN.
   */
  private Envelope queryExtent() {
    Envelope env = null;

    if (nativeMap != 0) {
      double[] ext = nativeQueryExtent(nativeMap);
      if (ext != null && ext.length == 4) {
        if (!Double.isNaN(ext[0]) && !Double.isNaN(ext[1]) && !Double.isNaN(ext[2])
            && !Double.isNaN(ext[3])) {
          env = new Envelope(ext[0], ext[1], ext[2], ext[3]);
        }
      }
    }

    return env;
  }

  /**
   * Clearing the flag right after the native call lets the next renderImage force another redraw.
   */
  private void forceRedraw() {
    nativeForceRedraw(nativeMap);
    renderState.renderRequested.set(false);
  }

  boolean isInitialized() {
    // compareAndSet(1, 1) serves as an atomic read: it is true only when the state is 1 and never
    // changes the value.
    return initState.compareAndSet(InitState_Initialized, InitState_Initialized);
  }

  boolean isMapChanged() {
    return mapChanged;
  }

  /**
   * NaN when there is no map or it is not initialized yet.
   */
  double getScale() {
    double scale = Double.NaN;
    if (nativeMap != 0 && isInitialized()) {
      scale = nativeMapGetScale(nativeMap);
    }
    return scale;
  }

  /**
   * Creates the native map if needed and unpauses it.
   */
  public synchronized void resume() {
    // Synchronized with lockMap and pauseMap, which lock the same MapSurface. When the handle is 0
    // it creates the map at the view's current size, not the placeholder used in setupView.
    if (nativeMap == 0) {
      int sdkVersion = android.os.Build.VERSION.SDK_INT;
      // NEON is used only on SDK levels above 8 and on models not in excludedDevices.
      boolean NEONSupported = ((sdkVersion > 8) && !excludedDevices.contains(android.os.Build.MODEL));
      nativeMap = nativeMapCreate(cachePath, getWidth(), getHeight(), dpi, NEONSupported);
    }
    // Unpausing happens from state 0 or -1, which then becomes 1. pauseMap(false) moves it back
    // from 1 to 0.
    if (nativeMap != 0 && pauseState.getAndSet(1) != 1) {
      nativeMapUnPause(nativeMap, nativeDevice);
    }
  }

  /**
   * NaN until the map exists and is initialized.
   */
  public double getResolution() {
    double resolution = Double.NaN;
    if (nativeMap != 0 && isInitialized()) {
      resolution = nativeMapGetResolution(nativeMap);
    }
    return resolution;
  }

  @Override
  public void finalize() {
    try {
      super.finalize();
    } catch (Throwable e) {
    }
  }

  /**
   * Null when the map is not ready or the native array is not two long.
   */
  Point getMapAnchor() {
    Point pt = null;
    if (nativeMap != 0 && isInitialized()) {
      double[] anchor = nativeMapGetMapAnchor(nativeMap);
      if (anchor != null && anchor.length == 2) {
        pt = new Point(anchor[0], anchor[1]);
      }
    }

    return pt;
  }

  /**
   * Unlike queryExtent, it checks neither for NaN values nor for initialization.
   */
  Envelope getMaxExtent() {
    Envelope max = null;
    if (nativeMap != 0) {
      double[] ext = nativeMapGetMaxExtent(nativeMap);
      if (ext != null && ext.length == 4) {
        max = new Envelope(ext[0], ext[1], ext[2], ext[3]);
      }
    }
    return max;
  }

  /**
   * Builds the current extent as a closed ring; ext [0, 0, 10, 5] gives (0,0), (10,0), (10,5),
   * (0,5).
   */
  public Polygon getExtentPolygon() {
    Polygon env = null;

    if (nativeMap != 0) {
      double[] ext = nativeQueryExtent(nativeMap);
      if (ext != null && ext.length == 4) {
        if (!Double.isNaN(ext[0]) && !Double.isNaN(ext[1]) && !Double.isNaN(ext[2])
            && !Double.isNaN(ext[3])) {
          env = new Polygon();
          env.startPath(new Point(ext[0], ext[1]));
          env.lineTo(new Point(ext[2], ext[1]));
          env.lineTo(new Point(ext[2], ext[3]));
          env.lineTo(new Point(ext[0], ext[3]));
          env.closeAllPaths();
        }
      }
    }

    return env;
  }

  /**
   * Cached after the first success: a positive numeric code in sr[0] wins, otherwise a non-empty
   * text in sr[1] is used; a missing, zero or unparsable code falls through to the text. Nothing
   * is cached while the map is not initialized, so later calls try again.
   */
  public SpatialReference getSpatialReference() {
    if (spatialReference == null) {
      if (nativeMap != 0 && isInitialized()) {
        String[] sr = nativeMapGetSpatialReference(nativeMap);
        if (sr != null && sr.length == 2) {
          int wkid = -1;
          if (sr[0] != null) {
            try {
              wkid = Integer.parseInt(sr[0]);
              if (wkid > 0) {
                return spatialReference = SpatialReference.create(wkid);
              }
            } catch (NumberFormatException e) {
            }
          }

          if (spatialReference == null) {
            if (sr[1] != null && sr[1].length() > 0) {
              spatialReference = SpatialReference.create(sr[1]);
            }
          }
        }
      }
    }
    return spatialReference;
  }

  /**
   * With three layers that all have handles, the native indices sent are 2, 1 and 0 in list order;
   * a layer with handle 0 is skipped and does not advance count. The Java list is cleared only
   * when the map is initialized.
   */
  void clearLayers() {
    if (nativeMap != 0 && isInitialized()) {
      int count = 0;
      for (Layer layer : layers) {
        if (layer.nativeHandle != 0) {
          // Native indices are passed from the top down, one per native layer
          nativeMapRemoveLayerAtIndex(nativeMap, layer.nativeHandle, layers.size() - count - 1);
          count++;
        }
      }
      layers.clear();
    }
  }

  /**
   * Returns a snapshot array, so callers can change it without touching the layer list.
   */
  Layer[] getLayers() {
    return layers.toArray(new Layer[layers.size()]);
  }

  /**
   * 0 while the map is missing or not initialized.
   */
  double getOrientation() {
    return (nativeMap != 0 && isInitialized()) ? nativeMapGetOrientation(nativeMap) : 0;
  }

  /**
   * Checks only that the handle exists, not initialization; NaN when there is no map.
   */
  double getMinResolution() {
    return (nativeMap != 0) ? nativeGetMinResolution(nativeMap) : Double.NaN;
  }

  double getMaxResolution() {
    return (nativeMap != 0) ? nativeGetMaxResolution(nativeMap) : Double.NaN;
  }

  /**
   * Called when drawing a frame. Will not be called when paused.
   */
  @Override
  public void onDrawFrame(GL10 gl) {
    // With no map nothing is drawn, and an armed bitmap render is left waiting for its timeout.
    if (nativeMap == 0) {
      return;
    }

    switch (renderState.state) {
      // Render into the bitmap requested by renderImage()
      case 0:
        // A non-positive size skips the render and the countDown, so renderImage waits its full 30
        // seconds.
        if (renderState.width > 0 && renderState.height > 0) {
          // Guards the bitmap swap so the field never changes in the middle of this block.
          synchronized (renderState) {
            // The display handle is 0 when the map is gone; unlockMap ignores 0, and the finally
            // keeps the lock from leaking if rendering throws.
            long nativeDisplay = lockMap();

            try {
              if (renderState.bitmap != null && renderState.width == renderState.bitmap.getWidth()
                  && renderState.height == renderState.bitmap.getHeight()) {
                nativeMapRenderToFile(nativeMap, renderState.anchorX, renderState.anchorY,
                    renderState.bitmap, nativeDevice);
              } else {
                // A size change renders into a new ARGB_8888 bitmap first, then recycles the old
                // one; e.g. a 200x100 bitmap followed by a 300x100 request gets a new bitmap.
                Bitmap bmp = Bitmap.createBitmap(renderState.width, renderState.height,
                    Bitmap.Config.ARGB_8888);
                nativeMapRenderToFile(nativeMap, renderState.anchorX, renderState.anchorY, bmp,
                    nativeDevice);
                try {
                  if (renderState.bitmap != null && !renderState.bitmap.isRecycled())
                    renderState.bitmap.recycle();
                } catch (Exception e) {
                  // can not do anything with it
                } finally {
                  renderState.bitmap = null;
                }
                renderState.bitmap = bmp;
              }
            } finally {
              unlockMap(nativeDisplay);
            }
          }
          // Counted down after the lock is released and the bitmap is in place, so the waiting
          // caller reads the finished image.
          renderState.doneSignal.countDown();
        }
        break;

      // Render a regular onscreen frame.
      case -1:
      case 1:
        // Regular frames pass the display handle from lockMap to nativeMapRender, not the map
        // handle.
        long nativeDisplay = lockMap();
        try {
          nativeMapRender(nativeDisplay, nativeDevice);
        } finally {
          unlockMap(nativeDisplay);
        }
        break;
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Skipped while no map exists; the next resume creates the map at the view's current size.
    if (nativeMap == 0)
      return;
    // Set up the native map for the new size
    nativeMapSetup(nativeMap, width, height);

    // Called on the GL thread after the native map is resized.
    if (sizeListener != null) {
      // Notify the size listener.
      sizeListener.onMapSurfaceSizeChanged();
    }
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  float getDpi() {
    return dpi;
  }

  long getGpsLayer() {
    return (nativeMap != 0) ? nativeGetGPSLayer(nativeMap) : 0;
  }

  /**
   * Synchronized with resume and pauseMap; returns 0 when there is no map, which unlockMap then
   * ignores.
   */
  protected synchronized long lockMap() {
    return (nativeMap != 0) ? nativeLock(nativeMap) : 0;
  }

  public boolean isWrapAroundEnabled() {
    // Native is asked only when the stored flag is true and a map exists; otherwise the stored
    // flag is returned as is.
    return wrapAround && nativeMap != 0 ? nativeIsWrapAroundEnabled(nativeMap) : wrapAround;
  }

  /**
   * 0.0 when there is no map, unlike the resolution getters, which return NaN.
   */
  public double getMaxScale() {
    return nativeMap != 0 ? nativeGetMaxScale(nativeMap) : 0.0;
  }

  public double getMinScale() {
    return nativeMap != 0 ? nativeGetMinScale(nativeMap) : 0.0;
  }

  /**
   * Sets up the GL pipeline and native objects; the deprecation warnings come from
   * getDefaultDisplay and setBackgroundDrawable.
   */
  @SuppressWarnings("deprecation")
  private void setupView(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    // Geometric mean of the two axes; xdpi 320 and ydpi 180 give sqrt(57600) = 240.
    dpi = (float) Math.sqrt(metrics.xdpi * metrics.ydpi);
    contextFactory = new EglContextFactory();
    setEGLContextFactory(contextFactory);
    // Asks for 5/6/5 colour with no alpha and no depth or stencil minimum.
    setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, 0, 0));
    setRenderer(this);
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Frames are drawn only when requestRender is called, not continuously.
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    // Create map natively
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    // Do not support CPUFEATURE_NEON for older platform or certain excluded
    // devices
    boolean NEONSupported = ((sdkVersion > 8) && !excludedDevices.contains(android.os.Build.MODEL));
    // 100x100 is a placeholder; onSurfaceChanged gives the native map its real size.
    nativeMap = nativeMapCreate(cachePath, 100, 100, dpi, NEONSupported);
    // Created once here and kept for the lifetime of the surface.
    nativeDevice = nativeDeviceCreate();
  }

  /**
   * Like the other navigation calls, it snapshots the extent first for requestRender's comparison;
   * true means the call reached native, while whether the view changed goes into mapChanged.
   * Unlike setScale, it does not require initialization.
   */
  boolean setResolution(double resolution, boolean hasAnimation) {
    lastExtent = queryExtent();
    if (nativeMap != 0) {
      this.mapChanged = nativeMapSetResolution(nativeMap, resolution, hasAnimation);
      return true;
    }
    return false;
  }

  /**
   * Rotates about the given screen point; needs an initialized map.
   */
  boolean setOrientationAt(double orientation, float screenX, float screenY, boolean animated) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      this.mapChanged = nativeMapSetOrientationAt(nativeMap, orientation, screenX, screenY,
          animated);
      return true;
    }
    return false;
  }

  /**
   * Ignored when there is no map or the value is unchanged.
   */
  public void setInteracting(boolean interacting) {
    if (nativeMap != 0 && interacting != this.interacting) {
      this.interacting = interacting;
      nativeSetInteracting(nativeMap, interacting);
    }
  }

  /**
   * Changes resolution while keeping the given screen point fixed; only an existing map is
   * required.
   */
  boolean setResolutionAt(double resolution, float x, float y, boolean animate) {
    lastExtent = queryExtent();
    if (nativeMap != 0) {
      this.mapChanged = nativeMapSetResolutionAt(nativeMap, resolution, x, y, animate);
      return true;
    }
    return false;
  }

  /**
   * Needs an initialized map; the native result is stored in mapChanged.
   */
  boolean setOrientation(double orientation, boolean animated) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      this.mapChanged = nativeMapSetOrientation(nativeMap, orientation, animated);
      return true;
    }
    return false;
  }

  public void setMaxScale(double maxScale) {
    if (nativeMap != 0) {
      nativeSetMaxScale(nativeMap, maxScale);
    }
  }

  /**
   * Screen coordinates are narrowed to float before the native call.
   */
  Point toMapPoint(Point pt) {
    Point mapPt = null;

    if (nativeMap != 0 && isInitialized() && pt != null) {
      double[] mapPoint = nativeMapToMapPoint(nativeMap, (float) pt.getX(), (float) pt.getY());
      if (mapPoint != null && mapPoint.length == 2) {
        mapPt = new Point(mapPoint[0], mapPoint[1]);
      }
    }

    return mapPt;
  }

  void setMaxResolution(double maxResolution) {
    if (nativeMap != 0) {
      nativeSetMaxResolution(nativeMap, maxResolution);
    }
  }

  public void setMinScale(double minScale) {
    if (nativeMap != 0) {
      nativeSetMinScale(nativeMap, minScale);
    }
  }

  public void toggleMagnifier(boolean isOn) {
    if (nativeMap != 0) {
      nativeToggleMagnifier(nativeMap, isOn);
    }
  }

  void setMinResolution(double minResolution) {
    if (nativeMap != 0) {
      nativeSetMinResolution(nativeMap, minResolution);
    }
  }

  /**
   * The flag is stored even without a map, so isWrapAroundEnabled still reports it.
   */
  public void setWrapAround(boolean hasWrapAround) {
    this.wrapAround = hasWrapAround;
    if (nativeMap != 0) {
      if (hasWrapAround)
        nativeEnableWrapAround(nativeMap);
      else
        nativeDisableWrapAround(nativeMap);
    }
  }

  /**
   * Dropped when the map is gone, for example after a download finishes after release.
   */
  void reportResourceError(String id) {
    if (nativeMap == 0) {
      return;
    }

    nativeResourceError(nativeMap, id);
  }

  public void displayMagnifierAt(float x, float y) {
    if (nativeMap != 0)
      nativeDisplayMagnifierAt(nativeMap, x, y);
  }

  /**
   * Same guard as reportResourceError; the bytes go to the native map under the given id.
   */
  void setResource(String id, byte[] data) {
    if (nativeMap == 0) {
      return;
    }
    nativeSetResource(nativeMap, id, data);
  }

  /**
   * Blocks the caller until onDrawFrame renders, so it must not run on the GL thread, which would
   * then wait its full 30 seconds. Returns null without a map or on interruption; after a timeout
   * it returns whatever bitmap the field held, possibly an earlier render.
   */
  Bitmap renderImage(float anchorX, float anchorY, int width, int height) {
    Bitmap bitmap = null;
    if (nativeMap != 0) {
      renderState.prepare(anchorX, anchorY, width, height);
      if (renderState.renderRequested.compareAndSet(false, true)) {
        forceRedraw();
      }

      try {
        // Wait for onDrawFrame() to render the bitmap, at most 30 seconds
        renderState.doneSignal.await(30, TimeUnit.SECONDS);
        // Runs both after a countDown and after a timeout, which await reports only through a
        // return value that is ignored here.
        bitmap = renderState.getBitmap();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } finally {
        // Restores onscreen drawing whether the wait finished, timed out or was interrupted.
        renderState.state = -1;
      }
    }
    return bitmap;
  }

  /**
   * Set the magnifier initial state by passing in size reference bitmaps
   *
   * @param testMagnifierImage
   *          the magnifier reference bitmap
   * @param testMapImage
   *          the map reference bitmap
   */
  public void initMagnifier(Bitmap testMagnifierImage, Bitmap testMapImage) {
    if (nativeMap != 0)
      nativeInitMagnifier(nativeMap, testMagnifierImage, testMapImage);
  }

  void setAnimationListener(MapAnimationListener listener) {
    this.animationListener = listener;
  }

  /**
   * Holds the list lock for the loop; only ArcGISFeatureLayer instances are refreshed.
   */
  public void refreshFeatureLayers() {
    synchronized (layers) {
      for (Layer l : layers) {
        if (l instanceof ArcGISFeatureLayer) {
          ArcGISFeatureLayer fl = (ArcGISFeatureLayer) l;
          fl.refresh();
        }
      }
    }
  }

  /**
   * Ignored when there is no map.
   */
  public void setSelectionColorWidth(int width) {
    if (nativeMap != 0)
      nativeSetSelectionColorWidth(nativeMap, width);
  }

  /**
   * x and y are screen offsets; needs an initialized map.
   */
  boolean pan(float x, float y, boolean hasAnimation) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      this.mapChanged = nativeMapPan(nativeMap, x, y, hasAnimation);
      return true;
    }
    return false;
  }

  boolean setScale(double scale, boolean hasAnimation) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      this.mapChanged = nativeMapSetScale(nativeMap, scale, hasAnimation);
      return true;
    }
    return false;
  }

  /**
   * Returns false for a null point; the point's coordinates are passed as doubles.
   */
  boolean setScaleAt(double scale, Point pt) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized() && pt != null) {
      this.mapChanged = nativeMapSetScaleAt(nativeMap, scale, pt.getX(), pt.getY());
      return true;
    }
    return false;
  }

  /**
   * Both arguments are dereferenced, so neither may be null; returns the native result rather than
   * true.
   */
  boolean setSpatialReference(SpatialReference spatialReference, Envelope extent) {
    if (nativeMap != 0) {
      return nativeSetSpatialReference(nativeMap, spatialReference.getID(),
          spatialReference.getText(), extent.getXMin(), extent.getYMin(),
          extent.getXMax(), extent.getYMax());
    }

    return false;
  }

  /**
   * The anchor is set before the resolution, and mapChanged reflects only the resolution call; pt
   * must not be null.
   */
  boolean setAnchorAndResolution(Point pt, double resolution, boolean hasAnimation) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      nativeMapSetMapAnchor(nativeMap, pt.getX(), pt.getY(), hasAnimation);
      this.mapChanged = nativeMapSetResolution(nativeMap, resolution, hasAnimation);
      return true;
    }
    return false;
   }

  /**
   * Pauses or unpauses the native map.
   *
   * @param isPause
   *          True to pause, false to unpause.
   */
  public void pause(boolean isPause) {
    // Reads the current handle; releaseRunnable calls pauseMap directly with its saved copy
    // instead.
    this.pauseMap(isPause, nativeMap);
  }

  /**
   * Pausing moves any state to -1 and calls native once, while unpausing works only from 1 to 0.
   * Example: resume gives 1, pauseMap(false) gives 0 and calls native with false, pauseMap(true)
   * gives -1 and calls native with true, and a second pauseMap(true) makes no call.
   */
  synchronized void pauseMap(boolean isPause, long nativeMapHandle) {
    if (nativeMapHandle == 0)
      return;

    if (isPause) {
      if (pauseState.getAndSet(-1) != -1) {
        nativeMapPause(nativeMapHandle, true, nativeDevice);
      }
    } else {
      if (pauseState.compareAndSet(1, 0)) {
        nativeMapPause(nativeMapHandle, false, nativeDevice);
      }
    }
  }

  /**
   * Loops until EGL reports success, logging each queued error, since each eglGetError call
   * returns and clears one error.
   */
  static void checkEglError(String prompt, EGL10 egl) {
    int error;
    while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
      Log.e("ArcGIS", String.format("%s: EGL error: 0x%x", prompt, error));
    }
  }

  /**
   * The status value goes under the key "status" and the message carries this surface in obj; the
   * handler delivers it on its own looper.
   */
  void sendStatus(OnStatusChangedListener.STATUS s) {
    Message msg = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("status", s.getValue());
    msg.setData(bundle);
    msg.obj = this;
    handler.sendMessage(msg);
  }

  /**
   * Add a layer into MapSurface.
   *
   * @param layer the layer to be added.
   * @param index the index to insert the layer.
   * @return the index returned by the native map, or -1 if the map or layer has
   *         been destroyed or recycled.
   */
  int addLayer(Layer layer, int index) {
    // The render dpi is set before the native add; a failed add throws before the layer gets the
    // handler or surface or enters the list, and an index below 0 appends.
    int layerIndex = -1;
    if (nativeMap != 0 && layer.nativeHandle != 0) {
      // Native side needs to know this for proper setup
      if (layer instanceof TiledLayer) {
        setLayerDpi(layer, TiledLayer.maxRenderDpi);
      } else if (layer instanceof DynamicLayer) {
        setLayerDpi(layer, DynamicLayer.maxRenderPixelsPerInch);
      }

      // Add into layer list and call the native method
      layerIndex = nativeMapAddLayer(nativeMap, layer.nativeHandle, index);
      // The exception escapes to the caller, and the layer stays out of the list.
      if (layerIndex < 0) {
        throw new RuntimeException("Failed to add the layer: " + layer);
      }

      layer.statusHandler = handler;
      layer.mapSurface = this;

      // Take care of the GroupLayer
      if (layer instanceof GroupLayer) {
        registerGroupLayer((GroupLayer) layer);
      }

      if (index < 0) {
        layers.add(layer);
      } else {
        layers.add(index, layer);
      }
    } else {
      Log.e("ArcGIS", "The map or layer has been destroyed or recycled.");
    }

    return layerIndex;
  }

  /**
   * Only leaf layers get the handler, surface and dpi; nested group layers are only descended
   * into.
   */
  private void registerGroupLayer(GroupLayer layer) {
    Layer[] subLayers = layer.getLayers();

    if (subLayers != null && subLayers.length > 0) {
      for (Layer subLayer : subLayers) {
        if (subLayer instanceof GroupLayer) {
          registerGroupLayer((GroupLayer) subLayer);
        } else {
          subLayer.statusHandler = handler;
          subLayer.mapSurface = this;

          // Native side needs to know this for proper setup
          if (subLayer instanceof TiledLayer) {
            setLayerDpi(subLayer, TiledLayer.maxRenderDpi);
          } else if (subLayer instanceof DynamicLayer) {
            setLayerDpi(subLayer, DynamicLayer.maxRenderPixelsPerInch);
          }
        }
      }
    }
  }

  /**
   * Layers that render at native resolution always get the device dpi; others are capped, so with
   * maxDpi 240 a 320-dpi device gives 240 and a 160-dpi device gives 160.
   */
  private void setLayerDpi(Layer layer, float maxDpi) {
    if (layer.isRenderNativeResolution()) {
      layer.setRenderPixelsPerInch(this.dpi);
    } else {
      // Cap the render dpi at the maximum of the layer type
      if (this.dpi >= maxDpi) {
        layer.setRenderPixelsPerInch(maxDpi);
      } else {
        layer.setRenderPixelsPerInch(this.dpi);
      }
    }
  }

  /**
   * Remove a layer from MapView.
   */
  public void removeLayer(int index) {
    // An out-of-range index throws from layers.get; the same index is passed to native and used to
    // remove from the list.
    if (nativeMap != 0 && isInitialized()) {
      Layer layer = layers.get(index);
      if (layer != null) {
        // Call the native method
        nativeMapRemoveLayerAtIndex(nativeMap, layer.nativeHandle, index);

        // Once layer is removed, callback functionality is impossible
        layer.statusHandler = null;
        layer.mapSurface = null;

        layers.remove(index);
      }
    }
  }

  /**
   * Needs no initialization, but a null or empty point returns false.
   */
  boolean setMapAnchor(Point pt, boolean animated) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && pt != null && !pt.isEmpty()) {
      this.mapChanged = nativeMapSetMapAnchor(nativeMap, pt.getX(), pt.getY(), animated);
      return true;
    }
    return false;
  }

  void setMaxExtent(Envelope maxExtent) {
    // Null or empty envelopes are ignored.
    if (nativeMap != 0 && maxExtent != null && !maxExtent.isEmpty()) {
      nativeMapSetMaxExtent(nativeMap, maxExtent.getXMin(), maxExtent.getYMin(),
          maxExtent.getXMax(), maxExtent.getYMax());
    }
  }

  void setBackground(int startColor, int endColor, float offsetX, float offsetY) {
    if (nativeMap != 0) {
      // Split the color ints into RGBA components
      int[] scolor = { Color.red(startColor), Color.green(startColor), Color.blue(startColor),
          Color.alpha(startColor) };
      int[] ecolor = { Color.red(endColor), Color.green(endColor), Color.blue(endColor),
          Color.alpha(endColor) };

      nativeSetBackground(nativeMap, scolor, ecolor, offsetX, offsetY);
    }
  }

  /**
   * Returns null without a map, symbol or geometry; native failures are wrapped in
   * IllegalArgumentException. Bitmap creation sits outside the try, so a non-positive size throws
   * directly.
   */
  Bitmap createSwatch(Symbol symbol, Geometry geometry, int width, int height, int backgroundColor) {
    Bitmap bmp = null;
    if (nativeMap != 0 && symbol != null && geometry != null) {
      bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      try {
        // Color.argb(alpha, blue, green, red) swaps red and blue before the native call;
        // 0xFF112233 is sent as 0xFF332211.
        nativeCreateGraphicImage(nativeMap,
            symbol.toJson(),
            Color.argb(Color.alpha(backgroundColor), Color.blue(backgroundColor),
                Color.green(backgroundColor), Color.red(backgroundColor)), bmp,
            com.esri.core.geometry.GeometryEngine.geometryToEsriShape(geometry));
      } catch (Exception e) {
        Log.e("ArcGIS", "Can not create the swatch for the symbol.", e);
        throw new IllegalArgumentException(e);
      }
    }

    return bmp;
  }

  /**
   * Returns an empty array without a map, with null arrays or with lengths that differ; all
   * symbols and shapes are converted first, then one native call fills every bitmap.
   */
  Bitmap[] createSwatches(Symbol[] symbols, Geometry[] geometries, int width, int height,
      int backgroundColor) {
    Bitmap[] swatches = new Bitmap[0];
    if (nativeMap != 0 && symbols != null && geometries != null
        && symbols.length == geometries.length) {
      swatches = new Bitmap[symbols.length];
      String[] symbolJsons = new String[symbols.length];
      Object[] geomShapes = new Object[symbols.length];

      try {
        for (int i = 0; i < symbols.length; i++) {
          symbolJsons[i] = symbols[i].toJson();
          geomShapes[i] = com.esri.core.geometry.GeometryEngine.geometryToEsriShape(geometries[i]);
          swatches[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        nativeCreateGraphicImages(nativeMap, symbols.length, symbolJsons, geomShapes, width, height,
            Color.argb(Color.alpha(backgroundColor), Color.blue(backgroundColor),
                Color.green(backgroundColor), Color.red(backgroundColor)), swatches);
      } catch (Exception e) {
        Log.e("ArcGIS", "Can not create the swatch for the symbol.", e);
        // A null element or a failed conversion also ends up here, wrapped as
        // IllegalArgumentException.
        throw new IllegalArgumentException(e);
      }
    }
    return swatches;
  }

  /**
   * Accepts 0 from lockMap, which means no lock was taken.
   */
  void unlockMap(long display) {
    if (display != 0) {
      nativeUnlock(display);
    }
  }

  /**
   * Needs an initialized map; the native result goes into mapChanged.
   */
  public boolean zoom(double factor) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      this.mapChanged = nativeMapZoom(nativeMap, factor);
      return true;
    }
    return false;
  }

  public boolean zoomAt(double factor, float x, float y, boolean hasAnimation) {
    lastExtent = queryExtent();
    if (nativeMap != 0 && isInitialized()) {
      this.mapChanged = nativeMapZoomAt(nativeMap, factor, x, y, hasAnimation);
      return true;
    }
    return false;
  }

  /**
   * Before initialization it only sets the map extent to the geometry's envelope and returns
   * false. Afterwards a Point recenters the map, envelopes and multi-point geometries are fitted
   * by screen bounds, and other geometry types return false.
   */
  public boolean zoomToGeometry(Geometry geometry, int padding, boolean hasAnimation) {
    if (geometry == null || geometry.isEmpty()) {
      return false;
    }

    lastExtent = queryExtent();
    if (nativeMap == 0)
      return false;

    if (!isInitialized()) {
      Envelope env = new Envelope();
      geometry.queryEnvelope(env);
      if (!env.isEmpty() && env.getWidth() > 0 && env.getHeight() > 0) {
        // Skipped when the envelope is empty or flat in either direction, such as for a single
        // point.
        nativeMapSetExtent(nativeMap, env.getXMin(), env.getYMin(), env.getXMax(), env.getYMax());
      }
      return false;
    } else {
      // Collect the points of the geometry
      Point[] corners = null;
      if (geometry instanceof Envelope) {
        Envelope env = (Envelope) geometry;
        corners = new Point[] { env.getUpperLeft(), env.getUpperRight(), env.getLowerLeft(),
            env.getLowerRight() };
      } else if (geometry instanceof MultiPath) {
        MultiPath mPath = (MultiPath) geometry;
        int count = mPath.getPointCount();
        corners = new Point[count];
        for (int i = 0; i < count; i++) {
          corners[i] = mPath.getPoint(i);
        }
      } else if (geometry instanceof MultiPoint) {
        MultiPoint mPoint = (MultiPoint) geometry;
        int count = mPoint.getPointCount();
        corners = new Point[count];
        for (int i = 0; i < count; i++) {
          corners[i] = mPoint.getPoint(i);
        }
      } else if (geometry instanceof Point) {
        return setMapAnchor((Point) geometry, hasAnimation);
      }

      // At least two points are needed to span a screen box.
      if (corners != null && corners.length > 1) {
        double resolution = getResolution();
        if (!Double.isNaN(resolution) && resolution > 0) {
          Point TLeft = mapToScreen((Point) corners[0].copy());
          if (TLeft == null || TLeft.isEmpty())
            return false;
          // Both corners start at the first point, so the loop only widens them.
          Point BRight = (Point) TLeft.copy();
          for (int i = 0; i < corners.length; i++) {
            Point pt = mapToScreen(corners[i]);
            if (pt == null || pt.isEmpty()) {
              return false;
            } else {

              // TLeft keeps the minimum x and y, BRight the maximum
              if (pt.getX() < TLeft.getX()) {
                TLeft.setX(pt.getX());
              } else if (pt.getX() > BRight.getX()) {
                BRight.setX(pt.getX());
              }

              if (pt.getY() < TLeft.getY()) {
                TLeft.setY(pt.getY());
              } else if (pt.getY() > BRight.getY()) {
                BRight.setY(pt.getY());
              }
            }
          }

          // Screen center of the geometry
          double sX = TLeft.getX() + (BRight.getX() - TLeft.getX()) / 2.0f;
          // Screen midpoint of the box; TLeft (100, 50) and BRight (300, 250) give (200, 150).
          double sY = TLeft.getY() + (BRight.getY() - TLeft.getY()) / 2.0f;

          Point anchor = toMapPoint(new Point(sX, sY));
          if (anchor == null || anchor.isEmpty())
            return false;

          int mapWidth = getWidth();
          int mapHeight = getHeight();

          // A negative padding, or one at least as large as either view side, is treated as 0.
          if (padding < 0 || (mapWidth <= padding || mapHeight <= padding)) {
            padding = 0;
          }

          // The larger ratio fits both axes: a 200x200 box on an 800x600 view with no padding
          // gives rX 0.25 and rY 0.333, so the new resolution is a third of the current one. With
          // padding 100, rY is 200/500 = 0.4.
          double rX = (BRight.getX() - TLeft.getX()) / (mapWidth - padding);
          double rY = (BRight.getY() - TLeft.getY()) / (mapHeight - padding);
          double ratio = (rX > rY) ? rX : rY;
          return setAnchorAndResolution(anchor, ratio * resolution, hasAnimation);
        }
      }
    }
    return false;
  }

  /**
   * Null when the map is not ready or the native array is not two long.
   */
  Point mapToScreen(Point mapPoint) {
    Point point = null;
    if (nativeMap != 0 && isInitialized() && mapPoint != null) {
      float[] screen = nativeMapToScreenPoint(nativeMap, mapPoint.getX(), mapPoint.getY());
      if (screen != null && screen.length == 2) {
        point = new Point(screen[0], screen[1]);
      }
    }

    return point;
  }

  /**
   * Same conversion as toMapPoint but takes float screen coordinates directly.
   */
  Point screenToMap(float x, float y) {
    Point point = null;
    if (nativeMap != 0 && isInitialized()) {
      double[] dxy = nativeMapToMapPoint(nativeMap, x, y);
      if (dxy != null && dxy.length == 2) {
        point = new Point(dxy[0], dxy[1]);
      }
    }
    return point;
  }

  private native long nativeDeviceCreate();

  private native boolean nativeMapRenderToFile(long nativeMap, float anchorX, float anchorY,
      Bitmap bitmap, long nativeThread);

  /**
   * Sets selected and unselected features color width
   */
  native void nativeSetSelectionColorWidth(long nativeMap, int width);

  native void nativeSetResource(long nativeMap, String id, byte[] data);

  /**
   * Initializes the magnifier with the given reference bitmaps.
   */
  native void nativeInitMagnifier(long nativeMap, Bitmap magnifier, Bitmap mapBackground);

  native void nativeDisplayMagnifierAt(long nativeMap, float x, float y);

  native void nativeToggleMagnifier(long nativeMap, boolean isOn);

  native void nativeResourceError(long nativeMap, String id);

  native boolean nativeSetSpatialReference(long nativeMap, int wkid, String wkt,
      double xmin, double ymin, double xmax, double ymax);

  native void nativeCreateGraphicImage(long nativeMap, String symbolJson,
      int backgroundColor, Bitmap bmp, byte[] geom);

  native void nativeCreateGraphicImages(long nativeMap, int size, String[] symbolJson,
      Object[] geoms, int width, int height, int backgroundColor, Bitmap[] bmps);

  native long nativeGetGPSLayer(long nativeHandle);

  /**
   * Callers store the result in nativeMap and treat 0 as no map.
   */
  private native long nativeMapCreate(String cachePath, int w, int h, float dpi, boolean neonSupported);

  private native void nativeMapSetup(long nativeMap, int width, int height);

  /**
   * The first argument is the display handle returned by nativeLock, not the map handle.
   */
  private native void nativeMapRender(long threadHandle, long device);

  private native void nativeMapPause(long nativeMap, boolean pause, long device);

  private native void nativeMapUnPause(long nativeMap, long device);

  private native void nativeMapRelease(long nativeMap);

  /**
   * The returned handle is what nativeMapRender and nativeUnlock receive.
   */
  native long nativeLock(long nativeMap);

  native long nativeUnlock(long device);

  native void nativeForceRedraw(long nativeMap);

  native void nativeEnableWrapAround(long nativeMap);

  native void nativeDisableWrapAround(long nativeMap);

  native boolean nativeIsWrapAroundEnabled(long nativeMap);

  private native double nativeMapGetResolution(long nativeMap);

  private native boolean nativeMapSetResolution(long nativeMap, double resolution, boolean hasAnimation);

  private native double nativeMapGetScale(long nativeMap);
  native double nativeGetMaxScale(long nativeMap);
  native double nativeGetMinScale(long nativeMap);
  native void nativeSetMaxScale(long nativeMap, double maxScale);
  native void nativeSetMinScale(long nativeMap, double minScale);

  private native boolean nativeMapSetScale(long nativeMap, double scale, boolean hasAnimation);

  private native boolean nativeMapSetScaleAt(long nativeMap, double scale, double x,
      double y);

  native double[] nativeQueryExtent(long nativeMap);

  private native boolean nativeMapZoom(long nativeMap, double factor);

  private native boolean nativeMapZoomAt(long nativeMap, double factor, float x, float y,
      boolean canAnimate);

  private native boolean nativeMapSetResolutionAt(long nativeMap, double resolution, float x, float y,
      boolean hasAnimation);

  native boolean nativeMapSetOrientation(long nativeMap, final double orientation,
      boolean animated);

  native boolean nativeMapSetOrientationAt(long nativeMap, final double orientation, float x,
      float y, boolean animated);

  native boolean nativeMapSetMapAnchor(long nativeMap, double anchorX, double anchorY,
      boolean animated);

  private native boolean nativeMapPan(long nativeMap, float offsetX, float offsetY, boolean animated);

  native int nativeMapGetLayerCount(long nativeMap);

  native int nativeMapAddLayer(long nativeMap, long layerHandle, int index);

  native void nativeMapRemoveLayerAtIndex(long nativeMap, long layerHandle, int index);

  native double[] nativeMapGetMapAnchor(long nativeMap);

  native double nativeMapGetOrientation(long nativeMap);

  native double[] nativeMapGetMaxExtent(long nativeMap);

  native void nativeMapSetMaxExtent(long nativeMap, double xmin, double ymin,
      double xmax, double ymax);

  native void nativeMapSetExtent(long nativeMap, double minx, double miny,
      double maxx, double maxy);

  native float[] nativeMapToScreenPoint(long nativeMap, double x, double y);

  native double[] nativeMapToMapPoint(long nativeMap, float screenX, float screenY);

  native void nativeSetBackground(long nativeMap, int[] startColor, int[] endColor,
      float boundaryX, float boundaryY);

  native double nativeGetMinResolution(long nativeMap);

  native double nativeGetMaxResolution(long nativeMap);

  native void nativeSetMinResolution(long nativeMap, double minResolution);

  native void nativeSetMaxResolution(long nativeMap, double maxResolution);

  native String[] nativeMapGetSpatialReference(long nativeMap);

  native void nativeSetInteracting(long nativeMap, boolean interacting);

  native void nativeSetAnimating(long nativeMap, boolean animating);

  static final class LayerEntry {
    Layer layer;
    int index;

    public LayerEntry(Layer layer, int index) {
      this.layer = layer;
      this.index = index;
    }
  }

  /**
   * Called from onSurfaceChanged on the GL thread after the native map is resized.
   */
  interface SizeChangedListener {
    /**
     * Called when the map surface has changed its size.
     */
    void onMapSurfaceSizeChanged();
  }

  /**
   * Runs on the primary pool: fetched bytes go to setResource, and any exception is reported as a
   * resource error for the same name. Both calls do nothing once the map is gone.
   */
  private class ResourceDownloader implements Runnable {

    private MapSurface surface;
    private String resourceName;

    public ResourceDownloader(MapSurface surface, String resourceName) {
      this.surface = surface;
      this.resourceName = resourceName;
    }

    @Override
    public void run() {
      try {
        byte[] byteArray = PortalRequestHandler.fetchBytes(resourceName, (Map) null);
        surface.setResource(resourceName, byteArray);
      } catch (Exception e) {
        surface.reportResourceError(resourceName);
      }
    }
  }

  /**
   * Value initState holds once the spatial reference is known; 0 means not initialized.
   */
  private static final int InitState_Initialized = 1;
}

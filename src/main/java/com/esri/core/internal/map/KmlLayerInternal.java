package com.esri.core.internal.map;

import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.io.handler.ServiceHttpClient;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;
import com.esri.core.map.ogc.kml.KmlNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.codehaus.jackson.JsonParser;

/**
 * The Java side of a KML layer in the native runtime: it opens a KML or KMZ file (a remote one is
 * first fetched with the layer's credentials), lists and hit-tests its nodes, and hands the
 * engine's node events and spatial reference status to the layer.
 */
public class KmlLayerInternal {

  /** Told when the engine refreshes a node (auto-refreshing network links). */
  public static interface KmlNodeEventListener {
    void onNodeRefresh(String type, KmlNode node);
  }

  /** Told the status of the layer's spatial reference once a remote source is loaded. */
  public static interface SpatialReferenceCallback {
    void updateSpatialReferenceStatus(int status, Object advancedStatus);
  }

  private final SpatialReferenceCallback spatialReferenceCallback;
  private KmlNodeEventListener nodeEventListener;
  private long handle;

  public KmlLayerInternal(SpatialReferenceCallback callback) {
    this.spatialReferenceCallback = callback;
  }

  /** The native layer, created on first call. */
  public long a() {
    if (handle == 0)
      handle = nativeCreate();
    return handle;
  }

  public void a(KmlNodeEventListener listener) {
    this.nodeEventListener = listener;
  }

  /**
   * Opens a local file, or starts fetching a remote one: its spatial reference status then comes
   * through the callback, with the failure (an EsriSecurityException for refused credentials) as
   * advanced status.
   */
  public boolean a(final String pathOrUrl, final UserCredentials credentials) {
    if (!pathOrUrl.toLowerCase(java.util.Locale.ENGLISH).startsWith("http"))
      return nativeOpen(a(), pathOrUrl);

    SharedExecutors.fixedExecutor.submit(new Runnable() {
      @Override
      public void run() {
        try {
          File file = download(pathOrUrl, credentials);
          boolean opened = nativeOpen(a(), file.getAbsolutePath());
          spatialReferenceCallback.updateSpatialReferenceStatus(
              opened ? nativeGetSpatialReferenceStatus(handle) : -1, null);
        } catch (Throwable t) {
          spatialReferenceCallback.updateSpatialReferenceStatus(-1, t);
        }
      }
    });
    return true;
  }

  private static File download(String url, UserCredentials credentials) throws IOException {
    boolean kmz = url.toLowerCase(java.util.Locale.ENGLISH).contains(".kmz");
    File file = File.createTempFile("kml", kmz ? ".kmz" : ".kml");
    file.deleteOnExit();
    InputStream in = ServiceHttpClient.openStream(url, null, ServiceCredentials.create(url, credentials));
    OutputStream out = new FileOutputStream(file);
    try {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1)
        out.write(buffer, 0, n);
    } finally {
      out.close();
      in.close();
    }
    return file;
  }

  /** Whether the layer's features carry time. */
  public boolean d() {
    return handle != 0 && nativeIsTimeAware(handle);
  }

  /** The time span of the layer's features; null when it has none. */
  public TimeExtent e() {
    long[] span = handle == 0 ? null : nativeGetTimeExtent(handle);
    if (span == null || span.length != 2)
      return null;
    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(span[0]);
    Calendar end = Calendar.getInstance();
    end.setTimeInMillis(span[1]);
    return new TimeExtent(start, end);
  }

  /** Shows only the features within the interval. */
  public void a(TimeExtent interval) {
    if (handle == 0)
      return;
    long start = interval.getStartDate() == null ? Long.MIN_VALUE : interval.getStartDate().getTimeInMillis();
    long end = interval.getEndDate() == null ? Long.MAX_VALUE : interval.getEndDate().getTimeInMillis();
    nativeSetTimeInterval(handle, start, end);
  }

  /** The layer's time information, read from the engine's JSON. */
  public TimeInfo i() throws IOException {
    String json = handle == 0 ? null : nativeGetTimeInfo(handle);
    if (json == null)
      return null;
    JsonParser parser = GeometryJsonUtils.createParser(json);
    parser.nextToken();
    return TimeInfo.fromJson(parser);
  }

  /** The number of root nodes of the document. */
  public int b() {
    return handle == 0 ? 0 : nativeGetRootNodeCount(handle);
  }

  /** Root node i. */
  public KmlNode b(int i) throws IOException {
    return toNode(nativeGetRootNode(handle, i));
  }

  /** Hit-tests the screen point; the number of nodes found, at most maxCount. */
  public int a(double x, double y, int tolerance, int maxCount) {
    return handle == 0 ? 0 : nativeHitTest(handle, x, y, tolerance, maxCount);
  }

  /** Node i of the last hit test. */
  public KmlNode a(int i) throws IOException {
    return toNode(nativeGetHitNode(handle, i));
  }

  /** Highlights the nodes of the last hit test, or clears that highlight. */
  public void a(boolean highlight) {
    if (handle != 0)
      nativeHighlightHitNodes(handle, highlight);
  }

  public void a(KmlNode node, boolean selected) {
    if (handle != 0)
      nativeSetNodeSelected(handle, node.getHandle(), selected);
  }

  /** Clears every highlighted node. */
  public void c() {
    if (handle != 0)
      nativeClearHighlight(handle);
  }

  private static KmlNode toNode(String json) throws IOException {
    if (json == null)
      return null;
    JsonParser parser = GeometryJsonUtils.createParser(json);
    parser.nextToken();
    return KmlNode.fromJson(parser);
  }

  /** Called by the engine when it refreshes a node; the node comes as its JSON. */
  void onNodeEvent(String type, String nodeJson) throws IOException {
    if (nodeEventListener != null)
      nodeEventListener.onNodeRefresh(type, toNode(nodeJson));
  }

  private static native long nativeCreate();

  private static native boolean nativeOpen(long handle, String path);

  private static native int nativeGetSpatialReferenceStatus(long handle);

  private static native boolean nativeIsTimeAware(long handle);

  private static native long[] nativeGetTimeExtent(long handle);

  private static native void nativeSetTimeInterval(long handle, long start, long end);

  private static native String nativeGetTimeInfo(long handle);

  private static native int nativeGetRootNodeCount(long handle);

  private static native String nativeGetRootNode(long handle, int index);

  private static native int nativeHitTest(long handle, double x, double y, int tolerance, int maxCount);

  private static native String nativeGetHitNode(long handle, int index);

  private static native void nativeHighlightHitNodes(long handle, boolean highlight);

  private static native void nativeSetNodeSelected(long handle, long nodeHandle, boolean selected);

  private static native void nativeClearHighlight(long handle);
}

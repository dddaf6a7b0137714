/*
 * Fetches map tiles on a worker pool and passes their bytes to a native tiled layer. requestTile
 * builds a key from the URL hash and the tile's level, column and row, records a FutureTask in
 * pending and runs it; the task calls the subclass's getTile and hands the result to a
 * TileTaskListener. That listener removes the pending entry and forwards to a
 * TileCallbackListener, which can run an ImageFilter over the image and then calls storeTile.
 * Failures store an empty byte array, except out-of-memory, which re-requests the tile.
 * setTileInfo, the default spatial reference and the full extent must be set before initLayer
 * runs.
 */
package com.esri.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.CallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

public abstract class TiledServiceLayer extends TiledLayer {
    /**
     * Holds the tiling scheme that initLayer passes to nativeInitialize; the arrays are kept as
     * given and the getters return those same arrays.
     */
    public static class TileInfo {
        Point origin;

        double[] scales;
        double[] resolutions;
        int levels;

        int dpi;
        int tileWidth;
        int tileHeight;

        public TileInfo(Point origin, double[] scales,
                double[] resolutions,
                int levels, int dpi, int tileWidth, int tileHeight) {
            this.origin = origin;
            this.scales = scales;
            this.resolutions = resolutions;
            this.levels = levels;
            this.dpi = dpi;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }

        public int getDPI() {
            return dpi;
        }

        public int getLevels() {
            return levels;
        }

        public Point getOrigin() {
            return origin;
        }

        public double[] getResolutions() {
            return resolutions;
        }

        public double[] getScales() {
            return scales;
        }

        public int getTileHeight() {
            return tileHeight;
        }

        public int getTileWidth() {
            return tileWidth;
        }
}

    public static final int initWithDpi = 96;

    private ImageFilter tileFilter;
    TileInfo tileInfo;

    public static final int WEB_MERCATOR_SPATIAL_REFERENCE_WKID = 102100;

    /**
     * Maps each tile key to its running task, so a key already here makes requestTile skip a
     * duplicate fetch; an entry is removed on completion, error, cancelRequest or a rejected
     * submission.
     */
    protected final ConcurrentHashMap<String, Future<?>> pending = new ConcurrentHashMap<String, Future<?>>();

    /**
     * Only chooses which failure status initLayer reports.
     */
    protected boolean isBingMap = false;

    public TiledServiceLayer(boolean fullSpecification) {
        super(fullSpecification);
    }

    public TiledServiceLayer(String url) {
        super(url, true);
    }

    void setCachePath(String path) {
        if (nativeHandle != 0)
            nativeSetCachePath(nativeHandle, path);
    }

    /**
     * Cancels every task with interruption and ignores any exception from cancel; recycle calls
     * this before super.recycle so in-flight fetches are interrupted first.
     */
    protected void cancelPendingTasks() {

        // cancel all pending tasks.
        if (!pending.isEmpty()) {
            Iterator<Map.Entry<String, Future<?>>> itr = pending.entrySet()
                    .iterator();

            while (itr.hasNext()) {

                Map.Entry<String, Future<?>> entry = itr.next();
                Future<?> task = entry.getValue();
                if (task != null) {
                    try {
                        task.cancel(true);
                    } catch (Exception e) {
                    }
                }
            }
            pending.clear();
            Log.i("ArcGIS.ThreadPool", "cancelPendingTasks..." );
        }
    }

    /**
     * Stores an empty tile for this slot whether or not a task was found, then drops the key so a
     * later requestTile can fetch the tile again.
     */
    protected void cancelRequest(final int level, final int col, int row) {
        final String key = tileKey(level, col, row);
        Future<?> task = pending.get(key);
        if (task != null) {
            try {
                task.cancel(true);
            } catch (NullPointerException ne) {
            }
        }

        storeTile(level, col, row, new byte[0]);
        pending.remove(key);
    }

    @Override
    protected long create() {
        return nativeCreateLayer();
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    /**
     * Called on a pool thread from requestTile's task; anything it throws reaches
     * TileTaskListener.onError.
     */
    abstract protected byte[] getTile(int level, int col, int row)
            throws Exception;

    @Override
    protected void initLayer() {

        // A null spatial reference or a null or empty extent leaves initOK false, giving status
        // -1005 when isBingMap is set and -1001 otherwise.
        SpatialReference mapSR = getDefaultSpatialReference();
        boolean initOK = false;
        if (mapSR != null) {
            int wkid = mapSR.getID();
            String wkt = mapSR.getText();
            Envelope extent = getFullExtent();

            // Reads tileInfo.origin, so setTileInfo must have been called by this point.
            if (extent != null && !extent.isEmpty())
                initOK = nativeInitialize(getID(), wkid, wkt, tileInfo.origin.getX(), tileInfo.origin.getY(), extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax(), tileInfo.getScales(), tileInfo.getResolutions(), tileInfo.getLevels(), tileInfo.getDPI(), tileInfo.getTileWidth(), tileInfo.getTileHeight());
        }

        if (initOK)
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
        else if (isBingMap)
            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1005));
        else
            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1001));
    }

    native boolean nativeInitialize(long layerHandle, int wkid, String wkt, double ox, double oy, double extXlow, double extYlow, double extXhi, double extYhi, double[] scales, double[] resolutions, int levels, int dpi, int w, int h);

    native void nativeSetCachePath(long layerHandle, String path);
    native void nativeSetTile(long layerHandle, int level, int col, int row, byte[] tile, int nLen);
    native long nativeCreateLayer();

    /**
     * Receives mark 1 from requestTile's task on success; any other mark is reported to the
     * callback as an error with a null cause.
     */
    class TileTaskListener<T> implements TaskListener<T> {

        // remove pending item when the task is completed
        // notify the caller
        private final String key;
        private final CallbackListener<T> callback;

        public TileTaskListener(String key, CallbackListener<T> callback) {

            this.key = key;
            this.callback = callback;
        }

        public void onCompletion(short mark, T result) {
            // The entry is removed before the callback runs, so a retryRequest from the callback
            // is not blocked by this key.
            pending.remove(key);

            // the key starts with the layer's URL hash code; results for
            // another URL are ignored.
            if (key.startsWith(String.valueOf(getUrlHashCode()))) {
                if (mark == 1) {
                    callback.onCallback(result);
                } else {
                    // With a null cause, TileCallbackListener.onError takes its final branch: it
                    // stores an empty tile and logs.
                    callback.onError(null);
                }
            }
        }

        /**
         * Unlike onCompletion, errors are forwarded without checking the URL hash.
         */
        public void onError(Throwable t) {
            pending.remove(key);
            callback.onError(t);
        }
    };

    // responsible to decompose, and store the image tile
    class TileCallbackListener<T> implements CallbackListener<T> {

        private final int level;
        private final int col;
        private final int row;
        private int urlHash;

        public TileCallbackListener(int hash, int level, int col, int row) {

            this.urlHash = hash;
            this.level = level;
            this.row = row;
            this.col = col;
        }

        /**
         * Skipped when the thread was interrupted, which is how cancel(true) reaches a running
         * task, so cancelled tiles are not fetched again.
         */
        private void retryRequest()
        {
            if (!Thread.currentThread().isInterrupted()) {
                TiledServiceLayer.this.requestTile(level, col, row);
            }
        }

        public void onCallback(T data) {
            // An interrupted, and therefore cancelled, task stores nothing.
            if (!Thread.currentThread().isInterrupted()) {
                try {
                	byte[] bytes = (byte[]) data;
                    if (tileFilter != null) {
	                    // The filtered bitmap is re-encoded as PNG, whose lossless encoding
	                    // ignores the quality value of 100.
	                    BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        opts.inMutable = true;
	                    Bitmap newBitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length, opts);

                        Bitmap processed = tileFilter.applyFilter(newBitmap);
	                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                    processed.compress(Bitmap.CompressFormat.PNG, 100, baos);
	                    bytes = baos.toByteArray();
	                    try {
	                    	baos.close();
	                    } catch (IOException e) {
	                    }
                    }

                    storeTile(level, col, row, bytes);

                } catch (OutOfMemoryError e) {

                    retryRequest();
                }
            }
        }

        public void onError(Throwable e) {
            // Interruption and service errors, like any other error, store an empty tile so that
            // slot gets an empty tile instead of waiting; only out-of-memory retries.
            if (e instanceof InterruptedException
                    || e instanceof InterruptedIOException) {
                storeTile(level, col, row, new byte[0]);

            } else if (e instanceof EsriServiceException) {
                storeTile(level, col, row, new byte[0]);

                EsriServiceException em = (EsriServiceException) e;
                Log.w("ArcGIS.TileCache", "EsriServiceException:" + level + "," + col + ","+ row + ":"+ e.getMessage() + " Response Code=:"+  em.getCode());
            } else if (e instanceof OutOfMemoryError) {
                Log.e("ArcGIS.TileCache", "XXX out of memory:" + level + "," + col + "," +row, e);

                retryRequest();

            } else {
                storeTile(level, col, row, new byte[0]);
                Log.e("ArcGIS.TileCache", "Exception occur:" + level + "," + col + "," +row, e);

            }
        }
    };

    protected void requestTile( final int level, final int col, final int row) {
        final String key = tileKey(level, col, row);

        // dispatch the task to the thread pool
        if (pending.containsKey(key)) {
            return;
        } else {
            try {
                FutureTask<Object> task = new FutureTask<Object>(
                        new Runnable() {

                            public void run() {
                                TileTaskListener<byte[]> taskListener = new TileTaskListener<byte[]>(
                                        key, new TileCallbackListener<byte[]>(getUrlHashCode(), level, col, row));

                                try {
                                    taskListener.onCompletion((short) 1,
                                            getTile(level, col, row));
                                } catch (Throwable e) {
                                    taskListener.onError(e);
                                }
                            }
                        }, null);
                // The key is added before execute; if the task finished and removed its key before
                // this put, a stale entry would block every later request for that tile.
                pending.put(key, task);
                getPoolExecutor().execute(task);
            } catch (RejectedExecutionException e) {
                // The pool refused the task, so the key is removed to allow a later request.
                pending.remove(key); // thread pool has been revoked.
            }
        }
    }

    @Override
    public void recycle() {
        cancelPendingTasks();
        super.recycle();
    }

    /**
     * Sets the ImageFilter for the Layer to use.
     *
     * @param imgFilter
     *            ImageFilter to use with this layer.
     */
    public void setTileImageFilter(ImageFilter imgFilter) {
        this.tileFilter = imgFilter;
    }

    protected void setTileInfo(TileInfo tiling) {
        tileInfo = tiling;
    }

    void storeTile(int level, int col, int row, byte[] bytes) {

        if (nativeHandle != 0) {

            // A null byte array is sent with length 0; nothing is sent once nativeHandle is 0.
            nativeSetTile(getID(), level, col, row, bytes, bytes != null ? bytes.length
                    : 0);
        }
    }

    String tileKey(int level, int col, int row) {
        // For URL hash 123, level 5, column 10 and row 7 the key is "123,5.10.7".
        return new StringBuilder("" + getUrlHashCode()).append(",")
                .append(level).append(".").append(col).append(".").append(row)
                .toString();
    }
}

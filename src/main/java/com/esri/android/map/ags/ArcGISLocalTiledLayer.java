package com.esri.android.map.ags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.TiledLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * ArcGISLocalTiledLayer is a class to load and display a local tiled layer
 * which is from your local path. The url of the layer refers to the local
 * folder or file of the tile cache, either as a plain path or as a file://
 * url.
 */

public class ArcGISLocalTiledLayer extends TiledLayer {
	/**
	 * Size of the bitmap handed to native code when a non-folder cache supplies its own thumbnail.
	 */
	final static int thumbnailWidth =200;
	final static int thumbnailHeight = 133;
	/**
	 * ArcGISLocalTiledLayer constructor.
	 * 
	 * @param url
	 *            - path of the tiled layer.
	 */
	public ArcGISLocalTiledLayer(String url) {
		// Initialization here runs on the calling thread, because the two-argument constructor
		// calls initLayer directly.
		this(url, true);
	}


	/**
	 * Collects every non-null ArcGISLayerInfo from the "layers" array of the current object; a
	 * null parser or a non-object token leaves the list unchanged.
	 */
	private static void parseLayers(JsonParser parser, List<ArcGISLayerInfo> layers)
			throws IOException {
		if(parser == null || !GeometryJsonUtils.isStartObject(parser)) return;
		while (parser.nextToken() != JsonToken.END_OBJECT){
			String field = parser.getCurrentName();
			// Advance onto the value so skipChildren can pass over a whole object or array for
			// fields that are not wanted.
			parser.nextToken();

			if ("layers".equals(field)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY)
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						ArcGISLayerInfo g = ArcGISLayerInfo.fromJson(parser);
						if(g!=null)
							layers.add(g);
					}				
			}else parser.skipChildren();
		}		
	}

	/**
	 * Expects the parser to already sit on START_OBJECT, so callers must call nextToken first; it
	 * walks a shape like {"resources":[{"contents":{"layers":[...]}}]}.
	 */
	private static void parseResources(JsonParser parser,
			List<ArcGISLayerInfo> layers) throws IOException {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			parser.nextToken();
			if ("resources".equals(field)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY)
					while (parser.nextToken() != JsonToken.END_ARRAY)
						parseContents(parser, layers);
			}else parser.skipChildren();
		}
	}

	private static void parseContents(JsonParser parser,
			List<ArcGISLayerInfo> layers) throws IOException {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			parser.nextToken();
			if ("contents".equals(field)) {
				parseLayers(parser, layers);
			}else parser.skipChildren();
		}
	}

	/*
	 * get native map cache based layer.
	 * 
	 * @see com.esri.android.map.TiledLayer#create()
	 */
	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	/**
	 * get the layer's information
	 * 
	 * @return the layer infos read from the cache's service description or
	 *         from its legend.
	 */
	public List<ArcGISLayerInfo> getLayers() {
		List<ArcGISLayerInfo> layers = new ArrayList<ArcGISLayerInfo>();
		JsonParser parser = null;
		try {
			String path = getUrl();
			if(path.startsWith("file://"))
			    path = new URL(getUrl()).getFile();
			File file = new File(path);
			if(file.isDirectory()){
				// The service description lies two folders up, e.g. /sdcard/cache/v101/Layers
				// reads /sdcard/cache/servicedescriptions/mapserver/mapserver.json.
				file = new File(file.getParentFile().getParentFile()
						.getAbsolutePath()
						+ "/servicedescriptions/mapserver/mapserver.json");
				// A missing description file yields an empty list rather than an error.
				if (!file.exists())
					return layers;

				parser = GeometryJsonUtils.createParser(new FileInputStream(file));
				// Moves onto the root token so the START_OBJECT check in parseResources succeeds.
				parser.nextToken(); 
				parseResources(parser, layers);
			}
			else{				
				// A single-file cache has no description file, so its layer JSON is taken from
				// native code instead.
				String state = nativeGetLegendJson(nativeHandle);
				if(state!=null&&state.length()>0)
				{

					parser = GeometryJsonUtils.createParser(state);
					parseLayers(parser, layers);
				}				
			}	
		} catch (Exception e) {
		} finally {
			if (parser != null)
				try {
					parser.close();
				} catch (IOException ignored) {
			}
		}
		return layers;
	}

	/**
	 * get thumbnail of the layer
	 * 
	 * @return thumbnail, or null if none is available.
	 */
	public Bitmap getThumbnail() {
		try {
			String url = getUrl();	
			if(url.startsWith("file://"))
			    url = new URL(getUrl()).getFile();
			File file = new File(url);
			if(file.isDirectory()){
				// Same two-folders-up rule as getLayers, here for
				// esriinfo/thumbnail/thumbnail.png.
				file = new File(file.getParentFile().getParentFile()
						.getAbsolutePath()
						+ "/esriinfo/thumbnail/thumbnail.png");
				if (!file.exists())
					return null; // No thumbnail found

				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
			else{
				if(nativeHandle!=-1l){
					Bitmap bm = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight,
							Bitmap.Config.ARGB_8888);
					// Returns the bitmap only when native code reports that it filled it;
					// otherwise the method falls through to null.
					if (nativeGetThumbnail(nativeHandle, bm)){
						return bm;
					}
				}		
			}
		} catch (Exception e) {
			// Logs the wrapped cause when there is one, since that carries the useful message.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			Log.w("ArcGIS", String.valueOf(cause.getMessage()));
			return null;
		}
		return null;
	}

	/**
	 * initialize the layer.
	 */
	@Override
	protected void initLayer() {
		// Creates the native handle only once; a handle still zero afterwards means creation
		// failed, reported as status -1000.
		if (nativeHandle == 0)
			nativeHandle = create();

		if (nativeHandle == 0) {
			changeStatus(OnStatusChangedListener.STATUS
					.fromInt(-1000));
		} else {
			String localFolderOrFile = getUrl();
			
			try {				
				if(localFolderOrFile.startsWith("file://"))
				    localFolderOrFile = new URL(getUrl()).getFile();
				
				File file = new File(localFolderOrFile);
				// The short-circuit keeps nativeInitialize from running on a path that does not
				// exist; either failure gives status -1001.
				if (!file.exists()||!nativeInitialize(nativeHandle, localFolderOrFile)) {
					Log.e("ArcGIS", "url ="+getUrl()+" is invalid path.");
					changeStatus(OnStatusChangedListener.STATUS
							.fromInt(-1001));
				} else {
					setDefaultSpatialReference(SpatialReference
							.create(nativeGetSpatialReference(nativeHandle)));
					setFullExtent(getFullExtent());
					changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
				}
			} catch (Exception e) {
				Log.e("ArcGIS", "url ="+getUrl(), e);
		
				changeStatus(OnStatusChangedListener.STATUS
						.fromInt(-1001));
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.android.map.Layer#reinitializeLayer(com.esri.core.io.UserCredentials)
	 */
	@Override
	public void reinitializeLayer(UserCredentials credentials) {
		super.reinitializeLayer(credentials);

	}

	/**
	 * ArcGISLocalTiledLayer constructor.
	 * 
	 * @param url
	 *            - path of the tiled layer.
	 * @param initAsynch
	 *            - whether to initialize the layer right away.
	 */
	public ArcGISLocalTiledLayer(String url, boolean initAsynch) {
		super(url, true);
		if (initAsynch) {
			initLayer();
		}
	}

	/**
	 * Points the layer at a new path and reinitializes it with no credentials.
	 */
	public void reinitializeLayer(String url) {
		setUrl(url);
		super.reinitializeLayer(null);
	}

	native boolean nativeGetThumbnail(long nativeHandle, Object bm);

	native int nativeGetSpatialReference(long nativeHandle);

	native double[] nativeGetLODScales(long nativeHandle);

	native boolean nativeInitialize(long nativeHandle, String url);

	native long nativeCreateLayer();

	native String nativeGetLegendJson(long nativeHandle);
}

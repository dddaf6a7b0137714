package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.ExportImageParams;
import com.esri.core.internal.tasks.ags.ExportImageTask;
import com.esri.core.internal.tasks.ags.ServiceMetadataTask;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.value.ImageServiceInfo;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.RasterFunction;
import com.esri.core.map.TimeAwareLayer;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import org.codehaus.jackson.JsonParser;

/**
 * The ArcGISImageServiceLayer classes provides access to data from ArcGIS image
 * server services.
 * 
 * To display image service layer in the MapView, add it to the map.
 * 
 * @see ImageServiceParameters
 */

public class ArcGISImageServiceLayer extends DynamicLayer implements TimeAwareLayer{

	private String definitionExpression;
	private String layerDefinitionOverride;
	private TimeExtent timeExtent;
	private ImageServiceInfo serviceInfo;
	/**
	 * All band, format, interpolation, mosaic and rendering setters write into this one object,
	 * and getImage sends it with every request.
	 */
	private final ImageServiceParameters imageServiceParameters;
	
	/**
	 * Creates an ArcGIS image service layer using the given url.
	 * 
	 * @param url
	 *            - The Rest url to the ArcGISImageServiceLayer. The url
	 *            endpoint should resolve to an image service in the Rest
	 *            Service Directory.
	 * @param options
	 *            - The URL options of the ArcGISImageServiceLayer.
	 */
	public ArcGISImageServiceLayer(String url, ImageServiceParameters options) {
		this(url, options, null,true);
	}

	/** 
	 * Gets the count of bands in the image.
	 * 
	 * @return The band count of the image.
	 */
	public int getBandCount() {		
		// Returns 0 until initLayer has loaded the service info, and also after a failed load. The
		// other serviceInfo getters fall back the same way.
		return serviceInfo != null? serviceInfo.getBandCount() : 0;
	}

	/** 
	 * Gets The bands to render using the raster functions.
	 * 
	 * @return bandIds  - The band ids of the service.
	 */
	public int[] getBandIds() {
		return imageServiceParameters.getBandIds();
	}

	/** 
	 * Gets The compression quality of the image.
	 * 
	 * @return compressionQuality  - The quality of the compression of the image.
	 */
	public int getCompressionQuality() {
		return imageServiceParameters.getCompressionQuality();
	}
	
	/** 
	 * Gets The copyright text of the image.
	 * 
	 * @return copyrightText  - The copyright text of the image.
	 */
	public String getCopyrightText() {
		return serviceInfo != null ? serviceInfo.getCopyrightText() : null;
	}

	/**
	 * Gets the bitmap image data from the ArcGISImageService using the
	 * parameters {@link ImageServiceParameters}.
	 */
	
	@Override
	protected byte[] getImage(int width, int height, Envelope env) throws Exception {
		// A new parameter set and task are built on every request. The extent and image spatial
		// references are both the layer's own, so the request and the image share one projection.
		ExportImageParams param = new ExportImageParams();
		ExportImageTask task = new ExportImageTask(param,getUrl(), credentials);
		param.setWrapAroundEnabled(this.isWrapAroundEnabled());
		param.setCenterMeridian(this.getCenterMeridan());
		param.setCrossDateline(this.isCrossDateline());
		param.setExtent(env);
		param.setBboxSpatialReference(this.getSpatialReference());
		param.setWidth(width);
		param.setHeight(height);
		param.setImageServiceParameters(imageServiceParameters);
		param.setImageSpatialReference(this.getSpatialReference());
		param.setMosaicRuleSettings(serviceInfo);
		param.setWhereClause(definitionExpression);
		// A time filter is sent only when the service reports time info and an interval has been
		// set through setTimeInterval.
		if(isTimeAware() && timeExtent != null){
			param.setTimeExtent(timeExtent);
		}
		return task.exportImage();		
	}

	/** 
	 * Gets The image format of the images to be retrieved from the service.
	 * 
	 * @return imageFormat  - The image format of the service.
	 */
	public ImageServiceParameters.IMAGE_FORMAT getImageFormat() {
		return imageServiceParameters.getFormat();
	}

	/** 
	 * Gets The interpolation method for resampling the pixels.
	 * 
	 * @return interpolation  - The interpolation of the service.
	 */
	public ImageServiceParameters.RSP getInterpolation() {
		return imageServiceParameters.getInterpolation();
	}

	/** 
	 * Gets The layer definition filter that is used to filter the features displayed.
	 * 
	 * @return layerDefinitionOverride  - The layer definition override of the service.
	 */
	public String getLayerDefinitionOverride() {
		return layerDefinitionOverride;
	}

	/** 
	 * Gets The mosaic rule.
	 * 
	 * @return mosaicRule  - The mosaic rule of the service.
	 */
	public MosaicRule getMosaicRule() {
		return imageServiceParameters.getMosaicRule();
	}

	/** 
	 * Gets The options used to fetch the image.
	 * 
	 * @return options  - The image service parameters of this layer.
	 */
	public ImageServiceParameters getOptions() {
		return imageServiceParameters;
	}

	/** 
	 * Gets The pixel size in X direction.
	 * 
	 * @return pixelSizeX  - The pixel size in X direction.
	 */
	public double getPixelSizeX() {
		return serviceInfo != null? serviceInfo.getPixelSizeX() : 0;
	}

	/** 
	 * Gets The pixel size in Y direction.
	 * 
	 * @return pixelSizeY  - The pixel size in Y direction.
	 */
	public double getPixelSizeY() {
		return serviceInfo != null? serviceInfo.getPixelSizeY() : 0;
	}
	
	/** 
	 * Gets The pixel type, describing the data type of each pixel.
	 * 
	 * @return pixelType  - The pixel type, describing the data type of each pixel.
	 */
	public ImageServiceParameters.PIXEL_TYPE getPixelType() {
		return serviceInfo != null? serviceInfo.getPixelType() : null;
	}

	/** 
	 * Gets The rendering rule.
	 * 
	 * @return renderingRule  - The rendering rule of the service.
	 */
	public RasterFunction getRenderingRule() {
		return imageServiceParameters.getRenderingRule();
	}

	/**
	 * Returns the time extent of the layer this layer supports the time aware
	 * 
	 * @return time extent of the layer
	 */
	@Override
	public TimeExtent getTimeExtent() {
		// isTimeAware guarantees that serviceInfo and its time info are non-null here. This
		// returns the service's own extent, not the interval set with setTimeInterval.
		if(isTimeAware()){
			return serviceInfo.getTimeInfo().getTimeExtent();
		}
		return null;
	}

	/**
	 * Returns the time info of the layer this layer supports the time aware
	 * 
	 * @return time info of the layer
	 */
	@Override
	public TimeInfo getTimeInfo() {
		return serviceInfo != null ? serviceInfo.getTimeInfo() : null;
	}

	/**
	 * Gets the time duration of the layer
	 * 
	 * @return time duration of the layer
	 */
	@Override
	public TimeExtent getTimeInterval() {
		return timeExtent;
	}

	/*
	 * initialize the ArcGISImageServiceLayer by retrieving values for
	 * ImageServiceInfo.
	 * 
	 * @see com.esri.android.map.Layer#initLayer()
	 */	
	@Override
	protected void initLayer() {
		// The native handle is created only once. A later call reuses it.
		if (nativeHandle == 0)
			nativeHandle = create();

		if (nativeHandle == 0) {
			// Status -1000 is used when the native layer could not be created.
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS", "initialize fail : " + OnStatusChangedListener.STATUS.fromInt(-1000));
		} else {
			Exception exc = null;
			try {
				ServiceMetadataTask servicetask = new ServiceMetadataTask(getUrl(),credentials);
								
				// This is a blocking service call. It runs on the service executor when the layer
				// was built with initAsync true.
				serviceInfo = (ImageServiceInfo) loadServiceInfo(servicetask);
				if(serviceInfo==null)
				{
					throw new Exception("layer initialization failed due to invalid URL or credential");
				}
				// Only an unset or empty name is replaced by the service description.
				if(getName()==null||getName().length()<1)//show imageservice name instead of link title
				{
					this.setName(serviceInfo.getDescription());
				}
				SpatialReference spatialReference = null;
				Envelope mapLcsEnvelope = null;
				MapGeometry mg=serviceInfo.getExtent();
				// Without an extent in the service info, the full extent and the default spatial
				// reference are both set to null.
				if(mg != null){
					spatialReference = mg.getSpatialReference();
					mapLcsEnvelope = (Envelope)mg.getGeometry();
				}
				this.initializeMinMaxScale(serviceInfo.getMinScale(),serviceInfo.getMaxScale());
				this.setFullExtent(mapLcsEnvelope);
				this.setDefaultSpatialReference(spatialReference);
				// An initial extent set before initialization is read as WGS84 (wkid 4326) and
				// projected into the service's spatial reference. Without one, the service's own
				// initial extent is used.
				if (getInitialExtent() == null) {
					setInitialExtent(serviceInfo.getInitialExtent());
				} else {
					setInitialExtent((Envelope) GeometryEngine.project(getInitialExtent(), SpatialReference.create(SpatialReference.WKID_WGS84),
							getDefaultSpatialReference()));
				}
				// Reached only when every step above succeeded.
				super.initLayer();				
			} catch (Exception e) {
				Log.e("ArcGIS", "url ="+getUrl(), e);
				exc = e;
				// Security failures keep their own status code, so callers can tell credential
				// errors from other errors. Every other failure, including a null service info, is
				// reported as status -1002.
				if(exc instanceof EsriSecurityException)
				{
					EsriSecurityException secExc=(EsriSecurityException)exc;
					changeStatus(OnStatusChangedListener.STATUS.fromInt(secExc.getCode()));
				}
				else
				    changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
			}
		}
	}

	/**
	 * Returns if the layer is time aware or not
	 * 
	 * @return true if the layer is having time info or false instead
	 */
	@Override
	public boolean isTimeAware() {
		return serviceInfo != null && serviceInfo.getTimeInfo() != null;
	}

	/**
	 * Sets The bands to render using the raster functions.
	 * 
	 * @param bandIds  - The band ids of the service.
	 */	
	public void setBandIds(int[] bandIds) {
		this.imageServiceParameters.setBandIds(bandIds);
	}

	/**
	 * Sets The compression quality of the image.
	 * 
	 * @param compressionQuality  - The quality of the compression of the image.
	 */	
	public void setCompressionQuality(int compressionQuality) {
		this.imageServiceParameters.setCompressionQuality(compressionQuality);
	}

	/**
	 * Sets The image format of the images to be retrieved from the service.
	 * 
	 * @param imageFormat  - The image format of the service.
	 */
	public void setImageFormat(ImageServiceParameters.IMAGE_FORMAT imageFormat) {
		this.imageServiceParameters.setFormat(imageFormat);
	}

	/**
	 * Sets The interpolation method for resampling the pixels.
	 * 
	 * @param interpolation  - The interpolation of the service.
	 */	
	public void setInterpolation(ImageServiceParameters.RSP interpolation) {
		this.imageServiceParameters.setInterpolation(interpolation);
	}

	/**
	 * Sets The layer definition filter that is used to filter the features
	 * displayed.
	 * <p>
	 * 
	 * @param filterClause - A JSON layer definition whose definition
	 *            expression is used to filter the image.
	 */	
	public void setLayerDefinitionOverride(String filterClause) {
		// Extract definition if any
		definitionExpression = null;
		// The expression is cleared before parsing, so a null clause leaves no expression. On a
		// parse failure the raw clause stays stored, the expression stays null, and the error is
		// rethrown unchecked.
		this.layerDefinitionOverride = filterClause;
		if (filterClause != null) {
			JsonParser parser = null;
			try {
				parser = GeometryJsonUtils.createParser(filterClause);
				// This local variable shadows the serviceInfo field. Only the definition
				// expression is kept from the parsed JSON.
				LayerServiceInfo serviceInfo = LayerServiceInfo.fromJson(parser);
				definitionExpression = serviceInfo != null?serviceInfo.getDefinitionExpression():null;						
			}catch (Exception e) {
				throw new RuntimeException(e);
			}
			finally{
				if (parser != null)
					try {
						parser.close();
					} catch (IOException ignored) {
				}				
			}
		}		
	}

	/**
	 * Sets the mosaic rule.
	 * 
	 * @param mosaicRule  - The mosaic rule of the service.
	 */	
	public void setMosaicRule(MosaicRule mosaicRule) {
		this.imageServiceParameters.setMosaicRule(mosaicRule);
	}

	/**
	 * Sets the rendering rule.
	 * 
	 * @param renderingRule  - The rendering rule of the service.
	 */	
	public void setRenderingRule(RasterFunction renderingRule) {
		this.imageServiceParameters.setRenderingRule(renderingRule);
	}

	/**
	 * Sets the time duration of the layer time aware
	 * 
	 * @param timeInterval is the time duration
	 */
	@Override
	public void setTimeInterval(TimeExtent timeInterval) {
		this.timeExtent=timeInterval;
		// The refresh makes the next image request carry the new interval.
		refresh();
	}

	/**
	 * Instantiates a new ArcGIS image service layer.
	 * 
	 * @param url the url
	 * @param imageServiceParameters the image service parameters
	 * @param credentials the credentials
	 */
	public ArcGISImageServiceLayer(String url, ImageServiceParameters imageServiceParameters, UserCredentials credentials) {
		this(url, imageServiceParameters, credentials, true);
	}
	
	/**
	 * Instantiates a new ArcGIS image service layer.
	 * 
	 * @param url the url
	 * @param options the options
	 * @param credentials the credentials
	 * @param initAsync the init async
	 */
	public ArcGISImageServiceLayer(String url, ImageServiceParameters options, UserCredentials credentials,
			boolean initAsync) {
		super(url);
		imageServiceParameters = new ImageServiceParameters(options);
		this.credentials = credentials;
		// With initAsync false, the constructor does not initialize the layer.
		if (initAsync) {
			try {
				// If the executor rejects the task, the exception is swallowed and initLayer never
				// runs.
				getServiceExecutor().submit(new Runnable() {

					@Override
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException rejx) {
			}
		}
	}
}

package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.DynamicLayerInfo;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeOptions;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * Request parameters for the map export operation. Parameters keep their insertion order. Defaults
 * send png with transparent=true, and the json flag switches f between image and json.
 */
public class ExportMapParams extends ExportRequestParams{

	private static final long serialVersionUID = 1L;
	
	int width = -1;
	int height = -1;
	String format = "png";
	boolean  transparent = true;
	boolean json = false;
	String layers = null;
	Map<Integer, String> layerDefs = null;
	SpatialReference imageSpatialReference;
	float dpi = 0.0f;
	private List<DynamicLayerInfo> dynamicLayers;
	/** 
	* Represents a JSON object that specifies map layers to be drawn and their time options. 
	*/ 
	private Map<Integer, TimeOptions> layerTimeOptions;
	/** 
	* Time extent of the exported map. 
	*/
	private TimeExtent timeExtent;
	private String gdbVersion = null;
	Envelope extent;
	SpatialReference bboxSpatialReference;

	@Override
	public Map generateRequestParams() {
		return buildRequestParams();
	}
	public int getHeight() {
		return height;
	}
	public String getFormat() {
		return format;
	}
	public boolean isTransparent() {
		return transparent;
	}

	public SpatialReference getImageSpatialReference() {
		return imageSpatialReference;
	}

	public boolean isJson() {
		return json;
	}
	public String getLayers() {
		return layers;
	}

	public Map<Integer, String> getLayerDefs() {
		return layerDefs;
	}
	
	public List<DynamicLayerInfo> getDynamicLayers() {
		return dynamicLayers;
	}
	
	public Map<Integer, TimeOptions> getLayerTimeOptions() {
		return layerTimeOptions;
	}
	
	public TimeExtent getTimeExtent() {
		return timeExtent;
	}
	
	public String getGdbVersion() {
		return gdbVersion;
	}
	
	public HashMap<String, String> buildRequestParams(){
		
		// LinkedHashMap keeps parameters in the order they are added, even though the declared
		// type is HashMap.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
	    params.put("f", (json) ? "json" : "image");

	    if (extent != null) {
		      String bbox = String.valueOf(extent.getXMin()) + ','
		          + String.valueOf(extent.getYMin()) + ','
		          + String.valueOf(extent.getXMax()) + ','
		          + String.valueOf(extent.getYMax());
		      params.put("bbox", bbox);

				// bboxSR goes with bbox: as WKT JSON when WKT is supported and enabled, and
				// otherwise as the numeric ID.
				if (isWktSupported() && isWktEnabled()) {
					params.put("bboxSR", toWktJson(bboxSpatialReference));
				} else if (bboxSpatialReference != null) {
					params.put("bboxSR", Integer.toString(bboxSpatialReference.getID()));
				}
	      }

	        if (width > 0 && height > 0)
	        	params.put("size", width + "," + height);
	        if (format != null)
	        	params.put("format", format);
	        // transparent is always sent, as the text true or false.
	        params.put("transparent", transparent ? "true" : "false");
	        // dpi is truncated, not rounded, so 96.7 is sent as "96". A value of 0 or less leaves
	        // it out.
	        if (dpi > 0)
	        	params.put("dpi", Integer.toString((int) dpi));

	        if (imageSpatialReference != null) {
	    			if (isWktSupported() && isWktEnabled()) {
	    				params.put("imageSR", toWktJson(imageSpatialReference));
	    			} else {
	    				params.put("imageSR", Integer.toString(imageSpatialReference.getID()));
	    			}
	    		}
	    		
	        // Entries become id:expression pairs joined with semicolons. For example, {0: "POP >
	        // 10", 2: "A = 1"} gives "0:POP > 10;2:A = 1", in the map's iteration order.
	        if (layerDefs != null && !layerDefs.isEmpty()) {
		          StringBuilder sbl = new StringBuilder();
		          boolean first = true;
		          for (Map.Entry<Integer, String> layer : layerDefs.entrySet()) {
		            if (first)
		              first = false;
		            else
		              sbl.append(';');

		            sbl.append(layer.getKey());
		            sbl.append(':');
		            sbl.append(layer.getValue());
		          }
		          params.put("layerDefs", sbl.toString());
		        }
	        
	        // Each layer's toJson output is written raw into a JSON array, so it must already be
	        // valid JSON. If an exception is caught, its stack trace is printed and whatever the
	        // writer holds is still sent.
	        if (dynamicLayers != null && !dynamicLayers.isEmpty()) {
		          StringWriter writer = new StringWriter();

		          try {
		            JsonGenerator jsonGenerator = GeometryJsonUtils.createGenerator(writer);
		            jsonGenerator.writeStartArray();
		            for (DynamicLayerInfo layerInfo : dynamicLayers) {
		            	jsonGenerator.writeRawValue(layerInfo.toJson());
		            }
		            jsonGenerator.writeEndArray();
		            jsonGenerator.close();
		          } catch (IOException e) {
		            // writing to a string, should not happen
		            e.printStackTrace();
		          }
		          catch (Exception e) {
			            e.printStackTrace();
			      }
		          
		          params.put("dynamicLayers", writer.toString());
	        }
	        
	        // This builds an object keyed by layer id, such as {"3": options}. As with
	        // dynamicLayers, the values are written raw.
	        if (layerTimeOptions != null && !layerTimeOptions.isEmpty()) {
		          StringWriter writer = new StringWriter();

		          try {
		            JsonGenerator jsonGenerator = GeometryJsonUtils.createGenerator(writer);
		            jsonGenerator.writeStartObject();
		            for (Integer layerId : layerTimeOptions.keySet()) {
		            	jsonGenerator.writeFieldName(layerId.toString());
		            	jsonGenerator.writeRawValue(layerTimeOptions.get(layerId).toJson());
		            }
		            jsonGenerator.writeEndObject();
		            jsonGenerator.close();
		          } catch (IOException e) {
		            // writing to a string, should not happen
		            e.printStackTrace();
		          }
		          catch (Exception e) {
			            e.printStackTrace();
			      }
		          
		          params.put("layerTimeOptions", writer.toString());
	        }
	        
	        if (timeExtent != null) {
	        	params.put("time", timeExtent.toString());
	        }
	        
	      // The stored value is sent after "hide:", so the listed layers are hidden rather than
	      // shown. A blank value is skipped here, but setLayers already turns blank text into
	      // "-1".
	      String mLayers = layers;
	        if (mLayers != null && mLayers.trim().length() > 0)
				params.put("layers", "hide:" + layers);
	        // An empty gdbVersion is left out, just like null.
	        if (gdbVersion != null && gdbVersion.length() > 0)
	        	params.put("gdbVersion", gdbVersion);

	    return params;
	}

	/**
	 * The spatial reference given here becomes the bbox reference, not imageSpatialReference,
	 * which stays unset.
	 */
	public ExportMapParams(Envelope extent, SpatialReference sr, int width,
			int height) {
          this(extent, sr, width, height, null);
	}
		
	public ExportMapParams(Envelope extent, SpatialReference sr, int width,
			int height, List<DynamicLayerInfo> dynamicLayers) {
		this.extent = extent;
		this.width = width;
		this.height = height;
		this.bboxSpatialReference = sr;
		this.dynamicLayers = dynamicLayers;
	}

	public Envelope getExtent() {
		return this.extent;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Sets the extent of the exported image.
	 * 
	 * @param extent
	 */
	public void setExtent(Envelope extent) {
		this.extent = extent;
	}

	/**
	 * Sets the height of the image, in pixels.
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Sets the geodatabase version identifier.
	 * 
	 * @param gdbVersion
	 */
	public void setGdbVersion(String gdbVersion) {
		this.gdbVersion = gdbVersion;
	}
	
	/**
	 * Sets the width of the image, in pixels.
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Sets if the response should be JSON instead of an image. Set to true for JSON format. Default is false.
	 * 
	 * @param json
	 */
	public void setJson(boolean json) {
		this.json = json;
	}

	/**
	 * Sets the format of the exported image. The default format is png.
	 * 
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	
	/** Sets the layers to hide in the exported image, as a comma delimited
	 * list of layer ids. The request sends them prefixed with hide:.
	 * A blank value is stored as -1.
	 */
	public void setLayers(String layers) {
			// Null is kept, which leaves the layers field out. Blank text becomes "-1" and is sent
			// as hide:-1.
			if (layers != null && layers.trim().length() < 1)
				this.layers = "-1";
			else
				this.layers = layers;
	}
	
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
	
	public void setLayerDefs(Map<Integer, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	/***
	 * Sets the spatial reference of the output image.
	 * @param sr spatial reference of the output image
	 */
	public void setImageSpatialReference(SpatialReference sr) {
		this.imageSpatialReference = sr;
	}

	/**
	 * Sets the device resolution (dpi) of the output image. It is only sent
	 * when greater than 0.
	 * 
	 * @param dpi
	 */
	public void setDpi(float dpi) {
		this.dpi = dpi;
	}

	/**
	 * Sets the dynamic layers to draw in the exported map.
	 * 
	 * @param dynamicLayers
	 */
	public void setDynamicLayers(List<DynamicLayerInfo> dynamicLayers) {
		this.dynamicLayers = dynamicLayers;
	}

	/**
	 * Sets time options for individual layers of a map service.
	 * 
	 * @param layerTimeOptions
	 */
	public void setLayerTimeOptions(Map<Integer, TimeOptions> layerTimeOptions) {
		this.layerTimeOptions = layerTimeOptions;
	}
	
	/** 
	* Sets the time extent used to filter the image result from the Map Service. 
	*/ 
	public void setTimeExtent(TimeExtent timeExtent) {
		this.timeExtent = timeExtent;
	}
	
	@Override
	public boolean validate() {
		return false;
	}

}

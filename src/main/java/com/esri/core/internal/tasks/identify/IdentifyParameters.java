/*
 * Holds the settings of an identify request and turns them into the ordered parameter map sent to
 * the map service. The no-argument constructor sets defaults that the full constructor keeps, and
 * setters change fields in place. validate rejects a missing geometry or extent and non-positive
 * image sizes. generateRequestParams serializes the geometry and extent in the given spatial
 * reference and adds the layer, tolerance, image and return options.
 */
package com.esri.core.internal.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

/**
 * The input parameters for the IdentifyTask.
 */

public class IdentifyParameters extends ActionInput {
	private static final long serialVersionUID = 1L;

	/**
	 * Read by generateRequestParams: 0, 1 and 2 map to "all", "visible" and "top", and any other
	 * value falls back to "all".
	 */
	public static final int ALL_LAYERS = 0;
	public static final int VISIBLE_LAYERS = 1;
	public static final int TOP_LAYERS = 2;
	private static final String MAP_EXTENT_KEY = "mapExtent";
	private static final String SR_KEY = "sr";
	private static final String GEOMETRY_KEY = "geometry";
	private static final String GEOMETRY_TYPE_KEY = "geometryType";
	private static final String RETURN_GEOMETRY_KEY = "returnGeometry";
	private static final String TOLERANCE_KEY = "tolerance";
	private static final String RETURN_Z_KEY = "returnZ";
	private static final String RETURN_M_KEY = "returnM";
	private static final String LAYER_DEFS_KEY = "layerDefs";
	
	/**
	 * Always "json"; there is no setter, so every request asks for JSON.
	 */
	String format = "json";
	int layerOption;
	int width;
	int height;
	int dpi;
	int tolerance;
	Geometry geometry;
	Envelope mapExtent;
	int[] layerIds;
	boolean returnGeometry;
	double maxAllowableOffset;
	boolean returnZ;
	boolean returnM;
	SpatialReference spatialReference;
	/**
	 * Sent as one JSON object of string fields, only when non-null and non-empty.
	 */
	HashMap<String,String> layerDefs;
	String gdbVersion;
	
	public IdentifyParameters() {
		layerOption = ALL_LAYERS;
		width = 0;
		height = 0;
		dpi = 0;
		// Defaults to 5 and is sent as an integer string.
		tolerance = 5;
		returnGeometry = true;
		maxAllowableOffset = 0;	
		returnZ = false;	
		returnM = false;
		layerDefs = new HashMap<String, String>();
	}
	
	/**
	 * Create an IdentifyParameters object.
	 * @param geometry the geometry to identify with
	 * @param mapExtent the extent of the map
	 * @param spatialReference the spatial reference of the geometry and the extent
	 * @param layerIds the ids of the layers to identify
	 * @param width the width of the map image
	 * @param height the height of the map image
	 * @param dpi the resolution of the map image
	 */

	public IdentifyParameters(Geometry geometry, Envelope mapExtent, SpatialReference spatialReference, int[] layerIds, int width, int height, int dpi) {
		// Defaults from the no-argument constructor apply first, so tolerance, returnGeometry and
		// the empty layerDefs map are set before the given values are stored.
		this();
		this.geometry = geometry;
		this.mapExtent = mapExtent;
		this.layerIds = layerIds;
		this.width = width;
		this.height = height;
		this.dpi = dpi;
		this.spatialReference = spatialReference;
	}
	
	public Geometry getGeometry() {
		return geometry;
	}
	
	public Envelope getMapExtent() {
		return mapExtent;
	}
	
	public int[] getLayerIds() {
		return layerIds;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getDpi() {
		return dpi;
	}
	
	public int getLayerOption() {
		return layerOption;
	}
	
	public int getTolerance() {
		return tolerance;
	}
	
	public boolean getReturnGeometry() {
		return returnGeometry;
	}
	
	/**
	 * Returns the stored map itself, so entries put into it reach the next generateRequestParams
	 * call.
	 */
	public HashMap<String, String> getLayerDefs() {
		return layerDefs;
	}
	
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
	
	public double getMaxAllowableOffset() {
		return maxAllowableOffset;
	}
	
	public boolean getReturnZ() {
		return returnZ;
	}
	
	public boolean getReturnM() {
		return returnM;
	}	
	
	public String getGdbVersion() {
		return gdbVersion;
	}
	
	@Override
	public Map<String, String> generateRequestParams() {
		// LinkedHashMap keeps parameters in insertion order, starting with "f".
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", format);
		
		String layers;

		switch(getLayerOption()) {
		case IdentifyParameters.ALL_LAYERS:
			layers = "all";
			break;
		case IdentifyParameters.VISIBLE_LAYERS:
			layers = "visible";
			break;

		case IdentifyParameters.TOP_LAYERS:
			layers = "top";
			break;

		default:
			layers = "all";

		}

		int[] layerIds = this.getLayerIds();
		if(layerIds != null && layerIds.length > 0) {
			// Example: ids {1, 2, 3} with VISIBLE_LAYERS give "[1, 2, 3]", then "[1,2,3]", then
			// "1,2,3", so layers becomes "visible:1,2,3"; a null or empty array leaves just
			// "visible".
			String layersString = Arrays.toString(layerIds).replaceAll(" ", "");
			layersString = layersString.substring(1, layersString.length() - 1);
			layers = String.format("%1$s:%2$s", layers, layersString);
		}
		params.put("layers", layers);
		// Dereferences geometry, so it must be set; IdentifyTask's constructor runs validate
		// before any request is built.
		params.put(GEOMETRY_TYPE_KEY, GeometryJsonUtils.geometryTypeName(this.geometry.getType()));		
		// Serialization failures are reported as an EsriServiceException rather than sending a request
		// without "geometry" or "mapExtent".
		try {
			// Geometry and extent are both written with the same spatial reference.
			String geomValue = GeometryEngine.geometryToJson(this.spatialReference, this.geometry);
			params.put(GEOMETRY_KEY, geomValue);

			String mapExtentValue = GeometryEngine.geometryToJson(this.spatialReference, getMapExtent());
			params.put(MAP_EXTENT_KEY, mapExtentValue);
		} catch (Exception e) {
			throw new EsriServiceException("Unable to convert the geometry or extent to JSON: " + e.getMessage());
		}

		if(spatialReference != null) {
			// "sr" is added only for a positive id; a null reference or an id of 0 or less leaves
			// it out.
			int wkid = spatialReference.getID();
			if (wkid > 0)
            	params.put(SR_KEY, Integer.toString(spatialReference.getID()));
		}

		params.put(TOLERANCE_KEY, Integer.toString(getTolerance()));
		// Example: width 800, height 600 and dpi 96 give "800,600,96".
		params.put("imageDisplay", String.format("%1$d,%2$d,%3$d", getWidth(), getHeight(), getDpi()));

		if(layerDefs != null && layerDefs.size() > 0) {
			StringWriter writer = new StringWriter();
			try {
				// Keys are written in HashMap iteration order, e.g. {"0":"POP > 1000"}; closing
				// the generator flushes the text into writer before it is read.
				JsonGenerator gen =  GeometryJsonUtils.createGenerator(writer);

				gen.writeStartObject();
				for(String key: layerDefs.keySet()) {
					gen.writeStringField(key, layerDefs.get(key));
				}
				gen.writeEndObject();
				gen.close();

				params.put(LAYER_DEFS_KEY, writer.toString());
			} catch (JsonGenerationException e) {
				// On a generation error the stack trace is printed and "layerDefs" is left out;
				// the rest of the map is still returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		params.put(RETURN_GEOMETRY_KEY, Boolean.toString(this.getReturnGeometry()));

		// The default 0, and any negative value, omit the parameter.
		if(maxAllowableOffset > 0) {
			params.put("maxAllowableOffset", Double.toString(maxAllowableOffset));
		}
		

		// Putting returnGeometry again only replaces the value; a LinkedHashMap keeps the key
		// where it was first inserted.
		params.put(RETURN_GEOMETRY_KEY, Boolean.toString(returnGeometry));
		params.put(RETURN_Z_KEY, Boolean.toString(returnZ));
		params.put(RETURN_M_KEY, Boolean.toString(returnM));		


		// Null or empty versions are not sent.
		if (gdbVersion != null && gdbVersion.length() > 0) {
			params.put("gdbVersion", this.gdbVersion);
		}		

	
		return params;
	}

	@Override
	public boolean validate() {
		// Each problem throws an EsriServiceException, so a call that returns always returns true.
		if(this.getGeometry() == null) {
			throw new EsriServiceException("A geometry must be provided to the identify task.");
		}

		if(this.getMapExtent() == null) {
			throw new EsriServiceException("An extent must be provided to the identify task.");
		}

		// All three must be at least 1; any one at 0 or below fails.
		if(getHeight() <= 0 || getWidth() <= 0 || getDpi() <= 0) {
			throw new EsriServiceException("Height, width and Dot-per-inch (DPI) values must be greater than 0.");
		}

		return true;
	}

	/**
	 * A null map is allowed; generateRequestParams then omits layerDefs.
	 */
	public void setLayerDefs(HashMap<String, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public void setReturnZ(boolean returnZ) {
		this.returnZ = returnZ;
	}

	public void setReturnM(boolean returnM) {
		this.returnM = returnM;
	}	
	
	public void setLayerOption(int layerOption) {
		this.layerOption = layerOption;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}

	/**
	 * The array is stored without copying, so later changes to it show up in the layers parameter.
	 */
	public void setLayerIds(int[] layerIds) {
		this.layerIds = layerIds;
	}

	public void setMaxAllowableOffset(double maxAllowableOffset) {
		this.maxAllowableOffset = maxAllowableOffset;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}
	
	public void setGdbVersion(String gdbVersion) {
		this.gdbVersion = gdbVersion;
	}
	
}

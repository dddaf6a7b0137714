package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The GPMapImage class contains information representing map image.
 * <p>MapImage fields are defined in the following order:</p>
 * <ul>
 * <li>Href: The map image URL.</li>
 * <li>Extent: Extent of image returned.</li>
 * <li>Width: Width of the map image.</li>
 * <li>Height: Height of the map image.</li>
 * <li>Scale: Image scale.</li>
 * </ul>
 */
public class GPMapImage {
	
	/**
	 * The map image URL.
	 */
	private URL href;

	/**
	 * Extent of image returned.
	 */
	private Envelope extent;

	/**
	 * Width of the image.
	 */
	private int width;

	/**
	 * Height of the image.
	 */
	private int height;

	/**
	 * Scale ratio.
	 */
	private double scale;
	
	/**
	 * The spatial reference of the data objects in this image.
	 */
	private SpatialReference spatialRef;

	/**
	 * Returns true if the queried object is equal to this GPMapImage.
	 * 
	 * @param obj
	 * 
	 * @return True if the specified object is the same as this GPMapImage,
	 *         otherwise false.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality uses extent, height, href, scale and width, the same fields that hashCode uses;
		// spatialRef plays no part.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (GPMapImage.class != obj.getClass())
			return false;
			GPMapImage other = (GPMapImage) obj;
		if (extent == null) {
			if (other.extent != null)
				return false;
		} else if (!extent.equals(other.extent))
			return false;
		if (height != other.height)
			return false;
		if (href == null) {
			if (other.href != null)
				return false;
		} else if (!href.equals(other.href))
			return false;
		// Bit-pattern comparison makes NaN equal NaN and 0.0 differ from -0.0, which matches
		// hashCode.
		if (Double.doubleToLongBits(scale) != Double
				.doubleToLongBits(other.scale))
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	/**
	 * Expects the parser on this object's START_OBJECT and reads until the matching END_OBJECT.
	 * Fields may come in any order. A field that is absent keeps its previous value.
	 */
	public void fromJson(JsonParser jsonParser) throws MalformedURLException, JsonParseException, IOException {
		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			throw new EsriServiceException("Unable to parse the Response for this GPMapImage.");
		}
		
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String curName = jsonParser.getCurrentName();
			// Moves from the field name to its value, so the reads below see the value token.
			jsonParser.nextToken();

			if ("href".equals(curName)) {
				// A malformed href throws MalformedURLException out of this method.
				href = new URL(jsonParser.getText());
			} else if ("width".equals(curName)) {
				width = jsonParser.getIntValue();
			} else if ("height".equals(curName)) {
				height = jsonParser.getIntValue();
			} else if ("extent".equals(curName)) {
				// The extent JSON must describe an envelope; any other geometry type makes the
				// cast below throw ClassCastException.
				MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(jsonParser);
				extent = (Envelope) (mapGeometry.getGeometry());
				// The spatial reference comes from the same extent JSON, so it is only set when an
				// extent is present.
				spatialRef = mapGeometry.getSpatialReference();
			} else if ("scale".equals(curName)) {
				// Parsed from the token text, so both a JSON number and a numeric string work;
				// other text throws NumberFormatException.
				scale = Double.parseDouble(jsonParser.getText());
			} else {
				// Skips a nested object or array whole, so its inner fields are not read as fields
				// of this object.
				jsonParser.skipChildren();
			}
		}
	}

	/**
	 * Gets the extent of image returned.
	 * 
	 * @return The extent of image returned.
	 */
    public Envelope getExtent() {
		return this.extent;
	}

	/**
	 * Gets the image height.
	 * 
	 * @return The image height.
	 */
    public int getHeight() {
		return this.height;
	}

	/**
	 * Gets the map image URL.
	 * 
	 * @return The map image URL.
	 */
    public URL getHref() {
		return this.href;
	}

	/**
	 * Gets the image scale ratio.
	 * 
	 * @return The image scale ratio.
	 */
    public double getScale() {
		return this.scale;
	}
    
    /**
    * Get spatial reference info
    * @return The spatial reference of data in this image.
    */
    public SpatialReference getSpatialReference() {
        return this.spatialRef;
    }
    
	/**
	 * Gets the image width.
	 * 
	 * @return The image width.
	 */
    public int getWidth() {
		return this.width;
	}

	/**
	 * Returns a hash code value for this GPMapImage.
	 * 
	 * @return A hash code value for this GPMapImage.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((extent == null) ? 0 : extent.hashCode());
		result = prime * result + height;
		result = prime * result + ((href == null) ? 0 : href.hashCode());
		long temp;
		temp = Double.doubleToLongBits(scale);
		// Folds the 64-bit pattern into an int, the same way Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + width;
		return result;
	}

	/**
	 * Sets extent of the image returned.
	 * 
	 * @param extent
	 *            An extent of the image returned.
	 */
    public void setExtent(Envelope extent) {
		this.extent = extent;
	}

	/**
	 * Sets the image height.
	 * 
	 * @param height
	 *            The image height.
	 */
    public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Sets the map image URL.
	 * 
	 * @param href
	 *            The map image URL.
	 */
    public void setHref(URL href) {
		this.href = href;
	}

	/**
	 * Sets the image scale ratio.
	 * 
	 * @param scale
	 *            The image scale ratio.
	 */
    public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Sets the image width.
	 * 
	 * @param width
	 *            The image width.
	 */
    public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Only fields present in the node are assigned; the others keep their values.
	 */
	public void fromJson(JsonNode value) throws MalformedURLException {
		JsonNode child = value.get("href");
		if(child != null)
		{
			href = new URL(child.getTextValue());
		}
		child = value.get("width");
		if(child != null)
		{
			width = child.getIntValue();
		}
		child = value.get("height");
		if(child != null)
		{
			height = child.getIntValue();
		}
		child = value.get("extent");
		if(child != null)
		{
			try {
				JsonParser extentParser = child.traverse();
				extentParser.nextToken();
				MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(extentParser);
				extent = (Envelope) (mapGeometry.getGeometry());
				spatialRef = mapGeometry.getSpatialReference();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		child = value.get("scale");
		if(child != null)
		{
			scale = child.getDoubleValue();
		}
	}

}

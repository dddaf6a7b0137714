/*
 * Holds the description of an image service read from a JSON object, together with the URL it was
 * loaded from. The static parse method walks the object's fields once with a Jackson streaming
 * parser and writes each known key into a new instance's package-private fields; any other value
 * is skipped, and the getters only read those fields back. Mosaic method and operator names arrive
 * as text and are turned into integer ids by two private lookup methods, which give -1 when the
 * name is unknown. Pixel-size and scale fields start as NaN, so callers can tell a missing value
 * from zero.
 */
package com.esri.core.internal.value;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Field;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.TimeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class ImageServiceInfo implements Serializable {
	
  private static final long serialVersionUID = 1L;
	
  /**
   * Returns a constant 1, the same number as serialVersionUID.
   */
  public static long getClassVersion() {
	  return 1;
  }
	
  /**
   * Only the private lookup methods compare against these names, so they must match the JSON text.
   * Method names are compared ignoring case, operator names exactly.
   */
  private final static String 
	   MOSAIC_METHOD_NONE = "None",
	   MOSAIC_METHOD_CENTER = "Center",
	   MOSAIC_METHOD_NORTH_WEST = "NorthWest",
	   MOSAIC_METHOD_LOCK_RASTER = "LockRaster",
	   MOSAIC_METHOD_BY_ATTRIBUTE = "ByAttribute",
	   MOSAIC_METHOD_NADIR = "Nadir",
	   MOSAIC_METHOD_VIEWPOINT = "Viewpoint",
	   MOSAIC_METHOD_SEAMLINE = "Seamline",
	   MOSAIC_OPERATOR_BLEND = "Blend",
	   MOSAIC_OPERATOR_SUM = "Sum",
	   MOSAIC_OPERATOR_FIRST = "First",
	   MOSAIC_OPERATOR_LAST = "Last",
	   MOSAIC_OPERATOR_MAX = "Max",
	   MOSAIC_OPERATOR_MEAN = "Mean",
	   MOSAIC_OPERATOR_MIN = "Min"
	   ;
	
	/**
	 * NaN rather than 0 marks a pixel size or scale that the JSON didn't contain. Test it with
	 * Double.isNaN, because NaN == NaN is false.
	 */
	double pixelSizeX=Double.NaN;
	double pixelSizeY=Double.NaN;
	double minPixelSize=Double.NaN;
	double maxPixelSize=Double.NaN;
	double minScale=Double.NaN;
	double maxScale=Double.NaN;
	
	/**
	 * The fields below keep Java defaults (0 for numbers, null for objects) when their key is
	 * absent, so a missing bandCount reads as 0.
	 */
	double currentVersion;
	String serviceDescription;
	String name;
	String description;
	String copyrightText;
	MapGeometry extent;
	Envelope initialExtent;
	Envelope fullExtent;
	int bandCount;
	ImageServiceParameters.PIXEL_TYPE pixelType;
	String serviceDataType;
	
	/**
	 * Per-band statistics, filled from JSON number arrays by GeometryJsonUtils.readDoubleArray.
	 * Each stays null when its key is missing.
	 */
	double minValues[];
	double maxValues[];
	double meanValues[];
	double stdvValues[];
	

	/**
	 * This can be set twice, by its own key and by the fields array. Whichever appears later in
	 * the JSON wins.
	 */
	String objectIdField;
	Field fields[]; 
	
	TimeInfo timeInfo;
	
	/**
	 * -1 means the key was missing or its name wasn't recognized. Other values come only from
	 * toMosaicMethod and toMosaicOperator.
	 */
	int defaultMosaicMethodId = -1;
	String sortField;
	String sortValue;
	int mosaicOperatorId = -1;
	
	String url;
	
	
	/**
	 * Only the URL is set here; every other field keeps its default until parse fills it.
	 */
	public ImageServiceInfo(String url) {
		this.url = url;
	}
	
	/**
	  *	This property is applicable for image services.
	  *	This property returns the default mosaic method used for the service.
	  * @return integer value of {@link #MOSAIC_METHOD_NONE}, {@link #MOSAIC_METHOD_CENTER},
	  * {@link #MOSAIC_METHOD_NORTH_WEST}, {@link #MOSAIC_METHOD_LOCK_RASTER},
      * {@link #MOSAIC_METHOD_BY_ATTRIBUTE} {@link #MOSAIC_METHOD_NADIR},
      * {@link #MOSAIC_METHOD_VIEWPOINT} or {@link #MOSAIC_METHOD_SEAMLINE} 
	 */
	public int getDefaultMosaicMethod() {
		// Returns the id produced by toMosaicMethod. For example "Center" gives 2, and a missing
		// or unknown name gives -1.
		return defaultMosaicMethodId;
	}
	
	public String getSortField() {
		return sortField;
	}
	
	public String getSortValue() {
		return sortValue;
	}
	
	/**
	  * Returns the operation used for mosaic.
	  * Operation string value can be {@link #MOSAIC_OPERATOR_BLEND}, {@link #MOSAIC_OPERATOR_SUM}, 
	  * {@link #MOSAIC_OPERATOR_FIRST}, {@link #MOSAIC_OPERATOR_LAST}, {@link #MOSAIC_OPERATOR_MAX}, 
	  * {@link #MOSAIC_OPERATOR_MEAN} or {@link #MOSAIC_OPERATOR_MIN} 
	  * @return integer value of  {@link #MOSAIC_OPERATOR_BLEND}, {@link #MOSAIC_OPERATOR_SUM}, 
	  * {@link #MOSAIC_OPERATOR_FIRST}, {@link #MOSAIC_OPERATOR_LAST}, {@link #MOSAIC_OPERATOR_MAX}, 
	  * {@link #MOSAIC_OPERATOR_MEAN} or {@link #MOSAIC_OPERATOR_MIN}
	 */
	public int getMosaicOperator() {
		// Returns the id produced by toMosaicOperator. For example "Min" gives 6, and a missing or
		// unknown name gives -1.
		return mosaicOperatorId;
	}
	
	public void setInitialExtent(Envelope initialExtent) {
		this.initialExtent = initialExtent;
	}

	public double getCurrentVersion() {
		return currentVersion;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public MapGeometry getExtent() {
		return extent;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public double getPixelSizeX() {
		return pixelSizeX;
	}

	public double getPixelSizeY() {
		return pixelSizeY;
	}

	public int getBandCount() {
		return bandCount;
	}

	/**
	 * Returns the pixel type of this image service.
	 */
	public ImageServiceParameters.PIXEL_TYPE getPixelType() {
		return pixelType;
	}

	public double getMinPixelSize() {
		return minPixelSize;
	}

	public double getMaxPixelSize() {
		return maxPixelSize;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public String getServiceDataType() {
		return serviceDataType;
	}

	/**
	 * The array getters return the arrays this instance holds, so a caller's change to an element
	 * is seen by every later reader.
	 */
	public double[] getMinValues() {
		return minValues;
	}

	public double[] getMaxValues() {
		return maxValues;
	}

	public double[] getMeanValues() {
		return meanValues;
	}

	public double[] getStdvValues() {
		return stdvValues;
	}

	public String getObjectIdField() {
		return objectIdField;
	}

	public Field[] getFields() {
		return fields;
	}
	
	public String getUrl() {
		return url;
	}
	
	public double getMinScale() {
		return minScale;
	}
	
	public double getMaxScale() {
		return maxScale;
	}
	
	public TimeInfo getTimeInfo() {
		return timeInfo;
	}

	/**
	 * Expects the parser on the object's START_OBJECT and returns null when
	 * GeometryJsonUtils.isStartObject reports otherwise. Fields may come in any order, and a
	 * repeated key overwrites the earlier value. On return the parser sits on the object's
	 * END_OBJECT.
	 */
	public static ImageServiceInfo parse(JsonParser parser, String url) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;
		
		ImageServiceInfo imageServiceInfo = new ImageServiceInfo(url);
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			// Each pass reads a field name, then steps onto its value so the branches below can
			// read it with getText, getDoubleValue or getIntValue.
			String fieldName = parser.getCurrentName();
			parser.nextToken();

			if ("currentVersion".equals(fieldName)) {
				imageServiceInfo.currentVersion = parser.getDoubleValue();
			} else if ("serviceDescription".equals(fieldName)) {
				imageServiceInfo.serviceDescription = parser.getText();
			} else if ("name".equals(fieldName)) {
				imageServiceInfo.name = parser.getText();
			} else if ("description".equals(fieldName)) {
				imageServiceInfo.description = parser.getText();
			} else if ("copyrightText".equals(fieldName)) {
				imageServiceInfo.copyrightText = parser.getText();
			} 
			else if ("extent".equals(fieldName)) {
				// The extent keeps the whole MapGeometry returned, while initialExtent and
				// fullExtent below keep only its geometry as an Envelope.
				imageServiceInfo.extent = GeometryJsonUtils.readMapGeometry(parser);
			} 
			else if ("initialExtent".equals(fieldName)) {
				// The geometry inside must be an Envelope, or the cast throws ClassCastException.
				// A null result leaves initialExtent untouched.
				MapGeometry initialExtent = GeometryJsonUtils.readMapGeometry(parser);
				if (initialExtent != null)
					imageServiceInfo.setInitialExtent((Envelope) initialExtent.getGeometry());
			} 
			else if ("fullExtent".equals(fieldName)) {
				MapGeometry fullExtent = GeometryJsonUtils.readMapGeometry(parser);
				if (fullExtent != null)
					imageServiceInfo.setFullExtent((Envelope) fullExtent.getGeometry());
			} 
			else if ("pixelSizeX".equals(fieldName)) {
				imageServiceInfo.pixelSizeX = parser.getDoubleValue();
			} else if ("pixelSizeY".equals(fieldName)) {
				imageServiceInfo.pixelSizeY = parser.getDoubleValue();
			} else if ("bandCount".equals(fieldName)) {
				imageServiceInfo.bandCount = parser.getIntValue();
			} else if ("pixelType".equals(fieldName)) {
				// The text must equal a PIXEL_TYPE constant name exactly, including case;
				// otherwise Enum.valueOf throws IllegalArgumentException and the whole parse
				// fails.
				imageServiceInfo.pixelType = ImageServiceParameters.PIXEL_TYPE.valueOf(parser.getText());
			} else if ("minPixelSize".equals(fieldName)) {
				imageServiceInfo.minPixelSize = parser.getDoubleValue();
			} else if ("maxPixelSize".equals(fieldName)) {
				imageServiceInfo.maxPixelSize = parser.getDoubleValue();
			} else if ("serviceDataType".equals(fieldName)) {
				imageServiceInfo.serviceDataType = parser.getText();
			} else if ("objectIdField".equals(fieldName)) {
				imageServiceInfo.objectIdField = parser.getText();
			} else if ("fields".equals(fieldName)) {
			    List<Field> fields = new ArrayList<Field>();
			    // When the value isn't an array, the list stays empty, so fields becomes a
			    // zero-length array rather than null.
			    if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
	                while (parser.nextToken() != JsonToken.END_ARRAY) {
	                    Field field = Field.fromJson(parser);
	                    // A field whose type equals 80 supplies the object-id field name. It
	                    // overrides any value taken from an objectIdField key read earlier.
	                    if(80 == field.getFieldType())
	                        imageServiceInfo.objectIdField = field.getName();
	                    fields.add(field);
	                }
			    }
				
				imageServiceInfo.fields = fields.toArray(new Field[fields.size()]);
			} else if ("minValues".equals(fieldName)) {
			    imageServiceInfo.minValues = GeometryJsonUtils.readDoubleArray(parser);
			} else if ("maxValues".equals(fieldName)) {
			    imageServiceInfo.maxValues = GeometryJsonUtils.readDoubleArray(parser);
			} else if ("meanValues".equals(fieldName)) {
			    imageServiceInfo.meanValues = GeometryJsonUtils.readDoubleArray(parser);
			} else if ("stdvValues".equals(fieldName)) {
			    imageServiceInfo.stdvValues = GeometryJsonUtils.readDoubleArray(parser);
			} else if ("timeInfo".equals(fieldName)) {
				imageServiceInfo.timeInfo = TimeInfo.fromJson(parser);
			} else if("minScale".equals(fieldName)){
				imageServiceInfo.minScale = parser.getDoubleValue();
			} else if("maxScale".equals(fieldName)){
				imageServiceInfo.maxScale = parser.getDoubleValue();
			}
			else if ("defaultMosaicMethod".equals(fieldName)) {
				// Unknown text stores -1, the same value as when the key is absent.
				imageServiceInfo.defaultMosaicMethodId = toMosaicMethod(parser.getText());
			} else if("sortField".equals(fieldName)) {
				imageServiceInfo.sortField = parser.getText();
			}else if("sortValue".equals(fieldName)) {
				imageServiceInfo.sortValue = parser.getText();
			}else if("mosaicOperator".equals(fieldName)) {
				// For example "Sum" becomes 7. The ids don't follow the order of the constants, so
				// the mapping must be kept as written.
				imageServiceInfo.mosaicOperatorId = toMosaicOperator(parser.getText());
			}
			else {
				// skipChildren passes over the whole nested object or array of an unknown key, so
				// the next nextToken lands on the following field name. For a scalar value it does
				// nothing.
				parser.skipChildren();
			}
		}
		return imageServiceInfo;
	}

	public void setFullExtent(Envelope fullExtent) {
		this.fullExtent = fullExtent;
	}
	
	// Maps a mosaic method name (case-insensitive) to its numeric id, -1 if unknown.
	private static int toMosaicMethod(String v){
		// For example "northwest" gives 5 and "Viewpoint" gives 7. A null argument matches no
		// branch, so -1 stays.
		int id = -1;

		if(MOSAIC_METHOD_CENTER.equalsIgnoreCase(v))
			id = 2;
		else if(MOSAIC_METHOD_NORTH_WEST.equalsIgnoreCase(v))
			id = 5;
		else if(MOSAIC_METHOD_NONE.equalsIgnoreCase(v))
			id = 0;
		else if(MOSAIC_METHOD_LOCK_RASTER.equalsIgnoreCase(v))
			id = 3;
		else if(MOSAIC_METHOD_BY_ATTRIBUTE.equalsIgnoreCase(v))
			id = 1;
		else if(MOSAIC_METHOD_NADIR.equalsIgnoreCase(v))
			id = 4;
		else if(MOSAIC_METHOD_VIEWPOINT.equalsIgnoreCase(v))
			id = 7;
		else if(MOSAIC_METHOD_SEAMLINE.equalsIgnoreCase(v))
			id = 6;
		
		return id;
	}
	
	// Maps a mosaic operator name to its numeric id, -1 if unknown.
	private static int toMosaicOperator(String v){
		// Unlike toMosaicMethod, this uses equals, so case matters: "Blend" gives 1, but "blend"
		// and null both give -1.
		int id = -1;
		
		if(MOSAIC_OPERATOR_BLEND.equals(v))
			id = 1;
		else if(MOSAIC_OPERATOR_SUM.equals(v))
			id= 7;
		else if(MOSAIC_OPERATOR_FIRST.equals(v))
			id = 2;
		else if(MOSAIC_OPERATOR_LAST.equals(v))
			id = 3;
		else if(MOSAIC_OPERATOR_MAX.equals(v))
			id = 4;
		else if(MOSAIC_OPERATOR_MEAN.equals(v))
			id = 5;
		else if(MOSAIC_OPERATOR_MIN.equals(v))
			id = 6;

		return id;
	}	
}

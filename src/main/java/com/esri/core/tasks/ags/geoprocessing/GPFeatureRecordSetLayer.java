/*
 * Holds a feature set used as a geoprocessing parameter: a geometry type, a spatial reference, a
 * list of graphics, an optional map image and a transfer-limit flag. fromJson fills these fields
 * from a server response object. generateValueParams writes the geometry type, spatial reference
 * and graphics back out as a JSON string, and generateRequestParams adds the flag to the parent's
 * request parameters. equals and hashCode read the same five fields, so a new field must be added
 * to both.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Represents a GPFeatureRecordSetLayer object. 
 * 
 **/	
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GPFeatureRecordSetLayer extends GPParameter {

	/**
	 * The same key is used when reading in fromJson and when writing in generateRequestParams.
	 */
	private static final String EXCEEDED_TRANSFER_LIMIT = "exceededTransferLimit";
	private static final long serialVersionUID = 1L;

	/**
	 * The spatial reference.
	 */
	private SpatialReference spatialReference;
	/**
	 * The geometry type.
	 */
	private Geometry.Type geometryType;
	/**
	 * The graphics array.
	 */
	private ArrayList<Graphic> graphics = null;
	/**
	 * The map image.
	 */
	private GPMapImage mapImage = null;
	/**
	 * Is the limit of the data number to transfer exceeded?
	 */
	private boolean exceededTransferLimit;

	/**
	 * Constructs an empty GPFeatureRecordSetLayer with an empty name.
	 */
	public GPFeatureRecordSetLayer() {
		this("");
	}

	/**
	 * Constructs an empty GPFeatureRecordSetLayer with name.
	 * @param paramName The name.
	 */
	public GPFeatureRecordSetLayer(String paramName) {
		super();
		this.setParamName(paramName);
		// dataType belongs to GPParameter; both constructors reach this line, so every instance
		// reports this type.
		this.dataType = "GPFeatureRecordSetLayer";
	}

	/**
	 * Add a graphic to the GPFeatureRecordSetLayer.
	 * 
	 * @param graphic
	 *            A Graphic
	 */
	public void addGraphic(Graphic graphic) {
		// The list stays null until a graphic is added, set or parsed, and generateValueParams
		// leaves out the features key while it is null.
		if (this.graphics == null) {
			this.graphics = new ArrayList<Graphic>();
		}
		this.graphics.add(graphic);
	}

	
	/**
	 * Determines whether the specified object is equal to the current object.
	 * 
	 * @param o
	 *            The specified object to compare to this object.
	 * @return
     */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		Class<?> objectClass = o.getClass();
		// The class must match exactly rather than by instanceof, so from this side a subclass
		// instance never compares equal.
		if (!GPFeatureRecordSetLayer.class.equals(objectClass)) {
			return false;
		}
		GPFeatureRecordSetLayer other = (GPFeatureRecordSetLayer) o;
		// Only these five fields decide equality; the name and data type held by GPParameter take
		// no part.
		if (this.exceededTransferLimit != other.exceededTransferLimit) {
			return false;
		}
		// A null list and an empty list are not equal, because null matches only null.
		if (this.graphics == null ) {
			if (other.graphics != null) {
				return false;
			}
		} else if (!this.graphics.equals(other.graphics)) {
			return false;
		}
		if (this.geometryType == null) {
			if (other.geometryType != null) {
				return false;
			}
		} else if (!this.geometryType.equals(other.geometryType)) {
			return false;
		}
		if (this.mapImage == null) {
			if (other.mapImage != null) {
				return false;
			}
		} else if (!this.mapImage.equals(other.mapImage)) {
			return false;
		}
		if (this.spatialReference == null) {
			if (other.spatialReference != null) {
				return false;
			}
		} else if (!this.spatialReference.equals(other.spatialReference)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#fromJson(org.codehaus
	 * .jackson.JsonParser)
	 */
	@Override
	public void fromJson(JsonParser parser) throws MalformedURLException,
			IOException {
		// The parser must already be on the layer object's opening brace; each loop pass then
		// reads one field name, steps to its value and handles it.
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException(
					"Unable to parse the Response for this GPRecordSet.");
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			// Moves from the field name to its value, so every branch below starts on the value
			// token or the opening of an array or object.
			parser.nextToken();
			if ("features".equals(name)) {
				// A features array replaces any graphics added before rather than appending to
				// them.
				this.graphics = new ArrayList<Graphic>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					this.graphics.add(GeometryJsonUtils.readGraphic(parser));
				}
			} else if ("spatialReference".equals(name)) {
				this.spatialReference = SpatialReference.fromJson(parser);
			} else if ("geometryType".equals(name)) {
				this.geometryType = GeometryJsonUtils.geometryTypeFromName(parser.getText());
			} else if ("mapImage".equals(name)) {
				this.mapImage = new GPMapImage();
				this.mapImage.fromJson(parser);
			} else if (EXCEEDED_TRANSFER_LIMIT.equals(name)) {
				// The flag may come as a JSON boolean or as text; for text, Boolean.parseBoolean
				// gives true only for "true" in any letter case, so "1" yields false.
				if (parser.getCurrentToken() == JsonToken.VALUE_TRUE || parser.getCurrentToken() == JsonToken.VALUE_FALSE) {
					this.exceededTransferLimit = parser.getBooleanValue();
				} else {
					this.exceededTransferLimit = Boolean.parseBoolean(parser.getText());
				}
			} else {
				// Unknown fields are skipped whole, nested content included, so the next pass
				// lands on the next field name.
				parser.skipChildren();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#generateRequestParams()
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		// The cast needs the parent to return a HashMap, or a ClassCastException is thrown; the
		// flag is put on top of the parent's entries.
		HashMap<String, String> result = (HashMap<String, String>) super
				.generateRequestParams();
		result.put(EXCEEDED_TRANSFER_LIMIT, String
				.valueOf(this.exceededTransferLimit));
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#generateValueParams()
	 */
	@Override
	public String generateValueParams() {
		// Builds an object like {"geometryType": name, "spatialReference": {"wkid": id},
		// "features": [...]}; geometryType is always written, the other two only when set.
		StringWriter out = new StringWriter();
		JsonFactory factory = new MappingJsonFactory();
		JsonGenerator gen;
		try {
			gen = factory.createJsonGenerator(out);
			gen.writeStartObject();
			gen.writeFieldName("geometryType");
			gen.writeObject(GeometryJsonUtils.geometryTypeName(geometryType));
			if (this.spatialReference != null) {
				gen.writeFieldName("spatialReference");
				gen.writeStartObject();
				gen.writeFieldName("wkid");
				gen.writeNumber(spatialReference.getID());
				gen.writeEndObject();
			}
			if (graphics != null) {
				gen.writeFieldName("features");
				gen.writeStartArray();
				for (Graphic g : graphics) {
					// Each graphic is converted to JSON text with the layer's spatial reference
					// and inserted raw, so that text must already be one complete JSON value.
					gen.writeRawValue(GeometryJsonUtils.graphicToJson(g,
							this.spatialReference));
				}
				gen.writeEndArray();
			}
			gen.writeEndObject();
			// Closing the generator flushes what was written into the StringWriter before its
			// buffer is read below.
			gen.close();
		} catch (IOException e) {
		}

		return out.getBuffer().toString();
	}

	/**
	 * Get the geometry type.
	 * @return
     */
	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	/**
	 * Get the list of graphics.
	 * @return
     */
	public ArrayList<Graphic> getGraphics() {
		return graphics;
	}

	/**
	 * Get the map image.
	 * @return
     */
	public GPMapImage getMapImage() {
		return mapImage;
	}

	/**
	 * Get the spatial reference.
	 * @return
     */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * The hash code
	 * @return
     */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the codes Boolean.hashCode gives for true and false; the fields match
		// those in equals, so equal layers get equal hashes.
		result = prime * result + (this.exceededTransferLimit ? 1231 : 1237);
		result = prime * result + ((this.graphics == null) ? 0 : this.graphics.hashCode());
		result = prime * result + ((this.geometryType == null) ? 0 : this.geometryType.hashCode());;
		result = prime * result + ((this.mapImage == null) ? 0 : this.mapImage.hashCode());
		result = prime * result + ((this.spatialReference == null) ? 0 : this.spatialReference.hashCode());
		return result;
	}

	/**
	 * 
	 * @param geometryType
	 *            Geometry.Type
	 */
	public void setGeometryType(Geometry.Type geometryType) {
		this.geometryType = geometryType;
	}

	/**
	 * Graphics array to set
	 * 
	 * @param graphics
	 *            ArrayList<Graphic>
	 */
	public void setGraphics(ArrayList<Graphic> graphics) {
		// The list is stored by reference, so later changes by the caller appear in this layer and
		// in generateValueParams.
		this.graphics = graphics;
	}

	/**
	 * Map image to set
	 * 
	 * @param mapImage
	 *            Mapimage
	 */
	public void setMapImage(GPMapImage mapImage) {
		this.mapImage = mapImage;
	}

	/**
	 * Set the spatial reference
	 * @param spatialReference
     */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}
}

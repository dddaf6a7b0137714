package com.esri.core.internal.tasks.servicearea;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.tasks.na.AttributeParameterValue;
import com.esri.core.tasks.na.NAFeatures;
import com.esri.core.tasks.na.NAOutputLine;
import com.esri.core.tasks.na.NAOutputPolygon;
import com.esri.core.tasks.na.NATravelDirection;
import com.esri.core.tasks.na.UTurnRestriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents a set of parameters to be used with a Service Area Task.
 */
public class ServiceAreaParameters extends NATaskParameters {

	/**
	 * Unset fields are left out of the request so the service applies its own default. Nullable
	 * fields use null for "unset"; outputPolygons and travelDirection use SERVER_DEFAULT, and
	 * trimPolygonDistanceUnits uses UNKNOWN.
	 */
	private static final long serialVersionUID = 1L;

	private NAFeatures facilities = null;
	private Double[] defaultBreaks = null;
	private String[] excludeSourcesFromPolygons = null;
	private Boolean mergeSimilarPolygonRanges = null;
	private NAOutputPolygon outputPolygons = NAOutputPolygon.SERVER_DEFAULT;
	private Boolean overlapLines = null;
	private Boolean overlapPolygons = null;
	private Boolean splitLinesAtBreaks = null;
	private Boolean splitPolygonsAtBreaks = null;
	private Boolean trimOuterPolygon = null;
	private Double trimPolygonDistance = null;
    private Unit.EsriUnit trimPolygonDistanceUnits = Unit.EsriUnit.UNKNOWN;
	/**
	 * A primitive, so unlike the other options it is always sent, as "false" when never set.
	 */
	private boolean returnFacilities = false;
	private Long timeOfDay = null;
	private NATravelDirection travelDirection = NATravelDirection.SERVER_DEFAULT;

    /**
     * Gets list of facilities (stops or facilities etc.) to use as network
     * location(s) from which to solve.
     *
     *
     * @return {@linkplain com.esri.core.tasks.na.NAFeatures}
     */
    public NAFeatures getFacilities() {
		return facilities;
	}

    /**
     * Gets default list of breaks (time or distance) at which to create service areas.

     *
     * @return Double array of breaks.
     */
    public Double[] getDefaultBreaks() {
		return defaultBreaks;
	}

    /**
     * Gets list of locations that are to be used as INPUT facilities for which NOT
     * to generate polygon service areas around.
     *
     *
     * @return string array.
     */
    public String[] getExcludeSourcesFromPolygons() {
		return excludeSourcesFromPolygons;
	}

    /**
     * Gets boolean indicating whether to merge similar service area polygon rings.
     *  
     *
     * @return boolean value.
     */
    public Boolean getMergeSimilarPolygonRanges() {
		return mergeSimilarPolygonRanges;
	}

    /**
     * The type of the network service area polygon output.
     *
     *
     * @return {@linkplain com.esri.core.tasks.na.NAOutputPolygon}
     */
    public NAOutputPolygon getOutputPolygons() {
		return outputPolygons;
	}

    /**
     * Gets boolean indicating whether to overlap service area line rings.

     *  
     *
     * @return boolean value.
     */
    public Boolean getOverlapLines() {
		return overlapLines;
	}

    /**
     * Gets boolean indicating whether to overlap service area polygon rings.

     *
     * @return boolean value.
     */
    public Boolean getOverlapPolygons() {
		return overlapPolygons;
	}

	@Override
	public Map<String, String> generateRequestParams() throws IOException{
		// Start from the shared network-analysis parameters. Entries put below replace any entry
		// with the same key in that map.
		Map<String, String> requestParams = super.generateBaseRequestParams();

		// Add custom ServiceAreaParameters data to request parameters.
		if (outputLines != null) {
			// STRAIGHT is rejected before anything is sent, so a request with it is never built.
			if (outputLines == NAOutputLine.STRAIGHT) {
				throw new IllegalArgumentException(
						"Service Area Task does not support straight output lines.");
			}
			requestParams.put("outputLines", outputLines.toString());
		}
		if (facilities != null)
			requestParams.put("facilities", facilities.toJson());
		// The breaks go as one comma-separated value; for example, breaks 5, 10 and 15 give a
		// single "defaultBreaks" entry listing all three.
		if (defaultBreaks != null)
			requestParams.put("defaultBreaks", ArrayUtil.join(defaultBreaks,
					","));
		if (excludeSourcesFromPolygons != null)
			requestParams.put("excludeSourcesFromPolygons", ArrayUtil.join(
					excludeSourcesFromPolygons, ","));
		if (mergeSimilarPolygonRanges != null)
			requestParams.put("mergeSimilarPolygonRanges",
					mergeSimilarPolygonRanges.toString());
		// Neither the SERVER_DEFAULT sentinel nor null is ever written into the request.
		if (outputPolygons != null && outputPolygons != NAOutputPolygon.SERVER_DEFAULT)
			requestParams.put("outputPolygons", outputPolygons.toString());
		if (overlapLines != null)
			requestParams.put("overlapLines", overlapLines.toString());
		if (overlapPolygons != null)
			requestParams
					.put("overlapPolygons", overlapPolygons.toString());
		if (splitLinesAtBreaks != null)
			requestParams.put("splitLinesAtBreaks",
					splitLinesAtBreaks.toString());
		if (splitPolygonsAtBreaks != null)
			requestParams.put("splitPolygonsAtBreaks",
					splitPolygonsAtBreaks.toString());
		if (trimOuterPolygon != null)
			requestParams
					.put("trimOuterPolygon", trimOuterPolygon.toString());
		if (trimPolygonDistance != null)
			requestParams.put("trimPolygonDistance",
					trimPolygonDistance.toString());
		// UNKNOWN acts as "not set", so no unit is sent unless one was chosen.
		if (this.trimPolygonDistanceUnits != null && this.trimPolygonDistanceUnits != Unit.EsriUnit.UNKNOWN)
			requestParams.put("trimPolygonDistanceUnits", trimPolygonDistanceUnits.toString());
		// Always written, even when false.
		requestParams.put("returnFacilities",
				Boolean.toString(returnFacilities));
		if (timeOfDay != null)
			requestParams.put("timeOfDay", timeOfDay.toString());
		if (travelDirection != null && travelDirection != NATravelDirection.SERVER_DEFAULT)
			requestParams.put("travelDirection", travelDirection.toString());

		return requestParams;
	}

    /**
     * Get the value of boolean indicating whether to split service area line rings at
     * specified break values.

     *
     * @return Boolean value.
     */
    public Boolean getSplitLinesAtBreaks() {
		return splitLinesAtBreaks;
	}

    /**
     * Get the value of boolean indicating whether to split service area polygon rings at
     * specified break values.

     *
     * @return Boolean value.
     */
    public Boolean getSplitPolygonsAtBreaks() {
		return splitPolygonsAtBreaks;
	}

    /**
     * Gets the value of boolean indicating whether to trim service area polygon rings.

     *
     * @return Boolean value.
     */
    public Boolean getTrimOuterPolygon() {
		return trimOuterPolygon;
	}

    /**
     * Gets the distance used to trim service area polygons.

     *
     * @return Double value.
     */
    public Double getTrimPolygonDistance() {
		return trimPolygonDistance;
	}

    /**
     * Gets the units to use for trimPolygonDistance.
     *
     *
     * @return {@linkplain com.esri.core.geometry.Unit.EsriUnit}
     */
    public Unit.EsriUnit getTrimPolygonDistanceUnits() {
        return this.trimPolygonDistanceUnits;
    }

    /**
     * Gets the value of boolean indicating whether facilities should be returned in the result.

     *
     * @return boolean value.
     */
    public boolean isReturnFacilities() {
		return returnFacilities;
	}

    /**
     * Gets value of time of day at which to compute service areas.

     *
     * @return long.
     */
    public Long getTimeOfDay() {
		return timeOfDay;
	}

    /**
     * Gets direction of travel to use when solving locations.

     *  
     *
     * @return {@linkplain com.esri.core.tasks.na.NATravelDirection}
     */
    public NATravelDirection getTravelDirection() {
		return travelDirection;
	}

    /**
     * Sets NA features to be used as the starting points for service areas.
     *
     *
     * @param facilities {@linkplain com.esri.core.tasks.na.NAFeatures}
     */
    public void setFacilities(NAFeatures facilities) {
		this.facilities = facilities;
	}

    /**
     * Sets the boolean indicating whether to merge similar service
     * area rings.
     *
     *
     * @param mergeSimilarPolygonRanges
     */
    public void setMergeSimilarPolygonRanges(
			Boolean mergeSimilarPolygonRanges) {
		this.mergeSimilarPolygonRanges = mergeSimilarPolygonRanges;
	}

    /**
     * Sets list of input facilities for which no polygon service areas are generated.
     *
     * @param excludeSourcesFromPolygons String array.
     */
    public void setExcludeSourcesFromPolygons(
			String[] excludeSourcesFromPolygons) {
		this.excludeSourcesFromPolygons = excludeSourcesFromPolygons;
	}

    /**
     * Sets boolean indicating whether to overlap service area polygon rings.
     *
     * @param overlapPolygons Boolean value.
     */
    public void setOverlapPolygons(Boolean overlapPolygons) {
		this.overlapPolygons = overlapPolygons;
	}

    /**
     * Sets boolean indicating whether to split service area line rings at specified
     * break values.

     *  
     *
     * @param splitLinesAtBreaks Boolean value.
     */
    public void setSplitLinesAtBreaks(Boolean splitLinesAtBreaks) {
		this.splitLinesAtBreaks = splitLinesAtBreaks;
	}

    /**
     * Sets boolean indicating whether to split service area polygon rings at specified
     * break values.

     *
     * @param splitPolygonsAtBreaks Boolean value.
     */
    public void setSplitPolygonsAtBreaks(Boolean splitPolygonsAtBreaks) {
		this.splitPolygonsAtBreaks = splitPolygonsAtBreaks;
	}

    /**
     * Sets boolean indicating whether to trim service area polygon rings.

     * @param trimOuterPolygon Boolean value.
     */
    public void setTrimOuterPolygon(Boolean trimOuterPolygon) {
		this.trimOuterPolygon = trimOuterPolygon;
	}

    /**
     * Sets default list of breaks (time or distance) at which to create service areas.
     *
     * @param defaultBreaks
     */
    public void setDefaultBreaks(Double[] defaultBreaks) {
		this.defaultBreaks = defaultBreaks;
	}

    /**
     * Sets the units to use for trimPolygonDistance.
     *
     *
     */
    public void setTrimPolygonDistanceUnits(Unit.EsriUnit unit) {
        trimPolygonDistanceUnits = unit;
    }

    /**
     * Sets the boolean indicating whether to overlap service area line rings.

     *
     * @param overlapLines Boolean value
     */
    public void setOverlapLines(Boolean overlapLines) {
		this.overlapLines = overlapLines;
	}

    /**
     * Sets the type of the network service area polygon output.
     *
     * @param outputPolygons {@linkplain com.esri.core.tasks.na.NAOutputPolygon}
     *
     */
    public void setOutputPolygons(NAOutputPolygon outputPolygons) {
		this.outputPolygons = outputPolygons;
	}

    /**
     * Sets the distance used to trim service area polygons.
     *
     * @param trimPolygonDistance Double value.
     */
    public void setTrimPolygonDistance(Double trimPolygonDistance) {
		this.trimPolygonDistance = trimPolygonDistance;
	}

    /**
     * Sets boolean indicating whether to return NA features as a part of the analysis result.

     *
     * @param returnFacilities boolean value.
     */
    public void setReturnFacilities(boolean returnFacilities) {
		this.returnFacilities = returnFacilities;
	}

    /**
     * Sets time of day at which to compute service areas.
     *
     * @param timeOfDay Long value.
     */
    public void setTimeOfDay(Long timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

    /**
     * Sets direction of travel to use when solving locations.
     * 
     * @param travelDirection {@linkplain com.esri.core.tasks.na.NATravelDirection}
     */
    public void setTravelDirection(NATravelDirection travelDirection) {
		this.travelDirection = travelDirection;
	}

    /**
     * Constructs a ServiceAreaParameters object from its JSON representation.
     * @param parser the JSON parser
     * @return a new instance created from JSON
     */

    public static ServiceAreaParameters fromJson(JsonParser parser) throws IOException
    {
        // Returns null rather than throwing when the parser is not at the start of an object.
        if (!GeometryJsonUtils.isStartObject(parser))
            return null;

        // Keys absent from the JSON keep the constructor defaults. facilities and returnFacilities
        // are never read here.
        ServiceAreaParameters result = new ServiceAreaParameters();

        // Each pass reads one key/value pair until the closing brace. Unrecognised keys go through
        // skipChildren, so a nested object or array under an unknown key is passed over whole and
        // does not throw off the loop.
        while (parser.nextToken() != JsonToken.END_OBJECT) {

            String name = parser.getCurrentName();

            // Moves from the field name to its value. Every branch below expects the current token
            // to be the value.
            parser.nextToken();

            if ("impedance".equals(name)) {
                result.impedanceAttributeName = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
            }
            else if ("restrictions".equals(name)) {
                // A JSON null clears the field. Otherwise the value is read as a string array.
                result.restrictionAttributeNames = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATaskParameters.parseStringArray(parser);
            }
            else if ("restrictUTurns".equals(name)) {
                result.restrictUTurns = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : UTurnRestriction.get(parser.getText());
            }
            else if ("accumulateAttributeNames".equals(name)) {
                result.accumulateAttributeNames = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATaskParameters.parseStringArray(parser);
            }
            else if ("attributeParameterValues".equals(name)) {

                // A JSON null, an empty array or any non-array value all leave this field null,
                // never an empty array.
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL)
                    result.attributeParameterValues = null;
                else {

                    List<AttributeParameterValue> list = new ArrayList<AttributeParameterValue>();

                    if (parser.getCurrentToken() == JsonToken.START_ARRAY) {

                        // Each element is parsed in turn until the array's closing bracket.
                        while (parser.nextToken() != JsonToken.END_ARRAY)
                            list.add(AttributeParameterValue.fromJson(parser));
                    }

                    // Sized to the list so toArray fills this array rather than allocating
                    // another.
                    AttributeParameterValue[] values = new AttributeParameterValue[list.size()];

                    result.attributeParameterValues = list.isEmpty() ? null : list.toArray(values);
                }
            }
            else if ("outputSpatialReference".equals(name)) {
                // The JSON key "outputSpatialReference" fills the outSpatialReference field.
                result.outSpatialReference = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : SpatialReference.fromJson(parser);
            }
            else if ("useHierarchy".equals(name)) {
                // getBooleanValue only accepts a JSON true or false token. Jackson throws for
                // anything else, such as a quoted string.
                result.useHierarchy = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("outputLineType".equals(name)) {
                // "outputLineType" and "outputLines" both set outputLines. Whichever appears later
                // in the object wins.
                result.outputLines = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NAOutputLine.get(parser.getText());
            }
            else if ("defaultBreaks".equals(name)) {
                result.defaultBreaks = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATaskParameters.parseDoubleArray(parser);
            }
            else if ("excludeSourcesFromPolygons".equals(name)) {
                result.excludeSourcesFromPolygons = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATaskParameters.parseStringArray(parser);
            }
            else if ("mergeSimilarPolygonRanges".equals(name)) {
                result.mergeSimilarPolygonRanges = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("outputLines".equals(name)) {
                result.outputLines = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NAOutputLine.get(parser.getText());
            }
            else if ("outputPolygons".equals(name)) {
                // A JSON null stores null here, not the SERVER_DEFAULT sentinel used by the field
                // initialiser.
                result.outputPolygons = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NAOutputPolygon.get(parser.getText());
            }
            else if ("overlapLines".equals(name)) {
                result.overlapLines = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("overlapPolygons".equals(name)) {
                result.overlapPolygons = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("splitLinesAtBreaks".equals(name)) {
                result.splitLinesAtBreaks = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("splitPolygonsAtBreaks".equals(name)) {
                result.splitPolygonsAtBreaks = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("trimOuterPolygon".equals(name)) {
                result.trimOuterPolygon = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(parser.getBooleanValue());
            }
            else if ("trimPolygonDistance".equals(name)) {
                // Integer JSON numbers are accepted too; getDoubleValue converts them.
                result.trimPolygonDistance = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Double.valueOf(parser.getDoubleValue());
            }
            else if ("trimPolygonDistanceUnits".equals(name)) {
                // A JSON null stores null here, not the UNKNOWN sentinel used by the field
                // initialiser.
                result.trimPolygonDistanceUnits = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Unit.EsriUnit.get(parser.getText());
            }
            else if ("travelDirection".equals(name)) {
                result.travelDirection = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATravelDirection.get(parser.getText());
            }
            else if ("timeOfDay".equals(name)) {
                // The value must be a JSON integer that fits in a long.
                result.timeOfDay = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Long.valueOf(parser.getLongValue());
            }
            else
                parser.skipChildren();
        }

        return result;
    }
}

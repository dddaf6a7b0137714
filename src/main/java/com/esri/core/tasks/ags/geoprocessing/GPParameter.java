/*
 * Defines the common base of geoprocessing parameters: a name, a data type string, and a value
 * that each subclass parses and serializes in its own way. createFromJson reads a server JSON
 * object whose paramName, dataType and value keys may come in any order. It picks the subclass
 * from dataType and hands the value to that subclass's fromJson. generateRequestParams goes the
 * other way, pairing the name and type with the string built by generateValueParams.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * <p> The Esri Geoprocessing Parameter base class. Parameters are used as input and output values for geoprocessing tasks.</p>
 * 
 */
public abstract class GPParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The data type.
	 */
	protected String dataType;
	
	/**
	 * Type names that subclass constructors write into dataType; createFromJson compares the
	 * server's dataType text against them.
	 */
	protected static final String DATATYPE_GPBOOLEAN = "GPBoolean";
	protected static final String DATATYPE_GPDATAFILE = "GPDataFile";
	protected static final String DATATYPE_GPDATE = "GPDate";
	protected static final String DATATYPE_GPDOUBLE = "GPDouble";
  protected static final String DATATYPE_GPFEATURERECORDSETLAYER = "GPFeatureRecordSetLayer";
	protected static final String DATATYPE_GPLINEARUNIT = "GPLinearUnit";
	protected static final String DATATYPE_GPLONG = "GPLong";
  protected static final String DATATYPE_GPMULTIVALUE = "GPMultiValue";
	protected static final String DATATYPE_GPRASTERDATA = "GPRasterData";
	protected static final String DATATYPE_GPRASTERDATALAYER = "GPRasterDataLayer";
	protected static final String DATATYPE_GPRECORDSET = "GPRecordSet";
	protected static final String DATATYPE_GPSTRING = "GPString";

	/**
	 * JSON keys shared by parsing in createFromJson and by the request map built in
	 * generateRequestParams.
	 */
	private static final String PARAM_NAME = "paramName";

	private static final String DATA_TYPE = "dataType";

	private static final String VALUE = "value";

	/**
	 * The parameter's name.
	 */
	private String paramName;

	public static GPParameter createFromJson(final JsonParser jsonParser)
			throws IOException {
		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			throw new EsriServiceException(
					"Unable to parse the Response for this GPParameter.");
		}

		JsonNode valueNode = null;
		GPParameter param = null;
		// Placeholder name passed to the constructor when dataType arrives before paramName; a
		// later paramName then overwrites it on the created parameter.
		String strParamName = "#temp#";
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String curName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			if (PARAM_NAME.equals(curName)) {
				if (param == null) {
					strParamName = jsonParser.getText();
				} else {
					param.paramName = jsonParser.getText();
				}
			} else if (DATA_TYPE.equals(curName)) {
				// An unrecognized dataType leaves param unchanged, so an object whose only
				// dataType is unknown returns null and any buffered value is discarded.
				if (DATATYPE_GPLONG.equals(jsonParser.getText())) {
					param = new GPLong(strParamName);
				} else if (DATATYPE_GPBOOLEAN.equals(jsonParser.getText())) {
					param = new GPBoolean(strParamName);
				} else if (DATATYPE_GPDOUBLE.equals(jsonParser.getText())) {
					param = new GPDouble(strParamName);
				} else if (DATATYPE_GPSTRING.equals(jsonParser.getText())) {
					param = new GPString(strParamName);
				} else if (DATATYPE_GPDATAFILE.equals(jsonParser.getText())) {
					param = new GPDataFile(strParamName);
				} else if (DATATYPE_GPDATE.equals(jsonParser.getText())) {
					param = new GPDate(strParamName);
				} else if (DATATYPE_GPFEATURERECORDSETLAYER.equals(jsonParser.getText())) {
					param = new GPFeatureRecordSetLayer(strParamName);
				} else if (DATATYPE_GPLINEARUNIT.equals(jsonParser.getText())) {
					param = new GPLinearUnit(strParamName);
				} else if (DATATYPE_GPRASTERDATA.equals(jsonParser.getText())) {
					param = new GPRasterData(strParamName);
				} else if (DATATYPE_GPRASTERDATALAYER.equals(jsonParser.getText())) {
					param = new GPRasterDataLayer(strParamName);
				} else if (DATATYPE_GPRECORDSET.equals(jsonParser.getText())) {
					param = new GPRecordSet(strParamName);
				}
				// A value seen before dataType was buffered as a tree and is replayed into the new
				// parameter here; a JSON null value makes the whole result null instead.
				if (valueNode != null) {
					if (valueNode.isNull()) {
						param = null;
					} else if (param != null) {
						param.fromJson(valueNode.traverse());
					}
					valueNode = null;
				}
			} else if (VALUE.equals(curName)) {
				// With no parameter created yet, the value cannot be parsed, so its entire subtree
				// is read and kept until dataType arrives.
				if (param == null) {
					valueNode = GeometryJsonUtils.readTree(jsonParser);
				} else {
					// A JSON null value discards the parameter, so createFromJson returns null for
					// it.
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						param = null;
					} else {
						param.fromJson(jsonParser);
					}
				}
			} else {
				// Unknown keys are skipped together with their children, so the loop stays on this
				// object's own fields.
				jsonParser.skipChildren();
			}
		}

		return param;
	}

	/**
	 * Generates Request parameters for the gp task. The parameters consist of paramName, dataType and value.
	 * @return The parameter map.
	 */
	public Map<String, String> generateRequestParams() {
		// LinkedHashMap keeps the order paramName, dataType, value; GPRecordSet appends
		// exceededTransferLimit after these.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(PARAM_NAME, paramName);
		params.put(DATA_TYPE, dataType);

		// If value generation fails, the error is passed on to the caller.
		try {
			params.put(VALUE, generateValueParams());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return params;
	}

	@JsonIgnore
	public String getDataType() {
		return dataType;
	}

	/**
	 * Fills this parameter from the value part of a parameter object; createFromJson calls it once
	 * the subclass is known.
	 */
	public abstract void fromJson(JsonParser jsonParser) throws IOException;

	/**
	 * Produces the string that generateRequestParams stores under the value key; an IOException
	 * there reaches callers as IllegalArgumentException.
	 */
	public abstract String generateValueParams() throws IOException;

	/**
	 * Gets the name of the parameter associated with this value.
	 * @return The name of the parameter associated with this value.
	 */
	@JsonIgnore
	public String getParamName() {
		return this.paramName;
	}

	/**
	* Sets the name of the parameter associated with this value.
	* @param paramName The name of the parameter associated with this value.
	*/
	@JsonIgnore
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

}

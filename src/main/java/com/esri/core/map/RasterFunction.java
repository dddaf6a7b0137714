package com.esri.core.map;

import com.esri.core.internal.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds a function name, its arguments as raw JSON text or as a map, and an optional variable name
 * that refers to one raster.
 */
public class RasterFunction implements Serializable {

	/**
	 * UID for serializable object.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Function name key
	 */
	private static final String FUNCTION_KEY = "rasterFunction";
	
	/**
	 * Function arguments key.
	 */
	private static final String ARGUMENTS_KEY = "rasterFunctionArguments";

	/**
	 * Optional variable name key.
	 */
	private static final String VARIABLE_NAME_KEY = "variableName";
	
	/**
	 * Optional variable name the function refers to.
	 */
	private String variableName = null;
	
	public RasterFunction() {
		
	}

	/**
	 * Returns null unless the parser is on a start-object token. The arguments value is read as
	 * one tree and kept as compact JSON text. Parsing never fills argumentsAsMap.
	 */
	public static  RasterFunction fromJson(JsonParser reader)throws IOException
	{
		JsonToken token = reader.getCurrentToken();
		if (token !=JsonToken.START_OBJECT)
			return null;
		RasterFunction tmp = new RasterFunction();
		while (reader.nextToken() != JsonToken.END_OBJECT) {
			final String fieldName = reader.getCurrentName();			
			// Moves to the value token. For arguments, readTree consumes the whole value and
			// leaves the parser on its last token, so the loop's nextToken reaches the next field
			// name.
			reader.nextToken();	
			if (FUNCTION_KEY.equals(fieldName)) {
				tmp.functionName = reader.getText();
				continue;
			}			
			if (ARGUMENTS_KEY.equals(fieldName)) {
				ObjectMapper objectMapper = new ObjectMapper();
				JsonNode rootNode = objectMapper.readTree(reader);
				tmp.arguments = rootNode.toString();
				continue;
			}
			if (VARIABLE_NAME_KEY.equals(fieldName)) {
				tmp.variableName = reader.getText();
				continue;
			}
			reader.skipChildren();
		}
		return tmp;
	}

	
	/**
	 * The two argument forms are compared separately. The same arguments held once as text and
	 * once as a map therefore make two objects unequal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RasterFunction other = (RasterFunction) obj;
		if (arguments == null) {
			if (other.arguments != null)
				return false;
		} else if (!arguments.equals(other.arguments))
			return false;
		if (argumentsAsMap == null) {
			if (other.argumentsAsMap != null)
				return false;
		} else if (!argumentsAsMap.equals(other.argumentsAsMap))
			return false;
		if (functionName == null) {
			if (other.functionName != null)
				return false;
		} else if (!functionName.equals(other.functionName))
			return false;
		if (variableName == null) {
			if (other.variableName != null)
				return false;
		} else if (!variableName.equals(other.variableName))
			return false;
		return true;
	}
	
	public String getArguments() {
		return arguments;
	}

	/**
	 * Get the raster function arguments as a map.
	 *
	 * @return methods arguments.
	 */
	public Map<String, Object> getArgumentsAsMap() {
		return argumentsAsMap;
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Get the variable name reference for this function.
	 * For Image Services hosting raster catalog of multiple
	 * rasters (e.g. mosaic dataset or a folder of rasters).
	 *
	 * @return Function variable name.
	 */
	public String getVariableName() {
		return variableName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((arguments == null) ? 0 : arguments.hashCode());
		result = prime * result + ((argumentsAsMap == null) ? 0 : argumentsAsMap.hashCode());
		result = prime * result + ((functionName == null) ? 0 : functionName.hashCode());
		result = prime * result + ((variableName == null) ? 0 : variableName.hashCode());
		return result;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	/**
	 * Set the argumentsAsMap for raster function.
	 *
	 * @param argumentsAsMap
	 */
	public void setArgumentsAsMap(Map<String, Object> argumentsAsMap) {
		this.argumentsAsMap = argumentsAsMap;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * Set the variable name reference for this function.
	 * Mainly used in Image Services where image service 
	 * hosts multiple rasters.
	 * 
	 * @param variableName
	 */
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	/**
	 * Converts this RasterFunction to JSON
	 */
	public String toJson() throws IOException { 

		StringWriter result = new StringWriter();
		JsonFactory jsonFactory = new MappingJsonFactory();
		JsonGenerator generator = jsonFactory.createJsonGenerator(result);
		generator.writeStartObject();

		// A null or empty function name is left out of the output.
		if (functionName != null && functionName.length() > 0) {
			generator.writeStringField("rasterFunction",
					functionName);
		}
		// 1. Arguments from the map
		if (argumentsAsMap != null && argumentsAsMap.size() > 0) {
			generator.writeFieldName("rasterFunctionArguments");
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.writeValue(generator, argumentsAsMap);
		}// 2. Then JSON String
		else if (StringUtil.isNotEmpty(arguments)) {
			generator.writeFieldName("rasterFunctionArguments");
			generator.writeRawValue(arguments);
		}
		if (StringUtil.isNotEmpty(variableName)){
			generator.writeStringField("variableName", variableName);
		}
		generator.writeEndObject();
		generator.close();
		return result.getBuffer().toString();
	}

	@Override
	public String toString() {
		return "RasterFunction [functionName=" + functionName + ", arguments=" + arguments +  ", mapArguments=" + argumentsAsMap + ", variableName=" + variableName +"]";
	}

	/**
	 * Copy ctr.
	 *
	 * @param other New raster function is instantiated from existing base one.
	 */
	public RasterFunction(RasterFunction other){
		if(other != null){
			this.functionName = other.functionName;
			this.arguments = other.arguments;
			this.argumentsAsMap = other.argumentsAsMap;
			this.variableName = other.variableName;
		}
	}

	String functionName;
	String arguments;
	
	Map<String, Object> argumentsAsMap;

}

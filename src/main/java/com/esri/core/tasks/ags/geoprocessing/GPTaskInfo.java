/*
 * Describes one geoprocessing task as read from its JSON: name, display name, category, help URL,
 * execution type and parameter list. fromJson streams a single object with Jackson and hands each
 * object in the parameters array to GPParameterInfo.fromJson. That method maps the dataType text
 * to a parameter class and parses an object default value. The three nested enums turn the
 * service's text codes into constants through fromString, two of them with a fallback when no code
 * matches. The fromUrl methods fetch the JSON, with or without credentials, and pass the parser to
 * fromJson.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPTaskInfo {

	private ExecutionType _execType;
	private String _helpUrl;
	private String _category;
	private String _name;
	private String _displayName;
	private GPParameterInfo[] _parameterInfo;

	/**
	 * Metadata for one task parameter; the setters are protected, so values come from fromJson or
	 * from code in the same package or in subclasses.
	 */
	public static class GPParameterInfo {
		private String _category;
		private String _displayName;
		private ParamDirection _direction;
		private String _name;
		private ParamType _type;
		private String[] _choiceList;
		/**
		 * Class of the GPParameter subtype that matches the dataType text, or null if no entry
		 * matched.
		 */
		private Class<?> _dataType;
		private GPParameter _defaultValue;

		protected void setCategory(String category) {
			_category = category;
		}

		public String getCategory() {
			return _category;
		}

		protected void setChoiceList(String[] choiceList) {
			_choiceList = choiceList;
		}

		public String[] getChoiceList() {
			return _choiceList;
		}

		protected void setDataType(String dataType) {
			// Matching uses contains and the checks run in order, so a name that contains a
			// shorter one must come first: GPRasterDataLayer is tested before GPRasterData,
			// otherwise it would map to GPRasterData. Text that matches no entry leaves the type
			// unchanged.
			if (dataType.contains("GPBoolean"))
				_dataType = GPBoolean.class;
			else if (dataType.contains("GPDataFile"))
				_dataType = GPDataFile.class;
			else if (dataType.contains("GPDate"))
				_dataType = GPDate.class;
			else if (dataType.contains("GPDouble"))
				_dataType = GPDouble.class;
			else if (dataType.contains("GPFeatureRecordSetLayer"))
				_dataType = GPFeatureRecordSetLayer.class;
			else if (dataType.contains("GPLinearUnit"))
				_dataType = GPLinearUnit.class;
			else if (dataType.contains("GPLong"))
				_dataType = GPLong.class;
			else if (dataType.contains("GPMapImage"))
				_dataType = GPMapImage.class;
			else if (dataType.contains("GPRasterDataLayer"))
				_dataType = GPRasterDataLayer.class;
			else if (dataType.contains("GPRasterData"))
				_dataType = GPRasterData.class;
			else if (dataType.contains("GPRecordSet"))
				_dataType = GPRecordSet.class;
			else if (dataType.contains("GPString"))
				_dataType = GPString.class;

		}

		public Class<?> getDataType() {
			return _dataType;
		}

		protected void setDefaultValue(GPParameter defaultValue) {
			_defaultValue = defaultValue;
		}

		public GPParameter getDefaultValue() {
			return _defaultValue;
		}

		protected void setDirection(ParamDirection direction) {
			_direction = direction;
		}

		public ParamDirection getDirection() {
			return _direction;
		}

		protected void setDisplayName(String displayName) {
			_displayName = displayName;
		}

		public String getDisplayName() {
			return _displayName;
		}

		protected void setName(String name) {
			_name = name;
		}

		public String getName() {
			return _name;
		}

		protected void setParameterType(ParamType type) {
			_type = type;
		}

		public ParamType getParameterType() {
			return _type;
		}

		public static GPParameterInfo fromJson(JsonParser jp)
		throws IOException {
			GPParameterInfo result = new GPParameterInfo();
			GPParameter defaultValue = null;

			if (GeometryJsonUtils.isStartObject(jp)) {
				while (jp.nextToken() != JsonToken.END_OBJECT) {

					String currFieldName = jp.getCurrentName();
					// Advance to the value so each branch reads it directly.
					jp.nextToken();

					if ("name".equals(currFieldName)) {
						// Names and display names are trimmed of surrounding whitespace; the other
						// text fields are kept as is.
						result.setName(jp.getText().trim());
					} else if ("dataType".equals(currFieldName)) {
						result.setDataType(jp.getText());
					} else if ("displayName".equals(currFieldName)) {
						result.setDisplayName(jp.getText().trim());
					} else if ("direction".equals(currFieldName)) {
						// Any text other than the output code, unknown text included, becomes the
						// input direction.
						result.setDirection(GPTaskInfo.ParamDirection
								.fromString(jp.getText()));
					} else if ("defaultValue".equals(currFieldName)) {

						// Only an object default is parsed into a GPParameter; scalar or array
						// defaults are skipped and leave no default value.
						if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
							defaultValue = GPParameter.createFromJson(jp);
							result.setDefaultValue(defaultValue);
						} else {
							jp.skipChildren();
						}
					} else if ("parameterType".equals(currFieldName)) {
						// Unknown parameter types fall back to required.
						result.setParameterType(GPTaskInfo.ParamType
								.fromString(jp.getText()));
					} else if ("category".equals(currFieldName)) {
						result.setCategory(jp.getText());
					} else if ("choiceList".equals(currFieldName)) {
						if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
							List<String> choices = new ArrayList<String>();

							while (jp.nextToken() != JsonToken.END_ARRAY) {
								// Choices that are not strings are skipped, e.g. ["A",1,"B"] gives
								// a two-element array of A and B.
								if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
									choices.add(jp.getText());
								} else {

									jp.skipChildren();
								}
							}

							result.setChoiceList(choices.toArray(new String[0]));
						}
					} else {
						jp.skipChildren();
					}
				}

			} else {
				throw new EsriServiceException(
						"Unable to parse the Response for this GPParameterInfo.");
			}

			// The default value gets the parameter's name only after the whole object is read,
			// because name may appear after defaultValue in the JSON.
			if (defaultValue != null)
				defaultValue.setParamName(result.getName());

			return result;
		}
	}

	public static enum ExecutionType {

		ESRI_EXECUTION_TYPE_ASYNCHRONOUS("esriExecutionTypeAsynchronous"), ESRI_EXECUTION_TYPE_SYNCHRONOUS(
				"esriExecutionTypeSynchronous");

		/**
		 * Text code used by the service; toString returns it, and fromString compares against it
		 * ignoring case.
		 */
		String value;

		private ExecutionType(String v) {
			value = v;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * Returns null for unknown text, unlike the other two enums, which fall back to a default;
		 * a null argument throws NullPointerException.
		 */
		static ExecutionType fromString(String str) {
			ExecutionType dir = null;

			if (str.equalsIgnoreCase(ESRI_EXECUTION_TYPE_SYNCHRONOUS
					.toString()))
				dir = ESRI_EXECUTION_TYPE_SYNCHRONOUS;
			if (str.equalsIgnoreCase(ESRI_EXECUTION_TYPE_ASYNCHRONOUS
					.toString()))
				dir = ESRI_EXECUTION_TYPE_ASYNCHRONOUS;
			return dir;
		}
	}

	public static enum ParamType {
		ESRI_GP_PARAMETER_TYPE_REQUIRED("esriGPParameterTypeRequired"), ESRI_GP_PARAMETER_TYPE_OPTIONAL(
				"esriGPParameterTypeOptional"), ESRI_GP_PARAMETER_TYPE_DERIVED(
				"esriGPParameterTypeDerived");

		String value;

		private ParamType(String v) {
			value = v;

		}

		@Override
		public String toString() {
			return value;
		}

		static ParamType fromString(String str) {
			// Starts as required, so any text that is neither optional nor derived maps to
			// required.
			ParamType dir = ESRI_GP_PARAMETER_TYPE_REQUIRED;
			if (str.equalsIgnoreCase(ESRI_GP_PARAMETER_TYPE_OPTIONAL
					.toString()))
				dir = ESRI_GP_PARAMETER_TYPE_OPTIONAL;
			if (str.equalsIgnoreCase(ESRI_GP_PARAMETER_TYPE_DERIVED.toString()))
				dir = ESRI_GP_PARAMETER_TYPE_DERIVED;
			return dir;
		}
	}

	public static enum ParamDirection {

		ESRI_GP_PARAMETER_DIRECTION_INPUT("esriGPParameterDirectionInput"), ESRI_GP_PARAMETER_DIRECTION_OUTPUT(
				"esriGPParameterDirectionOutput");

		String value;

		private ParamDirection(String v) {
			value = v;
		}

		@Override
		public String toString() {
			return value;
		}

		static ParamDirection fromString(String str) {
			// Starts as input, so only the output code changes the result.
			ParamDirection dir = ESRI_GP_PARAMETER_DIRECTION_INPUT;
			if (str.equalsIgnoreCase(ESRI_GP_PARAMETER_DIRECTION_OUTPUT
					.toString()))
				dir = ESRI_GP_PARAMETER_DIRECTION_OUTPUT;

			return dir;
		}
	}

	public static GPTaskInfo fromJson(JsonParser jp)
	throws IOException {
		GPTaskInfo info = new GPTaskInfo();
		// Stays null, and the task's parameters stay unset, when the JSON has no parameters array.
		List<GPParameterInfo> paramInfos = null;
		if (GeometryJsonUtils.isStartObject(jp)) {
			while (jp.nextToken() != JsonToken.END_OBJECT) {

				String currFieldName = jp.getCurrentName();
				jp.nextToken();

				if ("name".equals(currFieldName)) {
					info.setName(jp.getText());
				} else if ("displayName".equals(currFieldName)) {
					info.setDisplayName(jp.getText());
				} else if ("category".equals(currFieldName)) {
					info.setCategory(jp.getText());
				} else if ("helpUrl".equals(currFieldName)) {
					info.setHelpUrl(jp.getText());
				} else if ("executionType".equals(currFieldName)) {
					info.setExecutionType(ExecutionType.fromString(jp.getText()));
				} else if ("parameters".equals(currFieldName)) {

					if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
						paramInfos = new ArrayList<GPParameterInfo>();
						GPParameterInfo paramInfo = null;
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							// Elements of the array that are not objects are skipped whole.
							if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
								paramInfo = GPParameterInfo.fromJson(jp);
								paramInfos.add(paramInfo);
							} else {
								jp.skipChildren();
							}
						}
						GPParameterInfo[] paramInfoArray = paramInfos
								.toArray(new GPParameterInfo[0]);
						info.setParameters(paramInfoArray);
					}
				} else {
					jp.skipChildren();
				}
			}

		} else {
			throw new EsriServiceException(
					"Unable to parse the Response for this GPTaskInfo.");
		}
		return info;
	}

	public static GPTaskInfo fromUrl(String url)
	throws IOException {
		// Fetched without credentials or request parameters.
		JsonParser jp = JsonRequestHandler.fetchJson(url, null);
		GPTaskInfo info = fromJson(jp);

		return info;
	}
	
    public static GPTaskInfo fromUrl(String url, UserCredentials userCredentials)
            throws IOException {
		// Credentials are built for this specific URL from the user credentials.
		JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(url, null,
				ServiceCredentials.create(url, userCredentials));
		GPTaskInfo info = fromJson(jp);

		return info;
	}

	protected void setCategory(String category) {
		_category = category;
	}

	public String getCategory() {
		return _category;
	}

	protected void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getDisplayName() {
		return _displayName;
	}

	protected void setExecutionType(ExecutionType execType) {
		_execType = execType;
	}

	public ExecutionType getExecutionType() {
		return _execType;
	}

	protected void setHelpUrl(String helpUrl) {
		_helpUrl = helpUrl;
	}

	public String getHelpUrl() {
		return _helpUrl;
	}

	protected void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	protected void setParameters(GPParameterInfo[] parameterInfos) {
		_parameterInfo = parameterInfos;
	}

	public GPParameterInfo[] getParameters() {
		return _parameterInfo;
	}
}

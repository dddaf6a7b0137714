/*
 * Holds a web map's time settings: whether time is used, whether data is cumulative, and an
 * integer offset with its unit. fromJson fills a new instance key by key from a parser already on
 * the object's start, and toJson writes the same keys back. toString returns that JSON text.
 * equals and hashCode both use all four fields.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents the TimeOptions of a web map 
 */
public class TimeOptions {

	/**
	 * These defaults stay in place for any key missing from the JSON: time on, not cumulative,
	 * offset 0, units Years.
	 */
	private boolean useTime = true;
	private boolean timeDataCumulative = false;
	private int timeOffset;
	private Units timeOffsetUnits = Units.Years;
	
	/**
	 * Construct TimeOptions from JSON parser.
	 */
	public static TimeOptions fromJson(JsonParser parser) throws IOException {

		// The caller must already have the parser on START_OBJECT; otherwise null is returned and
		// no token is consumed.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		TimeOptions result = new TimeOptions();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			// Moves from the field name to its value; for unknown keys, skipChildren then passes
			// over a whole nested object or array, so the loop resumes at the next name.
			parser.nextToken();
			if ("useTime".equals(name)) {
				result.useTime = parser.getBooleanValue();
			} else if ("timeDataCumulative".equals(name)) {
				result.timeDataCumulative = parser.getBooleanValue();
			} else if ("timeOffset".equals(name)) {
				JsonToken ct = parser.getCurrentToken();
				// A JSON null offset is stored as 0 rather than being read as a number.
				if(ct == JsonToken.VALUE_NULL){
					result.timeOffset = 0;
				}
				else{
					result.timeOffset = parser.getIntValue();	
				}
			} else if ("timeOffsetUnits".equals(name)) {
				// An unrecognised unit string yields null here, so the units can be null after
				// parsing; toJson then omits the key and hashCode adds 0 for it.
				result.timeOffsetUnits = Units.fromString(parser.getText());
			} else {
				parser.skipChildren();
			}
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass is never equal to a
		// TimeOptions.
		if (TimeOptions.class != obj.getClass())
			return false;
		TimeOptions other = (TimeOptions) obj;
		if (useTime != other.useTime)
			return false;
		if (timeDataCumulative != other.timeDataCumulative)
			return false;
		if (timeOffset != other.timeOffset)
			return false;
		if (timeOffsetUnits != other.timeOffsetUnits)
			return false;
		return true;
	}

	public int getTimeOffset() {
		return timeOffset;
	}

	public Units getTimeOffsetUnits() {
		return timeOffsetUnits;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Booleans contribute 1231 or 1237; with the defaults the running result is 31+1231=1262,
		// then 1262*31+1237=40359, then 40359*31+0=1251129 before the units term.
		result = prime * result + (useTime ? 1231 : 1237);
		result = prime * result + (timeDataCumulative ? 1231 : 1237);
		result = prime * result
				+ timeOffset;
		result = prime * result
				+ (timeOffsetUnits == null ? 0 : timeOffsetUnits.getValue().hashCode());
		return result;
	}

	public boolean isTimeDataCumulative() {
		return timeDataCumulative;
	}

	public boolean isUseTime() {
		return useTime;
	}

	public void setTimeDataCumulative(boolean timeDataCumulative) {
		this.timeDataCumulative = timeDataCumulative;
	}

	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}

	public void setTimeOffsetUnits(Units timeOffsetUnits) {
		this.timeOffsetUnits = timeOffsetUnits;
	}

	public void setUseTime(boolean useTime) {
		this.useTime = useTime;
	}
	
	/**
	 * Returns a JSON string representation of this TimeOptions.
	 */
	public String toJson() throws IOException{
		StringWriter writer = new StringWriter();
		// The generator writes into the StringWriter; close below flushes its buffered output, so
		// it must run before writer.toString.
		JsonGenerator jsonGen = GeometryJsonUtils.createGenerator(writer);
		jsonGen.writeStartObject();
		jsonGen.writeBooleanField("useTime",useTime);
		jsonGen.writeBooleanField("timeDataCumulative",timeDataCumulative);
		jsonGen.writeNumberField("timeOffset",timeOffset);
		if(null != timeOffsetUnits){
			jsonGen.writeStringField("timeOffsetUnits",timeOffsetUnits.getValue());			
		}
		jsonGen.writeEndObject();
		jsonGen.close();
		return writer.toString();
	}
	
	@Override
	public String toString(){
		String ret = "";
		// Any exception during serialisation is swallowed, and the result is then the empty
		// string.
		try{
			ret = toJson();
		}
		catch (Exception e) {}
		return ret;
	}
	
	/**
	 * Represents the TimeUnits of a web map.
	 *
	 */
	public enum Units {
		/**
		 * Unknown time interval units.
		 */
		Unknown("esriTimeUnitsUnknown"),
		/**
		 * Time interval units is in centuries.
		 */
		Centuries("esriTimeUnitsCenturies"),
		/**
		 * Time interval units is in decades.
		 */
		Decades("esriTimeUnitsDecades"),
		/**
		 * Time interval units is in years.
		 */
		Years("esriTimeUnitsYears"),
		/**
		 * Time interval units is in months.
		 */
		Months("esriTimeUnitsMonths"),
		/**
		 * Time interval units is in weeks.
		 */
		Weeks("esriTimeUnitsWeeks"),
		/**
		 * Time interval units is in days.
		 */
		Days("esriTimeUnitsDays"),
		/**
		 * Time interval units is in hours.
		 */
		Hours("esriTimeUnitsHours"),
		/**
		 * Time interval units is in minutes.
		 */
		Minutes("esriTimeUnitsMinutes"),
		/**
		 * Time interval units is in seconds.
		 */
		Seconds("esriTimeUnitsSeconds"),
		/**
		 * Time interval units is in milliseconds.
		 */
		Milliseconds("esriTimeUnitsMilliseconds");

		private String value;

		Units(String v) {
			value = v;
		}

		/**
		 * Matching is exact and case-sensitive; null or any other text returns null rather than
		 * Unknown.
		 */
		public static Units fromString(String v) {
			if ("esriTimeUnitsUnknown".equals(v)) {
				return Unknown;
			} else if ("esriTimeUnitsCenturies".equals(v)) {
				return Centuries;
			} else if ("esriTimeUnitsDecades".equals(v)) {
				return Decades;
			} else if ("esriTimeUnitsYears".equals(v)) {
				return Years;
			} else if ("esriTimeUnitsMonths".equals(v)) {
				return Months;
			} else if ("esriTimeUnitsWeeks".equals(v)) {
				return Weeks;
			} else if ("esriTimeUnitsDays".equals(v)) {
				return Days;
			} else if ("esriTimeUnitsHours".equals(v)) {
				return Hours;
			} else if ("esriTimeUnitsMinutes".equals(v)) {
				return Minutes;
			} else if ("esriTimeUnitsSeconds".equals(v)) {
				return Seconds;
			} else if ("esriTimeUnitsMilliseconds".equals(v)) {
				return Milliseconds;
			}

			return null;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

}

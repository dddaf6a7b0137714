package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * TimeInfo class defines time related information.
 */
public class TimeInfo
{
	/**
	 * Returns null unless the parser is on START_OBJECT. A field that is missing or null keeps its
	 * default: null, 0, or Unknown units.
	 */
	public static TimeInfo fromJson(JsonParser jp) throws IOException
	{
		JsonToken token = jp.getCurrentToken();
		if (token != JsonToken.START_OBJECT)
			return null;

		TimeInfo ti = new TimeInfo();
		while (jp.nextToken() != JsonToken.END_OBJECT)
		{
			String currentName = jp.getCurrentName();
			jp.nextToken();

			if ("startTimeField".equals(currentName))
			{

				// filter nulls
				if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
					continue;
				// A null value is a single scalar token, so continue moves on without needing
				// skipChildren.
				ti.startTimeField = jp.getText();
			} else if ("endTimeField".equals(currentName))
			{
				// filter nulls
				if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
					continue;
				ti.endTimeField = jp.getText();
			} else if ("trackIdField".equals(currentName))
			{
				// filter nulls
				if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
					continue;
				ti.trackIdField = jp.getText();
			} else if ("timeExtent".equals(currentName))
			{
				// Only a two-element [start, end] array of epoch milliseconds is used; any other
				// shape leaves timeExtent null.
				long ea[] = GeometryJsonUtils.readLongArray(jp);
				if (ea != null && ea.length == 2)
				{
					// The Calendars use the default time zone and locale; only their instant comes
					// from the JSON.
					Calendar s = new GregorianCalendar();
					Calendar e = new GregorianCalendar();
					s.setTimeInMillis(ea[0]);
					e.setTimeInMillis(ea[1]);
					ti.timeExtent = new TimeExtent(s, e);
				}
			} else if ("timeReference".equals(currentName))
			{
				// filter nulls
				if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
					continue;
				ti.timeReference = TimeReference.fromJson(jp);
			} else if ("timeInterval".equals(currentName))
			{
				// filter nulls
				if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
					continue;
				// Read as an int, so a fractional interval is truncated by the parser.
				ti.timeInterval = jp.getIntValue();
			} else if ("timeIntervalUnits".equals(currentName))
			{
				// filter nulls
				if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
					continue;
				ti.timeIntervalUnits = TimeOptions.Units.fromString(jp
						.getText());
			} else if ("exportOptions".equals(currentName))
			{
				// No null filter here; the raw value is handed to TimeOptions.fromJson.
				ti.exportOptions = TimeOptions.fromJson(jp);
			} else
			{
				jp.skipChildren();
			}
		}
		return ti;
	}

	private String startTimeField;
	private String endTimeField;
	private String trackIdField;
	private TimeExtent timeExtent;
	private TimeReference timeReference;
	private int timeInterval;
	/**
	 * Defaults to Unknown. A units text that fromString does not recognize sets it to null.
	 */
	private com.esri.core.map.TimeOptions.Units timeIntervalUnits = com.esri.core.map.TimeOptions.Units.Unknown;

	private TimeOptions exportOptions;

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (TimeInfo.class != obj.getClass())
			return false;
		TimeInfo other = (TimeInfo) obj;
		// The three field names may be null on either object.
		if (startTimeField == null ? other.startTimeField != null : !startTimeField.equals(other.startTimeField))
			return false;
		if (endTimeField == null ? other.endTimeField != null : !endTimeField.equals(other.endTimeField))
			return false;

		if (trackIdField == null ? other.trackIdField != null : !trackIdField.equals(other.trackIdField))
			return false;

		if (timeExtent == null)
		{
			if (other.timeExtent != null)
				return false;
		} else if (!timeExtent.equals(other.timeExtent))
			return false;

		if (timeReference == null)
		{
			if (other.timeReference != null)
				return false;
		} else if (!timeReference.equals(other.timeReference))
			return false;

		if (timeInterval != other.timeInterval)
			return false;
		if (timeIntervalUnits == null ? other.timeIntervalUnits != null : !timeIntervalUnits.equals(other.timeIntervalUnits))
			return false;
		if (exportOptions == null)
		{
			if (other.exportOptions != null)
				return false;
		} else if (!exportOptions.equals(other.exportOptions))
			return false;
		return true;
	}

	/**
	 * Return the end time column name.
	 * 
	 * @return end time column name
	 */
	public String getEndTimeField()
	{
		return endTimeField;
	}

	/**
	 * The export options for time information.
	 * 
	 * @return export options for the time information.
	 */
	public TimeOptions getExportOptions()
	{
		return exportOptions;
	}

	/**
	 * Return the start time column name.
	 * 
	 * @return start time column name
	 */
	public String getStartTimeField()
	{
		return startTimeField;
	}

	/**
	 * Get the time extent of this layer.
	 * 
	 * @return time extent of the layer.
	 */
	public TimeExtent getTimeExtent()
	{
		return timeExtent;
	}

	/**
	 * Return the known time interval of the data.
	 * 
	 * @return time interval of the data.
	 */
	public int getTimeInterval()
	{
		return timeInterval;
	}

	/**
	 * Return the units of getTimeInterval()
	 * 
	 * @return units of time interval.
	 */
	public TimeOptions.Units getTimeIntervalUnits()
	{
		return timeIntervalUnits;
	}

	/**
	 * Returns the TimeReference instance.
	 * 
	 * @return time reference instance for this service.
	 */
	public TimeReference getTimeReference()
	{
		return timeReference;
	}

	/**
	 * Return the track id column name.
	 * 
	 * @return track id column name.
	 */
	public String getTrackIdField()
	{
		return trackIdField;
	}

	/**
	 * Uses the same fields as equals, so equal objects hash alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((startTimeField == null) ? 0 : startTimeField.hashCode());
		result = prime * result
				+ ((endTimeField == null) ? 0 : endTimeField.hashCode());
		result = prime * result
				+ ((trackIdField == null) ? 0 : trackIdField.hashCode());
		result = prime * result
				+ ((timeExtent == null) ? 0 : timeExtent.hashCode());
		result = prime * result
				+ ((timeReference == null) ? 0 : timeReference.hashCode());
		result = prime * result + timeInterval;
		result = prime * result
				+ ((timeIntervalUnits == null) ? 0 : timeIntervalUnits.hashCode());
		result = prime * result
				+ ((exportOptions == null) ? 0 : exportOptions.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("TimeInfo [")
				.append("startTimeField=").append(startTimeField)
				.append(", endTimeField=").append(endTimeField)
				.append(", trackIdField=").append(trackIdField)
				.append(", timeExtent=").append(timeExtent)
				.append(", timeReference=").append(timeReference)
				.append(", timeInterval=").append(timeInterval)
				.append(", timeIntervalUnits=").append(timeIntervalUnits)
				.append(", exportOptions=").append(exportOptions);
		return sb.toString();
	}
}

package com.esri.core.map.popup;

import java.util.Arrays;

/**
 * A charting media value representation.
 * 
 */

public class PopupChartMediaValue extends PopupMediaValue {
	String[] fields ;
	String normalizeField ;

	/**
	 * Fields are compared element by element, so two values with equal field names in the same
	 * order are equal even when the arrays are different instances.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (PopupChartMediaValue.class != obj.getClass())
			return false;
		PopupChartMediaValue other = (PopupChartMediaValue) obj;
		if (!Arrays.equals(fields, other.fields))
			return false;
		if (normalizeField == null) {
			if (other.normalizeField != null)
				return false;
		} else if (!normalizeField.equals(other.normalizeField))
			return false;
		return true;
	}

	/**
	 * Gets the fields used by the chart.
	 * @return Returns an array with the fields used by the chart.
	 */
	public  String[] getFields() {
		return fields;
	}

	/**
	 * Gets the field used to normalize the chart data.
	 * @return Returns the field used to normalize the chart data.
	 */
	public String getNormalizeField() {
		return normalizeField;
	}

	@Override
	public VALUE_TYPE getType() {
		return VALUE_TYPE.CHART;
	}

	/**
	 * Hashes the same two members that equals compares, so equal values always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(fields);
		result = prime * result + ((normalizeField == null) ? 0 : normalizeField.hashCode());
		return result;
	}

	/**
	 * Sets the fields used by the chart.
	 * @param fields - the fields used by the chart.
	 */
	public void setFields(String[] fields) {
		// The array is stored as given, not copied.
		this.fields = fields;
	}

	/**
	 * Sets the field used to normalize the chart data
	 * @param normalizeField - the field to use to normalize the chart data
	 */
	public void setNormalizeField(String normalizeField) {
		this.normalizeField = normalizeField;
	}


	@Override
	public String toString() {
		return "PopupChartMediaValue [Fields=" + Arrays.toString(fields) + "]";
	}
}

package com.esri.core.renderer;

/**
 * Specifies how to normalize the class attribute value.
 */
public enum NormalizationType
{
	/**
	 * Specifies that the attribute value should not be normalized.
	 */
	None(""),

    /**
     * Specifies that the attribute value should be divided by the value of
     * the field given by the normalizationField property.
     */
	ByField("esriNormalizeByField"), 
	
    /**
     * Specifies that the attribute value should be normalized to its log base 10 value.
     */
	ByLog("esriNormalizeByLog"), 
	
    /**
     * Specifies that the attribute value should be normalized to a 
     * percentage of the total given by the normalizationTotal property.
     */
	ByPercentOfTotal("esriNormalizeByPercentOfTotal");

	String value;
	
	NormalizationType(String value)
	{
		this.value = value;
	}
	
	/**
	 * Matching is exact and case-sensitive; null or any unknown string gives None.
	 */
	public static NormalizationType fromString(String typeAsString) {
		if ("esriNormalizeByField".equals(typeAsString))
			return ByField;
		if ("esriNormalizeByLog".equals(typeAsString))
			return ByLog;
		if ("esriNormalizeByPercentOfTotal".equals(typeAsString))
			return ByPercentOfTotal;

		return None;

	}
	
	/**
	 * Returns the value of the NormalizationType as a string.
	 * @return The string value of the NormalizationType.
	 */
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Returns the JSON string rather than the constant name, so None prints as an empty
		// string.
		return value;
	}

}

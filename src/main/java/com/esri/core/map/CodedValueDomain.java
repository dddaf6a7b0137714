package com.esri.core.map;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * 
 * {@link Domain} implementation where a finite set of possible values of a
 * {@link Layer Field} is defined by a coded value Map - where codes are keys
 * and the values are the interpreted values or description for each code.
 * 
 */

public class CodedValueDomain extends Domain {

	private static final long serialVersionUID = 1L;
	private Map<String, String> codedValues;

	/**
	 * Creates a new domain with name and codedValues Map
	 * 
	 * @param domainName
	 *            Domain Name
	 * @param codedValues
	 *            Coded Values Map
	 */
	public CodedValueDomain(String domainName, Map<String, String> codedValues) {
		this.domainName = domainName;
		// The given map is stored as-is, so later changes to it show through getCodedValues.
		this.codedValues = codedValues;
	}

	/**
	 * Returns a domain initialized from the given JsonParser.
	 * 
	 * @param parser
	 * @return domain, or null if the parser is not at the start of an array
	 */
	public static CodedValueDomain fromJson(JsonParser parser) throws IOException {
		// The domain is created before the token check, so a non-array input still returns null.
		CodedValueDomain domain = new CodedValueDomain();
		// LinkedHashMap keeps codes in the order they appear in the JSON array.
		domain.codedValues = new LinkedHashMap<String, String>();

		JsonToken currentToken = parser.getCurrentToken();
		if (currentToken != JsonToken.START_ARRAY)
			return null;

		while (parser.nextToken() != JsonToken.END_ARRAY) {
			// START_OBJECT

			String value = null;
			String key = null;

			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String propName = parser.getCurrentName();
				parser.nextToken();

				if (propName.equals("name")) {
					value = parser.getText();
				} else if (propName.equals("code")) {
					key = parser.getText();
				}

			}

			// An entry without a code is stored under a null key, and one without a name maps to
			// null. A repeated code replaces the earlier entry.
			domain.codedValues.put(key, value);
		}
		return domain;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (CodedValueDomain.class != obj.getClass())
			return false;
		CodedValueDomain other = (CodedValueDomain) obj;
		if (codedValues == null) {
			if (other.codedValues != null)
				return false;
		} else if (!codedValues.equals(other.codedValues))
			return false;
		return true;
	}

	/**
	 * Get the coded values Map - in which the keys are the codes - and values
	 * are the coded valued interpretations.
	 * 
	 * @return Coded values Map
	 */
	public Map<String, String> getCodedValues() {
		return codedValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Adds the map's hash to the name-based hash from Domain, so domains that are equal also
		// hash equally.
		result = prime * result
				+ ((codedValues == null) ? 0 : codedValues.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "CodedValueDomain: [ " + "domainName:" + domainName
				+ " codedValues:" + codedValues + " ]";
	}

	public CodedValueDomain() {
	}
}

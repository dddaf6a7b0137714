package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * 
 * Defines the valid values for a {@link Layer Field}. These can be an enumerate
 * list of values. Alternatively, the Domain could be a range of values.
 * 
 */

public abstract class Domain implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String domainName = null;

	/**
	 * Returns a domain initialized from the given JsonParser.
	 * 
	 * @param parser
	 * @return domain, or null if the parser is not at the start of an object
	 *         or the domain type is not recognized
	 * @throws JsonParseException
	 */
	public static Domain fromJson(JsonParser parser) throws IOException {
		Domain domain = null;

		// Returns null without consuming tokens unless the parser is on an object start.
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;

		String propName;
		String domainName = null;
		while (true) {
			JsonToken token = parser.nextToken();

			if (token == JsonToken.END_OBJECT)
				break;

			propName = parser.getCurrentName();
			parser.nextToken();
			// The name is held aside and applied after the loop, so it can appear before or after
			// the domain fields.
			if (propName.equals("name")) {
				domainName = parser.getText();
			} else if (propName.equals("type")) {
				String domainType = parser.getText();
				// Only "inherited" creates a domain here; other type strings are ignored and rely
				// on a codedValues or range field.
				if (domainType != null
						&& "inherited".equals(domainType))
					domain = new InheritedDomain();
			} else if (propName.equals("codedValues")) {
				// If several domain-defining fields appear, the last one read decides the result.
				domain = CodedValueDomain.fromJson(parser);
			} else if (propName.equals("range")) {
				domain = RangeDomain.fromJson(parser);
			} else {
				parser.skipChildren();
			}
		}
		// With no recognized type, codedValues or range field, the result is null and the name is
		// dropped.
		if (domain != null) {
			domain.domainName = domainName;
		}
		return domain;
	}

	/**
	 * Serializes the given domain into JSON format.
	 * 
	 * @param domain
	 * @return serialized domain in JSON.
	 */
	public static String toJson(Domain domain) throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator jgenerator = GeometryJsonUtils.createGenerator(writer);
		jgenerator.writeStartObject();

		jgenerator.writeStringField("name", domain.domainName);

		// Range domains nest minValue and maxValue under "range"; the coded-value branch writes
		// its entries under "codedValues". Other subclasses get only the name.
		if (domain instanceof RangeDomain) {
			jgenerator.writeStringField("type", "range");
			jgenerator.writeFieldName("range");
			jgenerator.writeStartObject();
			RangeDomain range = (RangeDomain) domain;
			jgenerator.writeNumberField("minValue", range.getMinValue());
			jgenerator.writeNumberField("maxValue", range.getMaxValue());
			jgenerator.writeEndObject();
		} else if (domain instanceof CodedValueDomain) {
			jgenerator.writeStringField("type", "codedValues");
			jgenerator.writeFieldName("codedValues");
			jgenerator.writeStartArray();

			CodedValueDomain codedvalueDomain = (CodedValueDomain) domain;
			Map<String, String> codedValues = codedvalueDomain.getCodedValues();

			Iterator<Entry<String, String>> iterator = codedValues.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				jgenerator.writeStartObject();
				jgenerator.writeStringField("code", entry.getKey());
				jgenerator.writeStringField("value", entry.getValue());
				jgenerator.writeEndObject();
			}

			jgenerator.writeEndArray();

		}
		jgenerator.writeEndObject();
		jgenerator.close();
		return writer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Domains are equal only when they have the same concrete class and the same name,
		// including both names being null.
		if (getClass() != obj.getClass())
			return false;
		Domain other = (Domain) obj;
		if (domainName == null) {
			if (other.domainName != null)
				return false;
		} else if (!domainName.equals(other.domainName))
			return false;
		return true;
	}

	/**
	 * Get the domain Name
	 * 
	 * @return domain Name
	 */
	public String getDomainName() {
		return domainName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((domainName == null) ? 0 : domainName.hashCode());
		return result;
	}

	/**
	 * Sets the domain name.
	 * 
	 * @param domainName
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	@Override
	public String toString() {
		return "Domain [domainName=" + domainName + "]";
	}

}

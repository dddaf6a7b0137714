package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents a feature type for a feature layer.
 * 
 */
public class FeatureType implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private HashMap<String, Domain> domains;
	private List<FeatureTemplate> templates;

	public FeatureType() {

	}

	/**
	 * Parse a JSON representation of a FeatureType read from a
	 * {@link JsonParser} instance.
	 * 
	 * @param jsonParser
	 *            Points to the start of the JSON FeatureType description.
	 * @return In-memory representation of a FeatureType instance.
	 * @throws JsonParseException
	 */
	public static FeatureType fromJson(JsonParser jsonParser)
			throws IOException {
		// Built before the start check and discarded when the parser is not at an object.
		FeatureType featureType = new FeatureType();
				
		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			return null;
		}

		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String currentName = jsonParser.getCurrentName();
			JsonToken token = jsonParser.nextToken();

            if ("id".equals(currentName)) {
                featureType.id = jsonParser.getText();
            } else if ("name".equals(currentName)) {
                featureType.name = jsonParser.getText();
            } else if ("domains".equals(currentName))
            {
                 
               // domains is null when the value is not a JSON object.
               featureType.domains = parseDomains (jsonParser);              
            } 
			else if ("templates".equals(currentName)) {
				if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					featureType.templates = new ArrayList<FeatureTemplate>();
					// Reads elements until END_ARRAY; each element starts on its first token.
					while (true) {
						token = jsonParser.nextToken();
						if (token != JsonToken.END_ARRAY) {
							// An element that is not an object adds a null entry, since
							// FeatureTemplate.fromJson returns null for it.
							FeatureTemplate e = FeatureTemplate.fromJson(jsonParser);
							featureType.templates.add(e);
						} else {
							break;
						}
					}
				}
            }
            else 
            {
                jsonParser.skipChildren();
            }

		}

		return featureType;
	}
	
	void setTemplates(List<FeatureTemplate> templates)
	{
		this.templates = templates;	
	}

	/**
	 * Returns the collection of string - domain pairs in the file with the code as
	 * domain key.
	* 
	 * @return The collection of string - domain pairs in the file with the code as
		 * domain key.
	 */
	public HashMap<String, Domain> getDomains() {
		return this.domains;
	}

	/**
	 * Returns the id of the feature type.
	 * 
	 * @return The id of the feature type.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Returns the name of the feature type.
	 * 
	 * @return The name of the feature type.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns an array of feature templates defined by the type.
	 * 
	 * @return An array of feature templates defined by the type.
	 */
	public FeatureTemplate[] getTemplates() {
		// Builds a new array on each call; null when no templates were set.
		return templates == null ? null : templates.toArray(new FeatureTemplate[0]);
	}

	/**
	 * Returns string containing key information of the object.
	 * 
	 * @return A string containing the id, name and domains of the object.
	 */
	@Override
	public String toString() {
		// Templates are not part of this text.
		return "Type: [ id: " + id + ", name: " + name + ", domains: " + domains
				+ "]";
	}

	/**
	 * Leaves templates null; the other constructor leaves domains null.
	 */
	public FeatureType(String id, String name,
			HashMap<String, Domain> domains) {
		super();
		this.id = id;
		this.name = name;
		this.domains = domains;
	}

	public FeatureType(String id, String name,
			List<FeatureTemplate> templates) {
		super();
		this.id = id;
		this.name = name;
		this.templates = templates;
	}

	/**
	 * Maps each key to the Domain parsed from its value; a repeated key keeps the last value.
	 */
	private static HashMap<String, Domain>  parseDomains (JsonParser jsonParser) throws IOException
		{
			HashMap<String, Domain> domains = new HashMap<String, Domain>(); 
			
			if (!GeometryJsonUtils.isStartObject(jsonParser)) {
				return null;
			}
			
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
								
				String currentName = jsonParser.getCurrentName();
				jsonParser.nextToken();
				Domain dom =  Domain.fromJson(jsonParser);
				domains.put(currentName, dom);
				
			}	
						
			return domains;
		} 

	
	
}

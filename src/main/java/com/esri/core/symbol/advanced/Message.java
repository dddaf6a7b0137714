package com.esri.core.symbol.advanced;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The Class Message.
 * It contains a unique ID and a set of properties whose keys are compared ignoring case.
 */
public class Message {

	/** The ID key. */
	private static final String ID_KEY = "_id";
	
	/**
	 * The Class CaseInsensitiveComparator.
	 */
	private class CaseInsensitiveComparator implements Comparator {
		
		/**
		 * Compare ignore case.
		 * 
		 * @param s1 the first string
		 * @param s2 the second string
		 * @return the comparison result of the lower-cased strings
		 */
		public int compareIgnoreCase(String s1, String s2) {
			// Keys that differ only in case compare equal, so "_ID", "_Id" and "_id" all name one
			// entry. A null key throws NullPointerException here.
			return s1.toLowerCase().compareTo(s2.toLowerCase());
		}

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareIgnoreCase((String) arg0, (String) arg1);
		}
	}

	/** The properties. */
	private Map<String, Object> properties = new TreeMap<String, Object>(
			new CaseInsensitiveComparator());
	
	/**
	 * Instantiates a new message.
	 */
	public Message() {	
	}
		
	/**
	 * Adds the properties of a map to the message.
	 * If the map has the same keys, it will replace the properties.
	 *
	 * @param attributes the attributes
	 */
	public void addProperties(Map<String, Object> attributes) {
		// When a key matches an existing one ignoring case, the stored value is replaced and the
		// key keeps its first spelling.
		this.properties.putAll(attributes);
	}
	
	/**
	 * Gets the id.
	 *
	 * @return the ID
	 */
	public String getID() {
		// Matches the ID under any casing, including MessageHelper.MESSAGE_ID_PROPERTY_NAME
		// ("_ID").
		Object v = properties.get(ID_KEY);
		return v != null ? v.toString() : null;
	}
	
	/**
	 * Gets an unmodifiable view of the properties map.
	 *
	 * @return the properties
	 */
	public Map<String, Object> getProperties() {
		return Collections.unmodifiableMap(this.properties);
	}
	
	/**
	 * Gets the property.
	 *
	 * @param key the key
	 * @return the property
	 */
	public Object getProperty(String key) {
		return this.properties.get(key);
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new ID
	 */
	public void setID(String id) {
		this.properties.put(ID_KEY, id);
	}
	
	/**
	 * Sets the attributes.
	 *
	 * @param attributes the attributes
	 */
	public void setProperties(Map<String, Object> attributes) {
		this.properties.clear();
		this.properties.putAll(attributes);
	}

	/**
	 * Sets the property.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void setProperty(String key, Object value) {
		this.properties.put(key, value);
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Message [mID=" + this.properties.get(ID_KEY) 
				+ ", mProperties="+ this.properties + "]";
	}

	public Message(JsonParser jsonParser) {		
		try {
			if (GeometryJsonUtils.isStartObject(jsonParser))
				while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
					// Each pass reads a field name, then advances to that field's value. Only the
					// value's text is stored.
					String curName = jsonParser.getCurrentName();
					jsonParser.nextToken();
					// An ID field in any casing is stored through setID, so it ends up under the
					// single ID entry.
					if (ID_KEY.equalsIgnoreCase(curName)) {
						this.setID(jsonParser.getText());
					} else {
						this.setProperty(curName, jsonParser.getText());
					}
				}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Message(Message message) {
		this.properties.putAll(message.properties); 
	}
}

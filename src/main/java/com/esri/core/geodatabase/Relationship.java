/*
 * Describes a relationship from one geodatabase table to another, parsed from JSON. listFromJson
 * walks an object, and for its "relationships" array it hands each entry to fromJson, which fills
 * the id, name, key field, related table id, composite flag and the cardinality and role enums.
 * Keys that are not recognised are skipped along with their nested content. The related table
 * comes from setRelatedTable, or else from a search of the geodatabase's tables by id.
 */
package com.esri.core.geodatabase;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class Relationship {

	public enum Cardinality {
		ONE_TO_ONE("esriRelCardinalityOneToOne"), 
		ONE_TO_MANY("esriRelCardinalityOneToMany"), 
		MANY_TO_MANY("esriRelCardinalityManyToMany");

		String value;

		Cardinality(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Matches the exact service string, for example "esriRelCardinalityOneToMany" gives
		 * ONE_TO_MANY. An unknown or null string gives null.
		 */
		public static Cardinality get(String value) {
			for (Cardinality card : Cardinality.values()) {
				if (card.value.equals(value))
					return card;
			}
			return null;
		}

		@Override
		public String toString() {
			// Prints the constant with its service string, for example
			// ONE_TO_MANY(esriRelCardinalityOneToMany).
			return super.toString() + "(" + value + ")";
		}

	}

	public enum Role {
		ORIGIN("esriRelRoleOrigin"),
		DESTINATION("esriRelRoleDestination");

		String value;

		Role(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static Role get(String value) {
			for (Role role : Role.values()) {
				if (role.value.equals(value))
					return role;
			}
			return null;
		}

		@Override
		public String toString() {
			return super.toString() + "(" + value + ")";
		}

	}

	int relationId;
	String relationName;
	String keyField;

	private int relatedTableId;

	Cardinality cardinality;

	Role role;

	boolean composite;

	private Geodatabase geodatabase;

	private GeodatabaseFeatureTable relatedTable;

	/**
	 * The parser must sit on a start-object token. Each pass reads the key and then moves to its
	 * value, and skipChildren consumes an unknown nested object or array whole so the loop stays
	 * aligned. A cardinality or role string that is not recognised leaves that field null.
	 */
	public static Relationship fromJson(JsonParser jsonParser,
			Geodatabase geodatabase) throws IOException {

		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			throw new RuntimeException("Illegal format for relationships.");
		}

		Relationship rtv = new Relationship();
		rtv.geodatabase = geodatabase;

		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

			String currentName = jsonParser.getCurrentName();

			jsonParser.nextToken();

			if ("id".equals(currentName)) {
				rtv.relationId = jsonParser.getIntValue();
			} else if ("name".equals(currentName)) {
				rtv.relationName = jsonParser.getText();
			} else if ("relatedTableId".equals(currentName)) {
				rtv.relatedTableId = jsonParser.getIntValue();
			} else if ("cardinality".equals(currentName)) {
				rtv.cardinality = Relationship.Cardinality.get(jsonParser
						.getText());
			} else if ("role".equals(currentName)) {
				rtv.role = Relationship.Role.get(jsonParser.getText());
			} else if ("keyField".equals(currentName)) {
				rtv.keyField = jsonParser.getText();
			} else if ("composite".equals(currentName)) {
				rtv.composite = jsonParser.getBooleanValue();
			} else {
				jsonParser.skipChildren();
			}
		}

		return rtv;

	}

	/**
	 * A null geodatabase throws before any parsing. Input that does not start with an object gives
	 * null, while an object without "relationships" gives an empty list.
	 */
	public static List<Relationship> listFromJson(JsonParser jsonParser,
			Geodatabase geodatabase) throws IOException {

		if (geodatabase == null) {
			throw new RuntimeException("Geodatabase can't be null.");
		}
		List<Relationship> rv = new ArrayList<Relationship>();

		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			return null;
		}

		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

			String currentName = jsonParser.getCurrentName();

			jsonParser.nextToken();

			if ("relationships".equals(currentName)) {

				if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						Relationship f = Relationship.fromJson(jsonParser,
								geodatabase);
						rv.add(f);
					}
				}
			} else {
				jsonParser.skipChildren();
			}

		}

		return rv;

	}

	public Relationship() {
	}

	int getRelatedTableId() {
		return relatedTableId;
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	public int getId() {
		return relationId;
	}

	public String getKeyField() {
		return keyField;
	}

	public String getName() {
		return relationName;
	}

	/**
	 * A table found by the search is not stored in relatedTable, so each call searches again. The
	 * method returns null when no table's layer id equals relatedTableId.
	 */
	public GeodatabaseFeatureTable getRelatedTable() {

		if (relatedTable != null) {
			return relatedTable;
		}

		for (GeodatabaseFeatureTable table : this.geodatabase
				.getGeodatabaseTables()) {

			if (table.getLayerServiceInfo().getId() == relatedTableId)
				return table;

		}
		return null;

	}

	public Role getRole() {
		return role;
	}

	public boolean isComposite() {
		return composite;
	}

    @Override
	public String toString() {
		return "Relationship [id=" + relationId + ", name=" + relationName
				+ "]";
	}

	void setRelatedTable(GeodatabaseFeatureTable table) {
		this.relatedTable = table;

	}

}

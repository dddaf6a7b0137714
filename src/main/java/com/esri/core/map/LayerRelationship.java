package com.esri.core.map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * A LayerRelationship describes a relationship between a layer or table of a map service and a related layer or
 * table. Instances are read from their JSON representation and hold the relationship id, its name, the id of the
 * related table, the key field, the cardinality, the role of the layer and whether the relationship is composite.
 */
public class LayerRelationship {

	/**
	 * Cardinality defines the cardinality between the key field in the related table and the feature in the
	 * layer/table.
	 */
	public enum Cardinality {
		/**
		 * Each constant carries the string the service uses in JSON, and get matches against it
		 * exactly and case-sensitively.
		 */
		ONE_TO_ONE("esriRelCardinalityOneToOne"),
		ONE_TO_MANY("esriRelCardinalityOneToMany"),
		MANY_TO_MANY("esriRelCardinalityManyToMany");

		String value;

		public static Cardinality get(String v) {
			for (Cardinality f : Cardinality.values()) {
				if (f.value.equals(v)) {
					return f;
				}
			}
			// Null or any unlisted string gives null rather than an exception, so a relationship
			// read from JSON can have a null cardinality.
			return null;
		}

		Cardinality(String v) {
			value = v;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			// Keeps the constant name and appends the service string, e.g.
			// ONE_TO_MANY(esriRelCardinalityOneToMany).
			return super.toString() + "(" + value + ")";
		}
	}

	/**
	 * The role of the layer indicates whether the underlying map service treats the layer as the origin table of a
	 * relationship or the destination table of the relationship.
	 */
	public enum Role {
		ORIGIN("esriRelRoleOrigin"),
		DESTINATION("esriRelRoleDestination");

		String value;

		public static Role get(String v) {
			for (Role f : Role.values()) {
				if (f.value.equals(v)) {
					return f;
				}
			}
			// As with Cardinality, null or an unlisted string gives null.
			return null;
		}

		Role(String v) {
			value = v;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return super.toString() + "(" + value + ")";
		}
	}

	private int id;
	private String name;
	private int relatedTableId;
	private Cardinality cardinality;
	private Role role;
	private String keyField;
	private boolean composite;

	/**
	 * Construct a LayerRelationship instance from its JSON representation
	 * 
	 * @param parser
	 * @return LayerRelationship instance
	 * @throws JsonParseException
	 */
	public static LayerRelationship fromJson(JsonParser parser) throws IOException {

		// The parser must already sit on the object's START_OBJECT. On any other token nothing is
		// consumed and null is returned.
		JsonToken tk = parser.getCurrentToken();

		if (tk != JsonToken.START_OBJECT)
			return null;

		LayerRelationship r = new LayerRelationship();
		// Each pass reads a field name, then steps onto its value. Absent fields keep their
		// defaults: 0 for the ids, null for strings and enums, false for composite.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fn = parser.getCurrentName();
			parser.nextToken();
			if ("id".equals(fn)) {
				r.id = parser.getIntValue();
			} else if ("name".equals(fn)) {
				r.name = parser.getText();
			} else if ("relatedTableId".equals(fn)) {
				r.relatedTableId = parser.getIntValue();
			} else if ("cardinality".equals(fn)) {
				r.cardinality = Cardinality.get(parser.getText());
			} else if ("role".equals(fn)) {
				r.role = Role.get(parser.getText());
			} else if ("keyField".equals(fn)) {
				r.keyField = parser.getText();
			} else if ("composite".equals(fn)) {
				r.composite = parser.getBooleanValue();
			} else {
				// Unknown fields may hold objects or arrays, and skipping their children keeps the
				// loop aligned on field names.
				parser.skipChildren();
			}
		}

		return r;
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	/**
	 * The id of a LayerRelationship identifies the relationship.
	 * 
	 * @return id of the LayerRelationship instance
	 */
	public int getId() {
		return id;
	}

	public String getKeyField() {
		return keyField;
	}

	/**
	 * Name of the relationship.
	 * 
	 * @return name of the relationship
	 */
	public String getName() {
		return name;
	}

	/*
	 * Id of the related layer in the underlying map service.
	 */
	public int getRelatedTableId() {
		return relatedTableId;
	}

	public Role getRole() {
		return role;
	}

	public boolean isComposite() {
		return composite;
	}

	@Override
	public String toString() {
		return "[Id: " + id + ", Name: " + name + ", RelatedTableId: " + relatedTableId + ", Cardinality: " + cardinality + ", Role: "
				+ role + ", composite: " + composite + "]";
	}

}

/*
 * Holds the id and name of one table entry of a map service. MapServiceInfo.fromJson calls
 * fromJson once for each element of its "tables" array, and equals and hashCode compare both
 * fields.
 */
package com.esri.core.ags;

import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class Table implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;

	String name;

	public static Table fromJson(JsonParser parser) throws IOException {
		// Returns null without reading when the parser is not on an object start; MapServiceInfo
		// then adds that null to its list.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		Table table = new Table();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String currentName = parser.getCurrentName();
			parser.nextToken();

			// A missing "id" key leaves id at 0 and a missing "name" leaves name null.
			if ("id".equals(currentName)) {
				table.id = parser.getIntValue();
			} else if ("name".equals(currentName)) {
				table.name = parser.getText();
			} else {
				// Other keys are skipped with their nested content so the loop stays on field
				// names.
				parser.skipChildren();
			}
		}

		return table;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class equality, so subclass instances are never equal to a Table.
		if (Table.class != obj.getClass())
			return false;
		Table other = (Table) obj;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// The label reads "Tables" even though one entry is printed.
		return "Tables [id=" + id + ", name=" + name + "]";
	}

}

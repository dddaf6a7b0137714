/*
 * Gives each slope kind a fixed integer code, which toJson hands to the JSON generator under the
 * "slopeType" key.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

public enum SlopeType {
	NONE(0), DEGREE(1), PERCENT_RISE(2), SCALED(3);

	private final int value;

	SlopeType(int v) {
		value = v;
	}

	public void toJson(JsonGenerator jgen) throws IOException {
		// The integer code is passed, not the constant name, so PERCENT_RISE passes 2.
		GeometryJsonUtils.writeIntField(jgen, "slopeType", value);
	}
}

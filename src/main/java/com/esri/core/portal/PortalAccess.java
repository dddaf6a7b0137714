/*
 * Maps group access strings to constants by their wire value; parse returns null for null or
 * unknown input.
 */
package com.esri.core.portal;

import java.util.EnumSet;

/**
 * Access types for portal groups
 */
public enum PortalAccess {

	PRIVATE("private"), SHARED("shared"), ORGANIZATION("org"), PUBLIC("public");

	String value;

	PortalAccess(String value) {
		this.value = value;
	}

	static PortalAccess parse(String val, boolean isPre162) {

		if (val == null)
			return null;

		EnumSet<PortalAccess> types = EnumSet.allOf(PortalAccess.class);
		for (PortalAccess t : types)
			if (t.toString().equals(val))
				return t;

		// Older portals may send the full word, so "organization" in any letter case maps to
		// ORGANIZATION only in that case.
		if (isPre162) {
			if (val.equalsIgnoreCase("ORGANIZATION"))
				return ORGANIZATION;
		}
    // unknown values give no access

		return null;
	}

	@Override
	public String toString() {
		return value;
	}
}

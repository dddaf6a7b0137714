/*
 * Pairs each travel direction with its service string, which toString returns; get scans the
 * constants for an exact match and returns null otherwise, null input included.
 */
package com.esri.core.tasks.na;

public enum NATravelDirection {
	FROM_FACILITY("esriNATravelDirectionFromFacility"),
	TO_FACILITY("esriNATravelDirectionToFacility"),
	SERVER_DEFAULT("default");
	
	String mType;

	NATravelDirection(String value) {
		mType = value;
	}	
	
	public static NATravelDirection get(String str) {
		for (NATravelDirection item : NATravelDirection.values()) {
			if (item.mType.equals(str))
				return item;
		}
		return null;
	}	
	
	@Override
	public String toString() {
		return mType;
	}
}

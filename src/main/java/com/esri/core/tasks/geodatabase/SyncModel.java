package com.esri.core.tasks.geodatabase;

/**
 * An enum type that represents the model to use when synchronizing the geodatabase.
 */
public enum SyncModel {
	/**
	 * Constant names differ from the service values: GEODATABASE is "perReplica" and LAYER is
	 * "perLayer".
	 */
	GEODATABASE("perReplica"),
	LAYER("perLayer");
	
	/**
	 * Exact, case-sensitive match. Null or unknown text returns null.
	 */
	public static SyncModel fromString(String value) {
		SyncModel type = null;

		if ("perReplica".equals(value)) {
			type = GEODATABASE;
		} else if ("perLayer".equals(value)) {
			type = LAYER;
		}
		return type;
	}
	
	private String _value;
	
	SyncModel(String value) {
		_value = value;
	}
	
	public String getValue() {
		return _value;
	}
	
	@Override
	public String toString() {
		return _value;
	}
}

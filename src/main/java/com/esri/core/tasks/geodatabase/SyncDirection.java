package com.esri.core.tasks.geodatabase;

/**
 * An enum type that represents the direction of synchronization an object is to
 * be synced.
 */
public enum SyncDirection {
  DOWNLOAD("download"),
	UPLOAD("upload"),
	BIDIRECTIONAL("bidirectional"),
	NONE("none");

  /**
   * Parses a service value into a sync direction.
   * 
   * @param value
   * @return the matching direction, or null if the value is unknown
   */
  public static SyncDirection fromString(String value) {
    // Matching is exact and case-sensitive. Null or unknown text returns null instead of throwing.
    SyncDirection type = null;

	if ("download".equals(value)){
		type = DOWNLOAD;
	} else if ("upload".equals(value)){
		type = UPLOAD;
	} else if ("bidirectional".equals(value)){
		type = BIDIRECTIONAL;
	} else if ("none".equals(value)){
		type = NONE;
	}
    return type;
  }

  private String _value;

  SyncDirection(String value) {
    _value = value;
  }

  public String getValue() {
    return _value;
  }

  @Override
  public String toString() {
    // Returns the service value, for example "bidirectional", not the constant name.
    return _value;
  }
}

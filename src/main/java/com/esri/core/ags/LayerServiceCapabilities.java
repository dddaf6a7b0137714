package com.esri.core.ags;

/**
 * The LayerServiceCapabilities class represents a Map Service's layer
 * capabilities
 * 
 */

public class LayerServiceCapabilities {
	/*
	 * These fields are flags that define what features are supported by a Map
	 * Layer
	 */
	protected boolean supportsQuery;
	protected boolean supportsCreate;
	protected boolean supportsDelete;
	protected boolean supportsUpdate;
	protected boolean supportsEditing;
	protected boolean supportsSync;
	protected String originalString;

	/*
	 * LayerServiceCapabilities are essentially 'flag strings' that have the
	 * format such as: Query, Create, Update, Delete, Sync, Editing
	 */
	public LayerServiceCapabilities(String capabilities) {
		// Kept verbatim, possibly null, and returned by toString.
		this.originalString = capabilities;
		// Null or empty input leaves every flag false.
		if (capabilities != null && capabilities.length() > 0) {
			// Each flag is a case-insensitive substring test, so separators and order do not
			// matter, and a longer word containing a keyword also sets its flag.
			String lowercaseString = capabilities.toLowerCase();
			if (lowercaseString.contains("query")) {
				supportsQuery = true;
			}

			if (lowercaseString.contains("create")) {
				supportsCreate = true;
			}

			if (lowercaseString.contains("delete")) {
				supportsDelete = true;
			}

			if (lowercaseString.contains("update")) {
				supportsUpdate = true;
			}
			
			// Editing is a separate flag; create, update and delete do not imply it, and it does
			// not imply them.
			if (lowercaseString.contains("editing")) {
				supportsEditing = true;
			}
			
			if (lowercaseString.contains("sync")) {
				supportsSync = true;
			}			
		}
	}

	/**
	 * Returns true if creation of features is supported, false if not
	 * 
	 * @return true if creation is supported, false if creation of features is
	 *         not supported
	 */
	public boolean isCreateSupported() {
		return supportsCreate;
	}

	/**
	 * Returns true if deletion of features is supported, false if not
	 * 
	 * @return true if deletion is supported, false if deletion of features is
	 *         not supported
	 */
	public boolean isDeleteSupported() {
		return supportsDelete;
	}

	/**
	 * Returns true if editing of features is supported, false if not
	 * 
	 * @return true if editing is supported, false if editing of features is not
	 *         supported
	 */
	public boolean isEditingSupported() {
		return supportsEditing;
	}

	/**
	 * Returns true if querying is supported, false if not
	 * 
	 * @return true if querying is supported, false if querying is not supported
	 */
	public boolean isQuerySupported() {
		return supportsQuery;
	}

	/**
	 * Returns true if sync for features is supported, false if not
	 * 
	 * @return true if sync is supported, false if sync for features is not
	 *         supported
	 */
	public boolean isSyncSupported() {
		return supportsSync;
	}

	/**
	 * Returns true if updates on features is supported, false if not
	 * 
	 * @return true if updating is supported, false if updates on features is
	 *         not supported
	 */
	public boolean isUpdateSupported() {
		return supportsUpdate;
	}

	@Override
	public String toString() {
		// Null when constructed from null, not an empty string.
		return originalString;
	}

}

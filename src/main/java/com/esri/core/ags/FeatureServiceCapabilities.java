package com.esri.core.ags;

/**
 * Subclass of LayerServiceCapabilities which includes Feature Service specific
 * capabilities
 * 
 */
public class FeatureServiceCapabilities extends LayerServiceCapabilities {
	/*
	 * These fields are flags that define what features are supported by a
	 * Feature Layer
	 */
	private boolean supportsUploads;

	/*
	 * FeatureServerCapabilities are essentially 'flag strings' that may
	 * contain: Query, Create, Update, Delete, Editing, Uploads, Sync
	 */
	public FeatureServiceCapabilities(String originalString) {
		// The superclass sets the other flags and keeps the raw string for toString.
		super(originalString);
		if (originalString != null && originalString.length() > 0) {
			String lowercaseString = originalString.toLowerCase();
			// Case-insensitive substring match; null or empty input leaves the flag false.
			if(lowercaseString.contains("uploads")) {
				supportsUploads = true;
			}
		}
	}

	/**
	 * 
	 * @return true if Uploads are supported on the Feature Layer, false if not
	 */
	public boolean isUploadsSupported() {
		return supportsUploads;
	}
}

package com.esri.core.map;

/**
 *  format of the exported image.
 */
public enum ImageFormat {
	/**
	 * JPG or PNG format.
	 */
	JPG_PNG("jpgpng"),
	PNG("png"),
	PNG8("png8"),
	PNG24("png24"),
	JPG("jpg"), 
	BMP("bmp"), 
	GIF("gif"), 
	TIFF("tiff"), 
	PNG32("png32");

	private final String formatName;

	ImageFormat(String formatName) {
		this.formatName = formatName;
	}
	
	/**
	 * Returns an ImageFormat object for the given format name.
	 * @param formatName the format name
	 * @return an instance of ImageFormat object for the given name, or null if no matching format is found.
	 */
	static public ImageFormat fromString(String formatName) {
	    if (formatName == null)
	      return null;
	    for (ImageFormat mode : ImageFormat.values()) {
	      // Exact, case-sensitive match on the name toString returns, so fromString(f.toString())
	      // gives f back.
	      if (formatName.equals(mode.formatName)) {
	        return mode;
	      }
	    }
	    return null;
	  }

	@Override
	public String toString() {
		return this.formatName;
	}
}

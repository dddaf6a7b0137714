package com.esri.core.map.popup;

/**
 * An image media value representation.
 *
 */
public class PopupImageMediaValue extends PopupMediaValue {
	String sourceURL ;
	String linkURL ;
	/**
	 * Defaults to true, so an image scales unless told otherwise.
	 */
	boolean scaleImage = true ;
	/**
	 * Equal when the source URL, link URL and scale flag all match, with null matching only null.
	 * The runtime class must match exactly, so a subclass is never equal to this class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (PopupImageMediaValue.class != obj.getClass())
			return false;
		PopupImageMediaValue other = (PopupImageMediaValue) obj;
		if (linkURL == null) {
			if (other.linkURL != null)
				return false;
		} else if (!linkURL.equals(other.linkURL))
			return false;
		if (scaleImage != other.scaleImage)
			return false;
		if (sourceURL == null) {
			if (other.sourceURL != null)
				return false;
		} else if (!sourceURL.equals(other.sourceURL))
			return false;
		return true;
	}
	/**
	 * Gets the URL of the hyperlink to use if this PopupImageMediaValue is the active PopupMediaValue when displayed as a PopupMediaInfo.
	 * @return Returns the URL of the hyperlink to use if this PopupImageMediaValue is the active PopupMediaValue when displayed as a PopupMediaInfo.
	 */
	public String getLinkURL() {
		return linkURL;
	}
	/**
	 * Gets the URL of the image.
	 * @return Returns the URL of the image.
	 */
	public String getSourceURL() {
		return sourceURL;
	}
	
	@Override
	public VALUE_TYPE getType() {
		return VALUE_TYPE.IMAGE;
	}
	/**
	 * Hashes the same three members as equals so equal values hash alike. 1231 and 1237 are the
	 * values Boolean.hashCode gives for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((linkURL == null) ? 0 : linkURL.hashCode());
		result = prime * result + (scaleImage ? 1231 : 1237);
		result = prime * result
				+ ((sourceURL == null) ? 0 : sourceURL.hashCode());
		return result;
	}
	/**
	 * Gets whether the image should scale to fill the available space.
	 * @return Returns whether the image should scale to fill the available space.
	 */
	public boolean isScaleImage() {
		return scaleImage;
	}
	/**
	 * Sets the URL of the hyperlink to use if this PopupImageMediaValue is the active PopupMediaValue when displayed as a PopupMediaInfo.
	 * @param linkURL - the URL of the hyperlink
	 */
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	/**
	 * Sets whether the image should scale to fill the available space.
	 * @param scaleImage - a boolean to set whether the image should scale to fill the available space.
	 */
	public void setScaleImage(boolean scaleImage) {
		this.scaleImage = scaleImage;
	}
	/**
	 * Sets the URL of the image.
	 * @param sourceURL - the URL of the image
	 */
	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}
	
	@Override
	public String toString() {
		return "PopupImageMediaValue [Source URL=" + sourceURL
				+ ", Link URL=" + linkURL + "]";
	}

}

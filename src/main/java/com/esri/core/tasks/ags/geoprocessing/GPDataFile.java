package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class represents a file data input or output parameter to a Geoprocessing
 * {@link GPTask}.
 * 
 * 
 */
public class GPDataFile extends GPParameter {

	/**
	 * Specifies the SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private URL url;
	
	/**
	 * Creates an empty instance of <code>GPDataFile</code> object without the
	 * <code>paramName</code>.
	 */
	public GPDataFile() {
		this("");
	}

	/**
	 * Creates an instance of <code>GPDataFile</code> object with the specified
	 * <code>paramName</code>.
	 * 
	 * @param paramName
	 *            the name of the parameter in the <code>Geoprocessing</code>
	 */
	public GPDataFile(String paramName) {
		super();
		setParamName(paramName);
		this.dataType = "GPDataFile";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (GPDataFile.class != obj.getClass())
			return false;
		GPDataFile other = (GPDataFile) obj;
		// Two files with null URLs are equal. Only the URL is compared, not the parameter name.
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	/*
	 * (nodoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#fromJson(org.codehaus
	 * .jackson.JsonParser)
	 */
	@Override
	public void fromJson(JsonParser jp) throws  MalformedURLException, IOException {
		// Must start on an object. Anything else throws EsriServiceException.
		if (!GeometryJsonUtils.isStartObject(jp)) {
			throw new EsriServiceException("Unable to parse the Response for thie GPDataFile.");
		}
		String fieldName;	
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			fieldName = jp.getCurrentName();
			// Moves to the value of the field.
			jp.nextToken();
			if ("url".equals(fieldName)) {
				// A badly formed URL string throws MalformedURLException out of this method.
				this.url = new URL(jp.getText());
			}
			else {
				// Other fields are skipped together with their nested content.
				jp.skipChildren();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPParameter#generateValueParams()
	 */
	@Override
	public String generateValueParams() throws IOException {
		// Sends the whole parameter serialized as JSON, not just the URL text.
		return GeometryJsonUtils.toJsonString(this);
	}

	/**
	 * Returns the URL object for this <code>GPDataFile</code> parameter.
	 * 
	 * @return the url
	 */
	public URL getUrl() {
		return url;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null URL hashes to 0, giving 31, and this matches the null handling in equals.
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Sets the URL for this <code>GPDataFile</code> parameter.
	 * 
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

}

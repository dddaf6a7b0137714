package com.esri.core.map.bing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Response of WebService call. It optionally takes a {@link Result} class for
 * parsing of the actual results (if provided).
 */
public class Response<V extends Result> {
	private String authenticationResultCode;
	private URL brandLogoUri;
	private String copyright;
	private int statusCode;
	private String statusDescription;
	private String traceId;

	private Class<V> resultType;
	private List<V> results;
	/**
	 * -1 means no output spatial reference. This value is handed to every result while parsing, so
	 * setOutSR must be called before fromJson.
	 */
	private int outSR = -1;

	/**
	 * resultType needs an accessible no-argument constructor, because each resource is created
	 * with newInstance.
	 */
	public Response(Class<V> resultType) {
		this.resultType = resultType;
	}

	public void fromJson(JsonParser parser) throws IllegalAccessException,
			InstantiationException, MalformedURLException,
			IOException {
		// Unlike the other fromJson methods, a value that is not an object throws instead of
		// returning null.
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("authenticationResultCode".equals(fieldName)) {
				authenticationResultCode = parser.getText();
			} else if ("brandLogoUri".equals(fieldName)) {
				// A value that is not a valid URL throws MalformedURLException out of fromJson.
				brandLogoUri = new URL(parser.getText());
			} else if ("copyright".equals(fieldName)) {
				copyright = parser.getText();
			} else if ("statusCode".equals(fieldName)) {
				statusCode = parser.getIntValue();
			} else if ("statusDescription".equals(fieldName)) {
				statusDescription = parser.getText();
			} else if ("traceId".equals(fieldName)) {
				traceId = parser.getText();
			} else if ("resourceSets".equals(fieldName)) {
				// Resources from every resource set are flattened into one list. Keys other than
				// resources inside a set are skipped.
				results = new ArrayList<V>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					// Walks the fields of one resource-set object. The outer loop has just stepped
					// onto its opening brace.
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						String noResourceFieldName = parser.getCurrentName();
						parser.nextToken();
						if ("resources".equals(noResourceFieldName)) {
							while (parser.nextToken() != JsonToken.END_ARRAY) {
								// Each result's fromJson must stop on its own closing brace, or
								// this loop loses its place in the array.
								V result = resultType.newInstance();
								result.fromJson(parser, outSR);
								results.add(result);
							}
						} else {
							parser.skipChildren();
						}
					}
				}
			} else {
				parser.skipChildren();
			}
		}
	}

	/**
	 * The result code of a call authentication.
	 */
	public String getAuthenticationResultCode() {
		return authenticationResultCode;
	}

	/**
	 * The uri for the branding logo that is to be displayed.
	 */
	public URL getBrandLogoUri() {
		return brandLogoUri;
	}

	/**
	 * The copyright notice.
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * The geometry result can be transformed into this spatial reference. In
	 * case not set or negative no spatial reference has been set.
	 */
	public int getOutSR() {
		return outSR;
	}

	/**
	 * The results
	 */
	public List<V> getResults() {
		return results;
	}

	/**
	 * The response status code.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The reponse status description.
	 */
	public String getStatusDescription() {
		return statusDescription;
	}

	/**
	 * The trace id that is specified in the request, if any.
	 */
	public String getTraceId() {
		return traceId;
	}

	/**
	 * Sets the wkid of the spatial reference that is passed on to the results
	 * when they are parsed.
	 */
	public void setOutSR(int outSR) {
		this.outSR = outSR;
	}

}

package com.esri.core.tasks.na;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Description of a network, including service attributes used to solve routing
 * type problems.
 */
public class NetworkDescription {

	private String mNetworkName;
	/**
	 * These lists start empty and are only ever appended to, so the getters never return null for
	 * them.
	 */
	private List<CostAttribute> mCostAttributes = new ArrayList<CostAttribute>();
	private List<RestrictionAttribute> mRestrictionAttributes = new ArrayList<RestrictionAttribute>();
	List<String> mSupportedDirectionsLanguages = new ArrayList<String>();
	List<String> mSupportedDirectionsStyles = new ArrayList<String>();
	private String mDefaultLanguage = null; // used if there is no languages
											// supported.
	String mDefaultDirectionsTimeAttribute = null;
	String mDefaultImpedance = null;
	List<String> mDefaultAccumulates = new ArrayList<String>();

	private NetworkDescription() {
		// Not for public consumption.
	}

	/**
	 * Get a restriction usage parameter values.
	 * 
	 * @return a list of strings. Possible strings are: "Prohibited",
	 *         "Avoid_High", "Avoid_Medium", "Avoid_Low", "Prefer_Low",
	 *         "Prefer_Medium" and "Prefer_High".
	 */
	public static List<String> getRestrictionUsageParameterValues() {
		// A new fixed-size list is built on each call. It supports set but not add or remove.
		return Arrays.asList(new String[] { "Prohibited", "Avoid_High",
				"Avoid_Medium", "Avoid_Low", "Prefer_Low", "Prefer_Medium",
				"Prefer_High" });
	}

	// Reads a network description from the JSON of a route service.
	public static NetworkDescription fromJson(JsonParser jp) throws IOException {
		// This returns null unless the parser is positioned at the start of an object.
		if (!GeometryJsonUtils.isStartObject(jp))
			return null;

		NetworkDescription networkDescription = new NetworkDescription();
		Map<String, Map<String, String>> paramValues = new HashMap<String, Map<String, String>>();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("networkDataset".equals(name)) {
				// If networkDataset is not an object, reading stops for the whole document and a
				// partly filled description is returned.
				if (jp.getCurrentToken() != JsonToken.START_OBJECT)
					break;
				// a network
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					name = jp.getCurrentName();
					jp.nextToken();
					if ("name".equals(name)) {
						networkDescription.mNetworkName = jp.getText();
					} else if ("networkAttributes".equals(name)
							&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							String uType = null;
							String aName = null;
							String rParam = null;
							AttributeUnits uNits = null;
							List<AttributeParameter> params = new ArrayList<AttributeParameter>();
							// This reads the fields of one attribute object. Unknown fields are
							// skipped, including nested values.
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								String attr = jp.getCurrentName();
								jp.nextToken();
								if ("name".equals(attr)) {
									aName = jp.getText();
								} else if ("usageType".equals(attr)) {
									uType = jp.getText();
								} else if ("units".equals(attr)) {
									uNits = AttributeUnits.fromString(jp
											.getText());
								} else if ("restrictionUsageParameterName"
										.equals(attr)) {
									rParam = jp.getText();
								} else if ("parameterNames".equals(attr)
										&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
									while (jp.nextToken() != JsonToken.END_ARRAY) {
										String value = jp.getText();
										if (value != null) {
											// Defaults are found only if attributeParameterValues
											// came earlier in the JSON than networkDataset.
											// Otherwise every parameter gets a null default.
											Map<String, String> paramPairs = paramValues
													.get(aName);
											AttributeParameter p = new AttributeParameter(
													value,
													paramPairs == null ? null
															: paramPairs
																	.get(value));
											params.add(p);
										}
									}
								} else {
									// ignore
									jp.skipChildren();
								}
							}

							// Only cost and restriction attributes are kept, and other usage types
							// are dropped. A cost attribute without a name aborts the whole read
							// with a runtime exception.
							if ("esriNAUTCost".equals(uType)) {
								if (aName == null || aName.isEmpty()) {
									throw new NetworkAnalystException(
											"Service not supported");
								}
								networkDescription.mCostAttributes
										.add(new CostAttribute(aName, uNits,
												params));
							} else if ("esriNAUTRestriction".equals(uType))
								networkDescription.mRestrictionAttributes
										.add(new RestrictionAttribute(aName,
												rParam, params));
						}
					} else {
						// ignore
						jp.skipChildren();
					}
				}
				// finish reading network.
			} else if ("attributeParameterValues".equals(name)
					&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					AttributeParameterValue p = AttributeParameterValue
							.fromJson(jp);
					// create missing entries.
					if (!paramValues.containsKey(p.getAttributeName()))
						paramValues.put(p.getAttributeName(),
								new HashMap<String, String>());
					paramValues.get(p.getAttributeName()).put(
							p.getParameterName(), p.getValue());
				}
			} else if ("directionsSupportedLanguages".equals(name)
					&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					String value = jp.getText();
					if (value != null)
						networkDescription.mSupportedDirectionsLanguages
								.add(value);
				}
			} else if ("directionsStyleNames".equals(name)
					&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					String value = jp.getText();
					if (value != null)
						networkDescription.mSupportedDirectionsStyles
								.add(value);
				}
			} else if ("accumulateAttributeNames".equals(name)
					&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					String value = jp.getText();
					if (value != null)
						networkDescription.mDefaultAccumulates.add(value);
				}
			} else if ("impedance".equals(name)
					&& jp.getCurrentToken() != JsonToken.VALUE_NULL) {
				// A JSON null is skipped, so the default stays null.
				networkDescription.mDefaultImpedance = jp.getText();
			} else if ("directionsTimeAttribute".equals(name)
					&& jp.getCurrentToken() != JsonToken.VALUE_NULL) {
				networkDescription.mDefaultDirectionsTimeAttribute = jp
						.getText();
			} else if ("directionsLanguage".equals(name)
					&& jp.getCurrentToken() != JsonToken.VALUE_NULL) {
				networkDescription.mDefaultLanguage = jp.getText();
			} else {
				// ignore.
				jp.skipChildren();
			}
		}
		return networkDescription;
	}

	/**
	 * Get the cost attributes that may be used for performing routing type
	 * analysis.
	 * 
	 * @return a list of the network cost attributes.
	 */
	public List<CostAttribute> getCostAttributes() {
		// This returns the internal list itself, so changes made by the caller alter this
		// description.
		return mCostAttributes;
	}

	/**
	 * Get the name of the network
	 * 
	 * @return Name of the network dataset.
	 */
	public String getName() {
		return mNetworkName;
	}

	/**
	 * Get the restriction attributes that will be used when performing routing
	 * type analysis.
	 * 
	 * @return a list of the network restriction attributes.
	 */
	public List<RestrictionAttribute> getRestrictionAttributes() {
		return mRestrictionAttributes;
	}

	/**
	 * Get the possible languages for the returned directions.
	 * 
	 * @return Strings representing language abbreviations.
	 */
	public List<String> getSupportedDirectionsLanguages() {
		// With no supported languages, this returns a one-element list holding the default
		// language, which may be [null].
		return mSupportedDirectionsLanguages.isEmpty() ? Arrays
				.asList(new String[] { mDefaultLanguage })
				: mSupportedDirectionsLanguages;
	}

	/**
	 * Get the possible styles for the returned directions.
	 * 
	 * @return a list of the names for direction output string styles.
	 */
	public List<String> getSupportedDirectionsStyles() {
		return mSupportedDirectionsStyles;
	}
}

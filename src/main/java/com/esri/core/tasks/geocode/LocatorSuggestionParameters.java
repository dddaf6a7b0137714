package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.geocode.FindParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the request parameters for suggestions. Values never set are left out of the request, so
 * the defaults the getters report (distance 2000, five suggestions) are not sent.
 */
public class LocatorSuggestionParameters {

    // constants.
    private static final int DEFAULT_MAX_SUGGESTIONS = 5;
    private static final double DEFAULT_DISTANCE = 2000.0;
    private static final String TEXT_KEY = "text";
    private static final String LOCATION_KEY = "location";
    private static final String DISTANCE_KEY = "distance";
    private static final String COUNTRY_CODE_KEY = "countryCode";
    private static final String CATEGORY_KEY = "category";
    private static final String SEARCH_EXTENT_KEY = "searchExtent";
    private static final String MAX_SUGGESTIONS_KEY = "maxSuggestions";
    

    // data members.
    private String mText;
    private Point mLocation;
    /**
     * Null means unset; it is kept boxed so that an explicit setDistance can be told apart from
     * the default.
     */
    private Double mDistance = null; // default distance: 2000
    private String mCountryCode;
    private String mCategory;
    private Envelope mSearchExtent;
    private Integer mMaxSuggestions;
    private SpatialReference mLocationSpatialReference;
    private SpatialReference mSearchExtentSpatialReference;

    /**
     * Constructor.
     * 
     * @param text
     *            the text string (partial or full address or place name) that
     *            you want to find suggestions for.
     */
    public LocatorSuggestionParameters(String text) {
        this.mText = text;
    }

    /**
     * The categories that are used to filter the suggestions.
     * 
     * @return the categories used to filter the suggestions. If not set, the
     *         default null is returned.
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * The country code used to filter the suggestions.
     * 
     * @return the country code used to filter the suggestions. If not set,
     *         the default null is returned.
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * The distance from the location within which to search.
     * 
     * @return the distance. By default, the value is 2000.
     */
    public double getDistance() {
        return (mDistance == null) ? DEFAULT_DISTANCE : mDistance;
    }

    /**
     * Lower level parameter for use by tasks.
     * 
     * @return internal parameter
     */
    FindParams getInternalParameters() {
        FindParams params = new FindParams();
        // LinkedHashMap keeps the insertion order: text, location, distance, category,
        // searchExtent, maxSuggestions, countryCode.
        params.extraParams = new LinkedHashMap<String, String>();
        if (mText != null) {
            params.extraParams.put(TEXT_KEY, mText);
        }
        if (mLocation != null) {
        	// The location is serialized with its own spatial reference, which may be null.
        	params.extraParams.put(LOCATION_KEY, GeometryEngine.geometryToJson(mLocationSpatialReference, mLocation));
        	// Distance is sent only together with a location. setDistance(500) without a location
        	// adds no distance key.
        	if (mDistance != null) {
        		// String.valueOf on a Double keeps the fraction, so 500 is sent as "500.0".
        		params.extraParams.put(DISTANCE_KEY, String.valueOf(mDistance));
        	}
        }
        if (mCategory != null) {
            params.extraParams.put(CATEGORY_KEY, mCategory);
        }
        if (mSearchExtent != null) {
        	params.extraParams.put(SEARCH_EXTENT_KEY, GeometryEngine.geometryToJson(mSearchExtentSpatialReference, mSearchExtent));
        }
        if (mMaxSuggestions != null) {
        	params.extraParams.put(MAX_SUGGESTIONS_KEY,
        			String.valueOf(mMaxSuggestions));
        }
        if (mCountryCode != null) {
            params.extraParams.put(COUNTRY_CODE_KEY, mCountryCode);
        }
        return params;
    }

    /**
     * Specifies the center of the search area.
     * 
     * @return the location used to specify the center of the search area. If
     *         not set, the default null is returned.
     */
    public Point getLocation() {
        return mLocation;
    }

    /**
     * The maximum number of suggested results to return.
     * 
     * @return the maximum number of suggested results. The default value is 5.
     */
    public int getMaxSuggestions() {
        // Falls back to 5 for display only; nothing is sent unless set.
        return (mMaxSuggestions == null) ? DEFAULT_MAX_SUGGESTIONS : mMaxSuggestions;
    }

    /**
     * Specifies the extent to search within.
     * 
     * @return the extent used to specify the search area.
     */
    public Envelope getSearchExtent() {
        return mSearchExtent;
    }

    /**
     * The text string (partial or full address or place name) that you want to
     * find suggestions for.
     * 
     * @return the text.
     */
    public String getText() {
        return mText;
    }

    /**
     * The categories that are used to filter the suggestions. Defaults to
     * null if not set.
     * 
     * @param category
     *            the category to set.
     */
    public void setCategory(String category) {
        this.mCategory = category;
    }

    /**
     * The country code used to filter the suggestions. Defaults to null if
     * not set.
     * 
     * @param mCountryCode
     *            the country code as used as search filter if set.
     */
    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    /**
     * The distance from the location within which to search.
     * 
     * @param distance
     *            the distance.
     */
    public void setDistance(double distance) {
        // No range check. Once called, the value counts as set and is sent whenever a location
        // exists.
        this.mDistance = distance;
    }

    /**
     * The point location used to specify the center of the search area.
     * 
     * @param location
     *            the location.
     * @param spatialReference
     *            the spatial reference of location.
     */
    public void setLocation(Point location, SpatialReference spatialReference) {
        // The location and its spatial reference are set together. A null location drops both
        // location and distance from the request.
        this.mLocation = location;
        this.mLocationSpatialReference = spatialReference;
    }

    /**
     * The maximum number of suggested results to return.
     * 
     * @param maxSuggestions
     * 			 maximum number of suggested results.
     */
    public void setMaxSuggestions(int maxSuggestions) {
        this.mMaxSuggestions = maxSuggestions;
    }

    /**
     * The extent or bounding box used to specify the search area.
     * 
     * @param searchExtent
     *            the search extent.
     * @param spatialReference
     *            the spatial reference for searchExtent .
     */
    public void setSearchExtent(Envelope searchExtent, SpatialReference spatialReference) {
        // The extent and its spatial reference are set together. A null extent leaves searchExtent
        // out of the request.
        this.mSearchExtent = searchExtent;
        this.mSearchExtentSpatialReference = spatialReference;
    }

    /**
     * A text string (partial or full address or place name) that you want to
     * find suggestions for.
     * 
     * @param text
     *            the text.
     */
    public void setText(String text) {
        this.mText = text;
    }

}

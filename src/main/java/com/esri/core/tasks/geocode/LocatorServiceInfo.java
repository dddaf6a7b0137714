package com.esri.core.tasks.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Locator description parsed from service JSON. The field lists start empty, so after fromJson
 * they are non-null unless a setter passed null.
 */
public class LocatorServiceInfo {

	private List<LocatorFieldInfo> addressFields = new ArrayList<LocatorFieldInfo>();
	private List<LocatorFieldInfo> candidateFields = new ArrayList<LocatorFieldInfo>();
	private List<LocatorFieldInfo> intersectionCandidateFields = new ArrayList<LocatorFieldInfo>();
	private LocatorFieldInfo singleLineAddressField = null;
	private Map<String, String> locatorProperties = new HashMap<String, String>();
	private String serviceDescription;

	private SpatialReference spatialReference;

	/**
	 * The parser must be on START_OBJECT, otherwise EsriServiceException is thrown. List fields
	 * are appended to, so a repeated key adds to the same list. Unknown keys are skipped.
	 */
	public static LocatorServiceInfo fromJson(JsonParser jp) throws IOException {

		if (!GeometryJsonUtils.isStartObject(jp)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		LocatorServiceInfo result = new LocatorServiceInfo();

		// go over the object
		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String currentName = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
			if ("addressFields".equals(currentName)) {
				// Each nextToken lands on an element's START_OBJECT. LocatorFieldInfo.fromJson
				// must leave the parser on that element's END_OBJECT, or END_ARRAY would be
				// missed.
				while (jp.nextToken() != JsonToken.END_ARRAY) // go over the array
				{
					LocatorFieldInfo addressFieldInfo = LocatorFieldInfo.fromJson(jp);
					result.addressFields.add(addressFieldInfo);
				}
			} else if ("singleLineAddressField".equals(currentName)) {
				// A single object, not an array.
				LocatorFieldInfo singleLineFieldInfo = LocatorFieldInfo.fromJson(jp);
				result.singleLineAddressField = singleLineFieldInfo;
			} else if ("candidateFields".equals(currentName)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) // go over the array
				{
					LocatorFieldInfo candidateFieldInfo = LocatorFieldInfo.fromJson(jp);
					result.candidateFields.add(candidateFieldInfo);
				}
			} else if ("intersectionCandidateFields".equals(currentName)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) // go over the array
				{
					LocatorFieldInfo candidateFieldInfo = LocatorFieldInfo.fromJson(jp);
					result.intersectionCandidateFields.add(candidateFieldInfo);
				}
			} else if ("serviceDescription".equals(currentName)) {
				result.serviceDescription = jp.getText();
			} else if ("spatialReference".equals(currentName)) {
				result.spatialReference = SpatialReference.fromJson(jp);
			} else if ("locatorProperties".equals(currentName)) {

				// go over the properties object
				while (jp.nextToken() != JsonToken.END_OBJECT) {

					String key = jp.getCurrentName();
					jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY.
					// Property values are stored as their text form.
					result.locatorProperties.put(key, jp.getText());
                }
			} else
				jp.skipChildren();
		}

		return result;

	}
	
	/**
	 * Returns the fields in the locator used for matching addresses.
	 * @return Returns the fields in the locator used for matching addresses.
	 */
	public List<LocatorFieldInfo> getAddressFields() {
	    return addressFields;
    }
	
	/**
	 * Returns the fields in the locator used for matching candidates.
	 * @return Returns the fields in the locator used for matching candidates.
	 */
	public List<LocatorFieldInfo> getCandidateFields() {
		return candidateFields;
	}
	
	/**
	 * Returns the fields in the locator used for matching intersection candidates.
	 * @return Returns the fields in the locator used for matching intersection candidates.
	 */
	public List<LocatorFieldInfo> getIntersectionCandidateFields() {
		return intersectionCandidateFields;
	}
	/**
	 * Returns the properties of the locator.
	 * @return Returns the properties of the locator.
	 */
	public Map<String, String> getLocatorProperties() {
	    return locatorProperties;
    }
	/**
	 * Returns the description of this service.
	 * 
	 * @return The description of this service.
	 */
	public String getServiceDescription() {
	    return serviceDescription;
	}

	/**
	 * Returns the field used to match a single input address line.
	 * @return Returns the field used to match a single input address line.
	 */
	public LocatorFieldInfo getSingleLineAddressField() {
	    return singleLineAddressField;
	}
	
	
	/**
	 * Returns the spatial reference of this service.
	 * @return spatial reference of the geocode service.
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
	/**
	 * These setters replace the list reference. The getters hand out the same objects without
	 * copying.
	 */
	void setAddressFields(List<LocatorFieldInfo> fields) {
		this.addressFields = fields;
	}

	void setCandidateFields(List<LocatorFieldInfo> candidateFields) {
		this.candidateFields = candidateFields;
	}
	
	void setIntersectionCandidateFields(List<LocatorFieldInfo> intersectionCandidateFields) {
		this.intersectionCandidateFields = intersectionCandidateFields;
	}

	void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	void setSingleLineAddressField(LocatorFieldInfo singleLineAddressField) {
		this.singleLineAddressField = singleLineAddressField;
	}

	void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}
    
	@Override
	public String toString() {
		// singleLineAddressField is not included.
		return "GeocodeServiceInfo [addressFields=" + addressFields + ", candidateFields=" + candidateFields
				+ ", intersectionCandidateFields=" + intersectionCandidateFields + ", locatorProperties="
				+ locatorProperties + ", serviceDescription=" + serviceDescription + ", spatialReference="
				+ spatialReference + "]";
	}
}

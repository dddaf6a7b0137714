package com.esri.core.tasks.na;

import java.util.ArrayList;
import java.util.List;

/**
 * A RestrictionAttribute represents a restriction parameter along with a
 * specified evaluation criteria and a usage value. Restriction attribute
 * names are specified with the
 * {@link RouteParameters#setRestrictionAttributeNames(String[])} method under
 * {@link RouteParameters}.
 */
public class RestrictionAttribute {
	/**
	 * The constructor always overwrites this empty list, so passing a null list makes
	 * getParameters return null.
	 */
	private String mAttributeName = null;
	private String mRestrictionUsageName = null;
	private List<AttributeParameter> mAttributeParameters = new ArrayList<AttributeParameter>();

	/**
	 * Constructs a RestrictionAttribute.
	 * 
	 * @param attributeName
	 *            The name of the attribute or parameter.
	 * @param restrictionAttributeName
	 *            The restriction usage of the attribute.
	 * @param attributeParameters
	 *            A list of {@link AttributeParameter}.
	 */
	RestrictionAttribute(String attributeName, String restrictionAttributeName, List<AttributeParameter> attributeParameters) {
		this.mAttributeName = attributeName;
		// The parameter named restrictionAttributeName becomes the usage name, not the attribute
		// name.
		this.mRestrictionUsageName = restrictionAttributeName;
		// The caller's list is kept by reference, so later changes to it show up through
		// getParameters.
		this.mAttributeParameters = attributeParameters;
	}

	/**
	 * Returns the name of the attribute or parameter.
	 * 
	 * @return The name of the attribute or parameter
	 */
	public String getName() {
		return mAttributeName;
	}

	/**
	 * List of {@link AttributeParameter} for this RestrictionAttribute.
	 * 
	 * @return A list of {@link AttributeParameter}.
	 */
	public List<AttributeParameter> getParameters() {
		return mAttributeParameters;
	}

	/**
	 * Returns the restriction usage of the attribute.
	 * 
	 * @return A string representing the restriction usage of the attribute.
	 */
	public String getRestrictionUsageName() {
		return mRestrictionUsageName;
	}
}

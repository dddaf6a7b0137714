package com.esri.core.tasks.na;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains information about an attribute, specifically its
 * name, units, and list of parameters accepted by it.
 */
public class CostAttribute {
    private String mAttributeName = null;
    private AttributeUnits mAttributeUnits = AttributeUnits.UNKNOWN;
    private List<AttributeParameter> mAttributeParameters =
            new ArrayList<AttributeParameter>();

    CostAttribute(String name, AttributeUnits units,
        List<AttributeParameter> parameters) {
        mAttributeName = name;
        mAttributeUnits = units;
        // The list is stored as given, not copied, and getParameters returns the same list, so
        // changes on either side are shared. A null units argument replaces the UNKNOWN default.
        mAttributeParameters = parameters;
    }

    /**
     * Returns a string with the name of the attribute
     * 
     * @return String containing the name of the attribute
     */
    public String getName() {
        return mAttributeName;
    }

    /**
     * Returns {@link List} of {@link AttributeParameter} objects associated
     * with the attribute
     * 
     * @return {@link List} of {@link AttributeParameter} objects
     */
    public List<AttributeParameter> getParameters() {
        return mAttributeParameters;
    }

    /**
     * Returns an {@link AttributeUnits} object, which is the unit of the
     * attribute
     * 
     * @return AttributeUnits object containing the unit information associated
     *         with the attribute
     */
    public AttributeUnits getUnits() {
        return mAttributeUnits;
    }

}

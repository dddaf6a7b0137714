package com.esri.android.map.popup;

import java.util.Map;

/**
 * A view for displaying feature's attributes.
 */
public interface AttributeView {

	/**
	 * Returns the updated attributes in the attribute view.
	 * 
	 * @return hash table with updated values.
	 */
	public Map<String, Object> getUpdatedAttributes();

	/**
	 * Returns true if attributes values are updated.
	 * 
	 * @return true if attributes are updated
	 */
	public boolean isAttributesUpdated();

}

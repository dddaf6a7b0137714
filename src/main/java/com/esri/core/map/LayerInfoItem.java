package com.esri.core.map;


/**
 * Common interface of layer info items that have an id and a JSON
 * representation.
 * 
 */
public interface LayerInfoItem {

	/**
	 * Gets the id of the layer.
	 * 
	 * @return Id of the Layer.
	 */
	public int getId();

	/**
	 * Sets the id of the layer.
	 * 
	 * @param id
	 *            The id of the layer.
	 */
	public void setId(int id);

	/**
	 * Generates the JSON representation of the object.
	 * 
	 * @return JSON string.
	 */
	public String toJson() throws Exception;
}

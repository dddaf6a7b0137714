package com.esri.core.map;

import java.util.Iterator;
import java.util.List;

/**
 * An abstract base class which describes a FeatureResult. FeatureResult is a
 * generic class which represents an iteration of a FeatureSet. The result of a
 * query is returned via a FeatureResult that provides the stream of the entire
 * result.
 * 
 */
public abstract class FeatureResult implements Iterable<Object> {

	/**
	 * Shared by every call to iterator(), so the result can be walked only once; a second loop
	 * continues from wherever the first one stopped.
	 */
	private Iterator<Object> iterator;
	private String objectIdFieldName;

	private String displayFieldName;
	private List<Field> fields;
	private boolean exceededTransferLimit;

	/**
	 * Constructor for FeatureResult
	 * 
	 * @param iter
	 *            Iterator which generates Graphics or Features
	 */
	public FeatureResult(Iterator<Object> iter) {
		this.iterator = iter;
	}

	/**
	 * Leaves the iterator null, and nothing here sets it later, so iterator() returns null for
	 * results built this way.
	 */
	public FeatureResult() {
	}

	/**
	 * Called to get the name of the display field.
	 * 
	 * @return The name of the display field or null if not available
	 */
	public String getDisplayFieldName() {
		return displayFieldName;
	}

	/**
	 * Get the list of fields in the result
	 * 
	 * @return A list of fields in the result
	 */
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Returns the object id field name.
	 * 
	 * @return The name of the ObjectId field, null if not been set in this
	 *         result.
	 */
	public String getObjectIdFieldName() {
		return objectIdFieldName;
	}

	/**
	 * Determines if the result set has exceeded the transfer limit
	 * 
	 * @return true if the transfer limit has been exceeded, false otherwise.
	 */
	public boolean isExceededTransferLimit() {
		return exceededTransferLimit;
	}

	/**
	 * An iterator which can be used for enumerating the result of a query
	 * 
	 * @return An iterator of Graphics or features.
	 */
	@Override
	public Iterator<Object> iterator() {
		// Hands back the stored iterator itself, not a fresh one, so two callers advance the same
		// position.
		return iterator;
	}

	protected void setDisplayFieldName(String displayFieldName) {
		this.displayFieldName = displayFieldName;
	}

	protected void setExceededTransferLimit(boolean exceededTransferLimit) {
		this.exceededTransferLimit = exceededTransferLimit;
	}

	protected void setFields(List<Field> fields) {
		this.fields = fields;
	}

	protected void setObjectIdFieldName(String objectIdFieldName) {
		this.objectIdFieldName = objectIdFieldName;
	}

	/**
	 * @return The count of Features in this FeatureResult
	 */
	public abstract long featureCount();
}

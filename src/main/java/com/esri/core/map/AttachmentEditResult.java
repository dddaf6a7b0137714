package com.esri.core.map;

/**
 * This class provides the result of an attachment edit operation: add, update or
 * delete.
 * <p>
 * An AttachmentEditResult object contains:
 * <ul>
 * <li>EditResult — The result of the operation: success or error.</li>
 * <li>ParentFeatureId — The Object ID of the feature.</li>
 * </ul>
 */
public class AttachmentEditResult {

	/**
	 * Neither field is assigned by this class's own code; getEditResult reports the outcome and
	 * getParentFeatureId the owning feature.
	 */
	private FeatureEditResult editResult;
	private long parentFeatureId;

	/**
	 * Returns the result of the operation: success or error.
	 * 
	 * @return a FeatureEditResult object.
	 */
	public FeatureEditResult getEditResult() {
		return editResult;
	}

	/**
	 * Returns the Object ID of the feature.
	 * 
	 * @return the feature ID.
	 */
	public long getParentFeatureId() {
		return parentFeatureId;
	}
}

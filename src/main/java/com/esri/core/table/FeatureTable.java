package com.esri.core.table;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;
import com.esri.core.tasks.query.QueryParameters;

import java.util.List;
import java.util.concurrent.Future;

/**
 * A table that represents a collection of attributes that describe features
 * represented by an FeatureLayer Supports (but does not guarantee) adding,
 * editing and deleting features; as well as querying for feature sets and
 * feature information.
 * 
 */
public abstract class FeatureTable {

	/**
	 * Query for features based on a QueryParameters. The operation is performed
	 * asynchronously and the result will be returned to the callback.
	 * 
	 * @param parameters
	 *            A QueryParameters object representing the search parameters
	 *            based upon which the features or their FeatureTypes should be
	 *            fetched.
	 * @param callback
	 *            Called when a FeatureSet is fetched as the result.
	 * @return A Future representing the pending result. return {@link Future}
	 */
	public abstract Future<FeatureResult> queryFeatures(
			QueryParameters parameters, CallbackListener<FeatureResult> callback);

	/**
	 * Query for feature ids in the table based on a QueryParameters. The
	 * operation is performed asynchronously and the result will be returned to
	 * the callback.
	 * 
	 * @param parameters
	 *            A QueryParameters object representing the search parameters
	 *            based upon which the features or their FeatureTypes should be
	 *            fetched.
	 * @param callback
	 *            Called when the feature ids are fetched as the result.
	 * @return A Future representing the pending result. return {@link Future}
	 */
	public abstract Future<long[]> queryIds(QueryParameters parameters,
			CallbackListener<long[]> callback);

	/**
	 * Get the name of the table.
	 * 
	 * @return The name of the table.
	 */

	public abstract String getTableName();

	/**
	 * Get the extent of the table.
	 * 
	 * @return The extent of the table.
	 * 
	 */
	public abstract Envelope getExtent();

	/**
	 * Get the spatial reference of the table.
	 * 
	 * @return The spatial reference of the table.
	 */
	public abstract SpatialReference getSpatialReference();

	/**
	 * Gets any copyright information associated with the table.
	 * 
	 * @return Any copyright information associated with the table.
	 */
	public abstract String getCopyright();

	/**
	 * Check if the table has geometry.
	 * 
	 * @return Boolean value indicating whether the table has geometry.
	 */
	public abstract boolean hasGeometry();

	/**
	 * Check to see if you can add/update/delete features to the table.
	 * 
	 * @return Boolean value indicating whether you can add/update/delete
	 *         features to the table.
	 */
	public abstract boolean isEditable();

	/**
	 * Get the number of features do the table contains.
	 * 
	 * @return The number of features in the table.
	 */
	public abstract long getNumberOfFeatures();

	/**
	 * Get the Field of this table with the given name.
	 * 
	 * @param field
	 *            The name of the field.
	 * 
	 * @return The Field
	 */
	public abstract Field getField(String field);

	/**
	 * Get Fields of this table.
	 * 
	 * @return The Fields.
	 */
	public abstract List<Field> getFields();

	/**
	 * Update a feature by new values
	 * 
	 * @param idFeatureToUpdate
	 *            The object ID of the feature to update.
	 * @param mapOfFieldNameAndNewValues
	 *            The feature holding the new values.
	 * @throws TableException
	 */
	public abstract void updateFeature(long idFeatureToUpdate,
			Feature mapOfFieldNameAndNewValues)
			throws TableException;

	/**
	 * Update features by new values.
	 * 
	 * @param idsFeatureToUpdate
	 *            An long array of feature object IDs.
	 * @param features
	 *            The features holding the new values.
	 * @throws TableException
	 */
	public abstract void updateFeatures(long[] idsFeatureToUpdate, List<Feature> features)
			throws TableException;

	/**
	 * Add a new feature to the feature layer.
	 * 
	 * @param feature
	 *            The added Feature.
	 * @return The object ID of the added Feature.
	 */
	public abstract long addFeature(final Feature feature);

	/**
	 * Add an array of new features to the feature layer.
	 * 
	 * @param features
	 *            The list of Feature to add.
	 * @return A long array of the object IDs of the added features.
	 */
	public abstract long[] addFeatures(final List<Feature> features);

	/**
	 * Delete a feature from the feature layer.
	 * 
	 * @param idFeatureToDelete
	 *            The object ID of the feature to delete.
	 */
	public abstract void deleteFeature(final long idFeatureToDelete);

	/**
	 * Delete feature from the feature layer.
	 * 
	 * @param idsFeatureToDelete
	 *            An long array of feature object IDs.
	 */
	public abstract void deleteFeatures(final long[] idsFeatureToDelete);

	/**
	 * Get feature information from its object ID.
	 * 
	 * @return The feature with given object ID.
	 */
	public abstract Feature getFeature(long objectId) throws TableException;

	/**
	 * Get features information from their object IDs.
	 * 
	 * @param idsFeatures
	 *            An long array of feature object IDs.
	 * 
	 * @return The FeatureResult of given features with IDs.
	 */
	public abstract FeatureResult getFeatures(long[] idsFeatures);

	/**
	 * Return table name. Overrides <code>Object.toString()</code>.
	 * 
	 * @return Table name.
	 */
	@Override
	public String toString() {
		// Calls the abstract getTableName, so the text depends on each subclass; a null name
		// prints as "null".
		return "FeatureTable [getTableName()=" + getTableName() + "]";
	}
}

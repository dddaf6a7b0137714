package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;

import java.util.Date;

/**
 * Settings for one route solve. Several flags take a boxed Boolean in the setter but come back as
 * a primitive boolean from the getter. Each implementation therefore decides what a null argument
 * turns into, and callers should not assume it is kept as null.
 */
public interface RouteParameters {

	void dispose();

	String[] getAccumulateAttributeNames();

	AttributeParameterValue[] getAttributeParameterValues();

	String getDirectionsLanguage();

	DirectionsLengthUnit getDirectionsLengthUnit();

	DirectionsOutputType getDirectionsOutputType();

	String getDirectionsStyleName();

	boolean getFindBestSequence();

	boolean getIgnoreInvalidLocations();

	String getImpedanceAttributeName();

	SpatialReference getOutSpatialReference();

	/**
	 * The return type is boxed, so null is possible. Unboxing it straight into a double throws
	 * NullPointerException.
	 */
	Double getOutputGeometryPrecision();

	Unit.EsriUnit getOutputGeometryPrecisionUnits();

	NAOutputLine getOutputLines();

	NAFeatures getPointBarriers();

	NAFeatures getPolygonBarriers();

	NAFeatures getPolylineBarriers();

	boolean getPreserveFirstStop();

	boolean getPreserveLastStop();

	UTurnRestriction getRestrictUTurns();

	/**
	 * These are the names RestrictionAttribute's documentation refers to. An empty array and null
	 * are different values here, and how each is treated is up to the implementation.
	 */
	String[] getRestrictionAttributeNames();


	/**
	 * Get the start time set for the route calculation.
	 * 
	 * @return the start time
	 */
	Date getStartTime();

	NAFeatures getStops();

	/**
	 * 
	 * @return Uses the hierarchy attribute defined in the network datasets. The
	 *         hierarchy attribute allows you to model a network more
	 *         realistically, reflecting how drivers drive.
	 */
	Boolean getUseHierarchy();

	boolean getUseTimeWindows();

	/**
	 * Redeclaring hashCode here adds no obligation, because every class already inherits one from
	 * Object. An implementation that overrides equals still has to keep equal objects hashing
	 * alike, or hash-based collections will lose them.
	 */
	@Override
	int hashCode();

	boolean isReturnDirections();

	boolean isReturnPointBarriers();

	boolean isReturnPolygonBarriers();

	boolean isReturnPolylineBarriers();

	boolean isReturnRoutes();

	boolean isReturnStops();

	boolean isReturnZ();

	void setAccumulateAttributeNames(String[] accumulateAttributeNames);

	void setAttributeParameterValues(AttributeParameterValue[] attributeParameterValues);

	void setDirectionsLanguage(String directionsLanguage);

	void setDirectionsLengthUnit(DirectionsLengthUnit directionsLengthUnit);

	void setDirectionsOutputType(DirectionsOutputType directionsOutputType);

	void setDirectionsStyleName(String directionsStyleName);

	/**
	 * Optimize the order in which the stops are visited.
	 * 
	 * @param findBestSequence
	 *            whether to find the best sequence
	 */
	void setFindBestSequence(Boolean findBestSequence);

	void setIgnoreInvalidLocations(Boolean ignoreInvalidLocations);

	/**
	 * Set route task impedance value.
	 * 
	 * @param impedanceAttributeName
	 *            name of the attribute value
	 */
	void setImpedanceAttributeName(String impedanceAttributeName);

	/**
	 * Return geometries in the spatial reference defined.
	 * 
	 * @param outSpatialReference
	 *            the output spatial reference
	 */
	void setOutSpatialReference(SpatialReference outSpatialReference);

	/**
	 * 
	 * @param outputGeometryPrecision
	 *            the precision of the output geometry
	 */
	void setOutputGeometryPrecision(Double outputGeometryPrecision);

	/**
	 * 
	 * @param outputGeometryPrecisionUnits
	 *            the units of the output geometry precision
	 */
	void setOutputGeometryPrecisionUnits(
			Unit.EsriUnit outputGeometryPrecisionUnits);

	/**
	 * Sets the type of output line geometry of each route.
	 * 
	 * @param outputLines
	 *            the output line type
	 */
	void setOutputLines(NAOutputLine outputLines);

	void setPointBarriers(NAFeatures pointBarriers);

	void setPolygonBarriers(NAFeatures polygonBarriers);

	void setPolylineBarriers(NAFeatures polylineBarriers);

	void setPreserveFirstStop(Boolean preserveFirstStop);

	/**
	 * Set if the last stop will be preserved in the order.
	 * 
	 * @param preserveLastStop
	 *            whether to preserve the last stop
	 */
	void setPreserveLastStop(Boolean preserveLastStop);

	/**
	 * @see com.esri.core.tasks.na.UTurnRestriction
	 */
	void setRestrictUTurns(UTurnRestriction restrictUTurns);

	/**
	 * Names of restriction attributes to be considered while calculating the
	 * route.
	 * 
	 * @param restrictionAttributeNames
	 *            the restriction attribute names
	 */
	void setRestrictionAttributeNames(String[] restrictionAttributeNames);

	void setReturnDirections(boolean returnDirections);

	void setReturnPointBarriers(boolean retPointBarriers);

	void setReturnPolygonBarriers(boolean retPolygonBarriers);

	void setReturnPolylineBarriers(boolean retPolylineBarriers);

	void setReturnRoutes(boolean returnRoutes);

	void setReturnStops(boolean returnStops);

	void setReturnZ(boolean returnZ);

	void setStartTime(Date startTime);

	void setStops(NAFeatures stops);

	/**
	 * 
	 * @param useHierarchy
	 *            Uses the hierarchy attribute defined in the network datasets.
	 *            The hierarchy attribute allows you to model a network more
	 *            realistically, reflecting how drivers drive.
	 */
	void setUseHierarchy(Boolean useHierarchy);

	void setUseTimeWindows(Boolean useTimeWindows);

}

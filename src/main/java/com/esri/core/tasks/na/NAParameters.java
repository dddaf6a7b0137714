package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.servicearea.NATaskParameters;

/**
 * Base class for parameters used with network analysis tasks.
 * 
 */
public abstract class NAParameters {
	/**
	 * Every accessor in this class delegates to this field. A subclass must assign it before any
	 * getter or setter is called, or the call throws NullPointerException. Equality and the hash
	 * code depend on it alone.
	 */
	protected NATaskParameters _params;

	/**
	 * Two parameter objects are equal only if they have the same runtime class and their wrapped
	 * task parameters are equal. Two instances whose wrapped parameters are both null count as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes instead of using instanceof keeps equals symmetric. Two
		// different subclasses that wrap equal task parameters are therefore never equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		NAParameters other = (NAParameters) obj;
		if (_params == null) {
			if (other._params != null) {
				return false;
			}
		} else if (!_params.equals(other._params)) {
			return false;
		}
		return true;
	}

	/**
	 * Get the fields from the network that will be accumulated during the
	 * analysis. Each field can be multiple discrete values and displayed in the
	 * routeâ€™s attribute table.
	 * 
	 * @return accumulation field names.
	 */
	public String[] getAccumulateAttributeNames() {
		// The array comes straight from the wrapped parameters, and this class makes no copy of
		// it.
		return _params.getAccumulateAttributeNames();
	}

	/**
	 * These parameters define the cost attributes that should be used when
	 * solving a specific analysis request. This task lets you identify an
	 * impedance attribute (with parameters), field accumulation attributes (with
	 * parameters), and restriction attributes.
	 * 
	 * @return attribute parameter values.
	 */
	public AttributeParameterValue[] getAttributeParameterValues() {
		return _params.getAttributeParameterValues();
	}

	/**
	 * This is the impedance attribute that will be used to solve the analysis.
	 * This must be one of the impedance cost attributes specified in the
	 * network's costAttributes property.
	 * 
	 * @return name of impedance attribute.
	 */
	public String getImpedanceAttributeName() {
		return _params.getImpedanceAttributeName();
	}

	/**
	 * Client gets request geometries and response (geometrySet) is returned in
	 * that spatial reference
	 * 
	 * @return spatial reference.
	 */
	public SpatialReference getOutSpatialReference() {
		return _params.getOutSpatialReference();
	}

	/**
	 * Precision limits to the location of saved points and the connectivity of
	 * lines. This is the tolerance value on output geometry. For ESRI
	 * geometries precision values are the precision of the coordinates. Be
	 * aware that a value larger than the coordinate system's resolution may lead
	 * to inaccurate results. The Snap On Input property of the network's
	 * coordinate system affects the precision of the output geometry. For
	 * example, if the Snap On Input is the same as the Output Precision,
	 * geometry points will be snapped on the server using the smaller of the two
	 * snapping tolerances.
	 * 
	 * @return geometry precision.
	 */
	public Double getOutputGeometryPrecision() {
		// The value is boxed, so null passes through unchanged. A caller that unboxes it to double
		// would throw.
		return _params.getOutputGeometryPrecision();
	}

	/**
	 * Units associated with the output geometry precision
	 * 
	 * @return precision units.
	 */
	public Unit.EsriUnit getOutputGeometryPrecisionUnits() {
		return _params.getOutputGeometryPrecisionUnits();
	}

	/**
	 * Determines whether to return an output parameter that includes all the
	 * possible resulting paths, or to return only the routes (straight or with
	 * true curves).
	 * 
	 * @return output lines.
	 */
	public NAOutputLine getOutputLines() {
		return _params.getOutputLines();
	}

	/**
	 * These point obstacles are elements of the travel network that force the
	 * solution to stop at or route around them when finding a route. Examples of
	 * point barriers include a bridge with low clearance, a train crossing where
	 * there is a significant delay, or a police roadblock.
	 * 
	 * @return point barriers.
	 */
	public NAFeatures getPointBarriers() {
		return _params.getPointBarriers();
	}

	/**
	 * These polygon obstacles are complete barriers, requiring the travel
	 * solution to move around them when finding a route. Facilities or stops may
	 * be connected to a network from inside a polygon barrier. In this case, the
	 * route will move onto the network wherever it enters the polygon barrier.
	 * 
	 * @return polygon barriers.
	 */
	public NAFeatures getPolygonBarriers() {
		return _params.getPolygonBarriers();
	}

	/**
	 * These lines are temporary elements of the travel network that cannot be
	 * traversed. These could include a parade or a large area fire where roads
	 * are blocked.
	 * 
	 * @return polyline barriers.
	 */
	public NAFeatures getPolylineBarriers() {
		return _params.getPolylineBarriers();
	}

	/**
	 * Set of conditions defined by the network that determine if
	 * u-turning is allowed at junctions. It is used only by regular
	 * network cost attributes. It is not specific to the
	 * current network cost parameters.
	 *
	 * @return u-turn restriction.
	 */
	public UTurnRestriction getRestrictUTurns() {
		return _params.getRestrictUTurns();
	}

	/**
	 * Network restriction elements to observe when finding the route. Specifying
	 * a restriction may keep the route from visiting certain roads even if it
	 * results in more optimal travel.
	 * 
	 * @return restriction attribute names.
	 */
	public String[] getRestrictionAttributeNames() {
		return _params.getRestrictionAttributeNames();
	}

	/**
	 * Indicate if hierarchy should be used when finding the route.
	 * 
	 * @return true if hierarchy is used.
	 */
	public Boolean getUseHierarchy() {
		// The value is boxed, so null is possible here. A caller that unboxes it to boolean would
		// throw.
		return _params.getUseHierarchy();
	}

	/**
	 * This must stay consistent with equals, so only the wrapped parameters are hashed. When they
	 * are null the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_params == null) ? 0 : _params.hashCode());
		return result;
	}

	/**
	 * Indicate if blocked point barriers are returned, with a status field
	 * indicating which ones were used in the analysis.
	 * 
	 * @return true if blocked point barriers are returned.
	 */
	public boolean isReturnPointBarriers() {
		return _params.isReturnPointBarriers();
	}

	/**
	 * Indicate if blocked polygon barriers are returned, with a status field
	 * indicating which ones were used in the analysis.
	 * 
	 * @return true if blocked polygon barriers are returned.
	 */
	public boolean isReturnPolygonBarriers() {
		return _params.isReturnPolygonBarriers();
	}

	/**
	 * Indicate if z values are returned.
	 * 
	 * @return true if z values are returned.
	 */
	public boolean isReturnZ() {
		return _params.isReturnZ();
	}
	
	/**
	 * Indicate if blocked polyline barriers are returned, with a status field
	 * indicating which ones were used in the analysis.
	 * 
	 * @return true if blocked polyline barriers are returned.
	 */
	public boolean isReturnPolylineBarriers() {
		return _params.isReturnPolylineBarriers();
	}

	/**
	 * Set the fields from the network that will be accumulated during the
	 * analysis. Each field can be multiple discrete values and displayed in the
	 * routeâ€™s attribute table.
	 * 
	 * @param intValue
	 *            - accumulation field names.
	 */
	public void setAccumulateAttributeNames(String[] intValue) {
		// The array reference is handed to the wrapped parameters as given, with no copy made
		// here.
		_params.setAccumulateAttributeNames(intValue);
	}

	/**
	 * These parameters define the cost attributes that should be used when
	 * solving a specific analysis request. This task lets you identify an
	 * impedance attribute (with parameters), field accumulation attributes (with
	 * parameters), and restriction attributes.
	 * 
	 * @param intValue
	 *            - parameters for attributes.
	 */
	public void setAttributeParameterValues(AttributeParameterValue[] intValue) {
		_params.setAttributeParameterValues(intValue);
	}

	/**
	 * This is the impedance attribute that will be used to solve the analysis.
	 * This must be one of the impedance cost attributes specified in the
	 * network's costAttributes property.
	 * 
	 * @param intValue
	 *            - the impedance attribute name.
	 */
	public void setImpedanceAttributeName(String intValue) {
		_params.setImpedanceAttributeName(intValue);
	}

	/**
	 * Set the spatial reference of geometries.
	 * 
	 * @param sr
	 *            - spatial reference values.
	 */
	public void setOutSpatialReference(SpatialReference sr) {
		// A null spatial reference is passed through without any check here.
		_params.setOutSpatialReference(sr);
	}

	/**
	 * Precision limit of the location of saved points and lines.
	 * 
	 * @param accuracy
	 *            - defines tolerance maximum on output geometry.
	 */
	public void setOutputGeometryPrecision(Double accuracy) {
		_params.setOutputGeometryPrecision(accuracy);
	}

	/**
	 * Units used for geometry output precision.
	 * 
	 * @param precision
	 *            - EsriUnit value.
	 */
	public void setOutputGeometryPrecisionUnits(Unit.EsriUnit precision) {
		_params.setOutputGeometryPrecisionUnits(precision);
	}

	/**
	 * These may determine whether the resulting travel paths are returned as
	 * straight lines or curved lines.
	 * 
	 * @param accuracy
	 *            - the type of output lines.
	 * 
	 */
	public void setOutputLines(NAOutputLine accuracy) {
		_params.setOutputLines(accuracy);
	}

	/**
	 * The XY-coordinates where a route must not pass.
	 * 
	 * @param features
	 *            - coordinates where a route must not pass.
	 */
	public void setPointBarriers(NAFeatures features) {
		_params.setPointBarriers(features);
	}

	/**
	 * Sets the polygons where a route must not pass.
	 * 
	 * @param features
	 *            - polygons where a route must not pass.
	 */
	public void setPolygonBarriers(NAFeatures features) {
		_params.setPolygonBarriers(features);
	}

	/**
	 * Sets the lines where a route must not pass.
	 * 
	 * @param features
	 *            - lines where a route must not pass.
	 */
	public void setPolylineBarriers(NAFeatures features) {
		_params.setPolylineBarriers(features);
	}

	/**
	 * Set of conditions defined by the network that determine if
	 * u-turning is allowed at junctions. It is used only by regular
	 * network cost attributes. It is not specific to the
	 * current network cost parameters.
	 *
	 * @param restrictions - u-turn restriction.
	 *
	 */
	public void setRestrictUTurns(UTurnRestriction restrictions) {
		_params.setRestrictUTurns(restrictions);
	}

	/**
	 * Network restriction elements to observe when finding the route.
	 * 
	 * @param attributes
	 *            - restriction attributes.
	 */
	public void setRestrictionAttributeNames(String[] attributes) {
		_params.setRestrictionAttributeNames(attributes);
	}

	/**
	 * Indicate if blocked point barriers are returned, with a status field
	 * indicating which ones were used in the analysis.
	 * 
	 * @param intValue
	 *            - indicate if blocked point barriers are returned.
	 */
	public void setReturnPointBarriers(boolean intValue) {
		_params.setReturnPointBarriers(intValue);
	}

	/**
	 * Indicate if blocked polygon barriers are returned, with a status field
	 * indicating which ones were used in the analysis.
	 * 
	 * @param intValue
	 *            - indicate if blocked polygon barriers are returned.
	 */
	public void setReturnPolygonBarriers(boolean intValue) {
		_params.setReturnPolygonBarriers(intValue);
	}

	/**
	 * Indicate if blocked polyline barriers are returned, with a status field
	 * indicating which ones were used in the analysis.
	 * 
	 * @param intValue
	 *            - indicate if blocked polyline barriers are returned.
	 */
	public void setReturnPolylineBarriers(boolean intValue) {
		_params.setReturnPolylineBarriers(intValue);
	}

	/**
	 * Indicate whether to return z values.
	 * 
	 * @param intValue
	 *            - indicate whether to return z values.
	 */
	public void setReturnZ(boolean intValue) {
		_params.setReturnZ(intValue);
	}

	/**
	 * Indicate if hierarchy should be used when finding the route.
	 * 
	 * @param consider
	 *            - flag for consideration of hierarchy usage.
	 */
	public void setUseHierarchy(Boolean consider) {
		// A null flag is passed through, which lets the wrapped parameters hold an unset state
		// separate from true and false.
		_params.setUseHierarchy(consider);
	}
}

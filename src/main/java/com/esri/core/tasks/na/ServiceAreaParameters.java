/*
 * Wraps a service area solve configuration without storing any value itself. The constructor
 * places an internal ServiceAreaParameters into the inherited _params field, and every getter and
 * setter casts _params to that internal type and forwards the call. Values therefore pass through
 * unchanged in both directions. Because every accessor depends on that cast, _params must keep
 * holding the internal type; if it held any other object, each call here would throw
 * ClassCastException. Most options use boxed types, so null can be passed in and returned.
 */
package com.esri.core.tasks.na;

import com.esri.core.geometry.Unit;

/**
 * The parameters for Service Area Solve.
 */
public class ServiceAreaParameters extends NAParameters {

	/**
	 * Creates the backing object up front, so any accessor works directly after construction.
	 */
	public ServiceAreaParameters() {
		this._params = new com.esri.core.internal.tasks.servicearea.ServiceAreaParameters();
	}

	/**
	 * Returns whatever the backing object holds. No copy of the array is made here.
	 */
	public Double[] getDefaultBreaks() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getDefaultBreaks();
	}

	public String[] getExcludeSourcesFromPolygons() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getExcludeSourcesFromPolygons();
	}

	/**
	 * The facilities object is returned as stored in the backing parameters.
	 */
	public NAFeatures getFacilities() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getFacilities();
	}

	public Boolean getMergeSimilarPolygonRanges() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getMergeSimilarPolygonRanges();
	}

	public NAOutputPolygon getOutputPolygons() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getOutputPolygons();
	}

	public Boolean getOverlapLines() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getOverlapLines();
	}

	public Boolean getOverlapPolygons() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getOverlapPolygons();
	}

	/**
	 * @exclude package private, does NOT check _params == null
	 */
	com.esri.core.internal.tasks.servicearea.ServiceAreaParameters getParams() {
		// Gives package code direct access to the backing object, so it can read the full internal
		// parameters without going through each wrapper method.
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params);
	}

	public Boolean getSplitLinesAtBreaks() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getSplitLinesAtBreaks();
	}

	public Boolean getSplitPolygonsAtBreaks() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getSplitPolygonsAtBreaks();
	}

	/**
	 * The Long is forwarded as is. Its meaning and units are set by the backing class.
	 */
	public Long getTimeOfDay() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getTimeOfDay();
	}

	public NATravelDirection getTravelDirection() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getTravelDirection();
	}

	public Boolean getTrimOuterPolygon() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getTrimOuterPolygon();
	}

	public Double getTrimPolygonDistance() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getTrimPolygonDistance();
	}

	public Unit.EsriUnit getTrimPolygonDistanceUnits() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.getTrimPolygonDistanceUnits();
	}

	/**
	 * Unlike most accessors in this class, this one uses a primitive boolean, so it cannot yield
	 * null at this level.
	 */
	public boolean isReturnFacilities() {
		return ((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.isReturnFacilities();
	}

	/**
	 * The array reference goes straight to the backing object without a copy made here.
	 */
	public void setDefaultBreaks(Double[] defaultBreaks) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setDefaultBreaks(defaultBreaks);
	}

	public void setExcludeSourcesFromPolygons(String[] excludeSourcesFromPolygons) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setExcludeSourcesFromPolygons(excludeSourcesFromPolygons);
	}

	/**
	 * The NAFeatures instance is handed over by reference.
	 */
	public void setFacilities(NAFeatures facilities) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setFacilities(facilities);
	}

	public void setMergeSimilarPolygonRanges(Boolean mergeSimilarPolygonRanges) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setMergeSimilarPolygonRanges(mergeSimilarPolygonRanges);
	}

	public void setOutputPolygons(NAOutputPolygon outputPolygons) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setOutputPolygons(outputPolygons);
	}

	public void setOverlapLines(Boolean overlapLines) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setOverlapLines(overlapLines);
	}

	public void setOverlapPolygons(Boolean overlapPolygons) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setOverlapPolygons(overlapPolygons);
	}

	public void setReturnFacilities(boolean returnFacilities) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setReturnFacilities(returnFacilities);
	}

	public void setSplitLinesAtBreaks(Boolean splitLinesAtBreaks) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setSplitLinesAtBreaks(splitLinesAtBreaks);
	}

	public void setSplitPolygonsAtBreaks(Boolean splitPolygonsAtBreaks) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setSplitPolygonsAtBreaks(splitPolygonsAtBreaks);
	}

	public void setTimeOfDay(Long timeOfDay) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setTimeOfDay(timeOfDay);
	}

	public void setTravelDirection(NATravelDirection travelDirection) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setTravelDirection(travelDirection);
	}

	/**
	 * The trim flag, trim distance and trim units have separate setters, and each is forwarded on
	 * its own. Setting one does not change the others here.
	 */
	public void setTrimOuterPolygon(Boolean trimOuterPolygon) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setTrimOuterPolygon(trimOuterPolygon);
	}

	public void setTrimPolygonDistance(Double trimPolygonDistance) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setTrimPolygonDistance(trimPolygonDistance);
	}

	public void setTrimPolygonDistanceUnits(Unit.EsriUnit trimPolygonDistanceUnits) {
		((com.esri.core.internal.tasks.servicearea.ServiceAreaParameters) this._params)
				.setTrimPolygonDistanceUnits(trimPolygonDistanceUnits);
	}
}

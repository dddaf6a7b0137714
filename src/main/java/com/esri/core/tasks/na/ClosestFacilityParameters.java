package com.esri.core.tasks.na;

import com.esri.core.internal.tasks.servicearea.ClosestFacilityParams;

/**
 * This class contains the parameters or conditions used at runtime to perform a
 * Closest Facility search. By specifying parameters, you can set restrictions on
 * the search, as well as adjust the information you want the result to
 * contain. The following are several of the parameters that can be set:
 * <p>
 * Facilities are the locations that can be traveled to.
 * <p>
 * Incidents are the starting point of locations to be examined.
 * <p>
 * Default target facility count is the default value for the maximum number of
 * facilities to find for each incident.
 * <p>
 * Default cutoff is the default value for the travel cost after which traveling
 * to facilities should stop. Facilities beyond this cutoff will not be found.
 * <p>
 * Travel direction can either be traveling to facilities or from facilities.
 * 
 */
public class ClosestFacilityParameters extends NAParameters {

	/**
	 * Every accessor casts _params to ClosestFacilityParams. Anything later assigned to _params
	 * must be that type, or every getter and setter throws ClassCastException.
	 */
	public ClosestFacilityParameters() {
		super();
		_params = new ClosestFacilityParams();

	}

	/**
	 * Returns the default cutoff
	 * 
	 * @return Double containing the default cutoff
	 */
	public Double getDefaultCutoff() {
		// Read-through getters like this one keep no state of their own. Values always come from
		// the current _params, so replacing _params changes what all getters report.
		return ((ClosestFacilityParams) _params).getDefaultCutoff();
	}

	/**
	 * Returns the default target facility count
	 * 
	 * @return Integer containing the target facility count
	 */
	public Integer getDefaultTargetFacilityCount() {
		return ((ClosestFacilityParams) _params)
				.getDefaultTargetFacilityCount();
	}

	/**
	 * Returns a string with the language used for turn phrases in directions.
	 * 
	 * @return String containing the language used for turn phrases
	 */
	public String getDirectionsLanguage() {
		return ((ClosestFacilityParams) _params).getDirectionsLanguage();
	}

	/**
	 * Returns a {@link DirectionsLengthUnit}, which is the length units that
	 * will be used for the directions.
	 * 
	 * @return DirectionsLengthUnit used in the directions
	 */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return ((ClosestFacilityParams) _params).getDirectionsLengthUnit();
	}

	/**
	 * Returns a {@link DirectionsOutputType} object, which is the type of
	 * directions that will be generated
	 * 
	 * @return DirectionsOutputType of the directions
	 */
	public DirectionsOutputType getDirectionsOutputType() {
		return ((ClosestFacilityParams) _params).getDirectionsOutputType();
	}

	/**
	 * Returns a String containing the directions style name that will be used
	 * for the directions
	 * 
	 * @return String containing the directions format
	 */
	public String getDirectionsStyleName() {
		return ((ClosestFacilityParams) _params).getDirectionsStyleName();
	}

	/**
	 * Returns a String containing the attribute name for the time units to be
	 * used in the directions
	 * 
	 * @return String containing the attribute name used
	 */
	public String getDirectionsTimeAttributeName() {
		return ((ClosestFacilityParams) _params)
				.getDirectionsTimeAttributeName();
	}

	/**
	 * Returns the facilities object
	 * 
	 * @return NAFeatures object containing the facilities
	 */
	public NAFeatures getFacilities() {
		return ((ClosestFacilityParams) _params).getFacilities();
	}

	/**
	 * Returns the incidents object
	 * 
	 * @return NAFeatures object containing the incidents
	 */
	public NAFeatures getIncidents() {
		return ((ClosestFacilityParams) _params).getIncidents();
	}

	/**
	 * Returns the live ClosestFacilityParams rather than a copy. Changes made through it show up
	 * in this object's getters.
	 */
	ClosestFacilityParams getParams() {
		return (ClosestFacilityParams) _params;
	}

	/**
	 * Returns whether closest facility routes are returned
	 * 
	 * @return boolean if closest facility routes are returned, else false
	 */
	public boolean isReturnCFRoutes() {
		return ((ClosestFacilityParams) _params).isReturnCFRoutes();
	}

	/**
	 * Returns whether directions are returned
	 * 
	 * @return boolean if directions are returned, else false
	 */
	public boolean isReturnDirections() {
		return ((ClosestFacilityParams) _params).isReturnDirections();
	}

	/**
	 * Returns whether facilities are returned
	 * 
	 * @return boolean if facilities are returned, else false
	 */
	public boolean isReturnFacilities() {
		return ((ClosestFacilityParams) _params).isReturnFacilities();
	}

	/**
	 * Returns whether incidents are returned
	 * 
	 * @return boolean if incidents are returned, else false
	 */
	public boolean isReturnIncidents() {
		return ((ClosestFacilityParams) _params).isReturnIncidents();
	}

	/**
	 * Returns a Long containing the time of day used for the closest facility
	 * search
	 * 
	 * @return Long containing the time of travel
	 */
	public Long getTimeOfDay() {
		return ((ClosestFacilityParams) _params).getTimeOfDay();
	}

	/**
	 * Returns an {@link NATimeOfDayUsage} object, which is how the time of day
	 * is used for the closest facility search
	 * 
	 * @return NATimeOfDayUsage used during the search
	 */
	public NATimeOfDayUsage getTimeOfDayUsage() {
		return ((ClosestFacilityParams) _params).getTimeOfDayUsage();
	}

	/**
	 * Returns a {@link NATravelDirection}, which is the direction of traversal
	 * from facilities.
	 * 
	 * @return NATravelDirection used during search
	 */
	public NATravelDirection getTravelDirection() {
		return ((ClosestFacilityParams) _params).getTravelDirection();
	}

	/**
	 * Sets the default cutoff
	 * 
	 * @param defaultCutoff Double
	 */
	public void setDefaultCutoff(Double defaultCutoff) {
		((ClosestFacilityParams) _params).setDefaultCutoff(defaultCutoff);
	}

	/**
	 * Sets the default target facility count
	 * 
	 * @param targetFacilityCount Integer
	 */
	public void setDefaultTargetFacilityCount(Integer targetFacilityCount) {
		((ClosestFacilityParams) _params)
				.setDefaultTargetFacilityCount(targetFacilityCount);
	}

	/**
	 * Sets the language used with turn phrases in the directions
	 * 
	 * @param directionsLanguage String
	 */
	public void setDirectionsLanguage(String directionsLanguage) {
		((ClosestFacilityParams) _params)
				.setDirectionsLanguage(directionsLanguage);
	}

	/**
	 * Sets the length units to use in the directions
	 * 
	 * @param directionsLengthUnit DirectionsLengthUnit
	 */
	public void setDirectionsLengthUnit(DirectionsLengthUnit directionsLengthUnit) {
		((ClosestFacilityParams) _params)
				.setDirectionsLengthUnit(directionsLengthUnit);
	}

	/**
	 * Sets the type of directions output
	 * 
	 * @param directionsOutputType DirectionsOutputType
	 */
	public void setDirectionsOutputType(
			DirectionsOutputType directionsOutputType) {
		((ClosestFacilityParams) _params)
				.setDirectionsOutputType(directionsOutputType);
	}

	/**
	 * Sets the style name used to format the directions
	 * 
	 * @param directionsStyleName String
	 */
	public void setDirectionsStyleName(String directionsStyleName) {
		((ClosestFacilityParams) _params)
				.setDirectionsStyleName(directionsStyleName);
	}

	/**
	 * Sets the attribute name for the units to use in the time field in the
	 * directions
	 * 
	 * @param directionsTimeAttributeName String
	 */
	public void setDirectionsTimeAttributeName(
			String directionsTimeAttributeName) {
		((ClosestFacilityParams) _params)
				.setDirectionsTimeAttributeName(directionsTimeAttributeName);
	}

	/**
	 * Sets the facilities object
	 * 
	 * @param facilities NAFeatures representing the facilities
	 */
	public void setFacilities(NAFeatures facilities) {
		((ClosestFacilityParams) _params).setFacilities(facilities);
	}

	/**
	 * Sets the incidents object
	 * 
	 * @param incidents NAFeatures representing the incidents
	 */
	public void setIncidents(NAFeatures incidents) {
		((ClosestFacilityParams) _params).setIncidents(incidents);
	}

	/**
	 * Set to true to have routes returned, else false
	 * 
	 * @param returnCFRoutes Boolean
	 */
	public void setReturnCFRoutes(boolean returnCFRoutes) {
		((ClosestFacilityParams) _params).setReturnCFRoutes(returnCFRoutes);
	}

	/**
	 * Set to true to have directions returned; otherwise set it to false
	 * 
	 * @param returnDirections Boolean
	 */
	public void setReturnDirections(boolean returnDirections) {
		((ClosestFacilityParams) _params).setReturnDirections(returnDirections);
	}

	/**
	 * Set to True to have the facilities returned, else False
	 * 
	 * @param returnFacilities Boolean
	 */
	public void setReturnFacilities(boolean returnFacilities) {
		((ClosestFacilityParams) _params).setReturnFacilities(returnFacilities);
	}

	/**
	 * Set to True to have the incidents returned, else False
	 * 
	 * @param returnIncidents Boolean
	 */
	public void setReturnIncidents(boolean returnIncidents) {
		((ClosestFacilityParams) _params).setReturnIncidents(returnIncidents);
	}

	/**
	 * Sets the time of day for the closest facility search.
	 * 
	 * @param timeOfDay Long
	 */
	public void setTimeOfDay(Long timeOfDay) {
		((ClosestFacilityParams) _params).setTimeOfDay(timeOfDay);
	}

	/**
	 * Sets how the time of day is used in the closest facility search.
	 * 
	 * @param timeOfDayUsage {@link NATimeOfDayUsage}
	 */
	public void setTimeOfDayUsage(NATimeOfDayUsage timeOfDayUsage) {
		((ClosestFacilityParams) _params).setTimeOfDayUsage(timeOfDayUsage);
	}

	/**
	 * Sets the direction of traversal from facilities
	 * 
	 * @param travelDirection NATravelDirection
	 */
	public void setTravelDirection(NATravelDirection travelDirection) {
		((ClosestFacilityParams) _params).setTravelDirection(travelDirection);
	}

}

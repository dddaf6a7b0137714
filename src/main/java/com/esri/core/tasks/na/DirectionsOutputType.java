/*
 * Pairs five directions output types with their service strings, looked up by get and returned by
 * toString.
 */
package com.esri.core.tasks.na;

public enum DirectionsOutputType {
	COMPLETE("esriDOTComplete"), COMPLETE_NO_EVENTS("esriDOTCompleteNoEvents"), INSTRUCTIONS_ONLY(
			"esriDOTInstructionsOnly"), STANDARD("esriDOTStandard"), SUMMARY_ONLY(
			"esriDOTSummaryOnly");

	String mType;

	private DirectionsOutputType(String type) {
		this.mType = type;
	}
	
	public static DirectionsOutputType get(String value) {
		for (DirectionsOutputType type : DirectionsOutputType.values())
			if (type.mType.equals(value))
				return type;
		return null;
	}
	
	/**
	 * Yields the service string, not the constant name, so toString and get round-trip.
	 */
	@Override
	public String toString() {
		return mType;
	};

}

/*
 * Maps each U-turn restriction to a wire string, which toString returns and get turns back into
 * the constant by scanning every value in order.
 */
package com.esri.core.tasks.na;

/**
 * Additional turn restrictions.
 * 
 */
public enum UTurnRestriction {

	ALLOW_BACKTRACK("esriNFSBAllowBacktrack"),
	AT_DEAD_ENDS_ONLY("esriNFSBAtDeadEndsOnly"),
	NO_BACKTRACK("esriNFSBNoBacktrack"),
	AT_DEAD_ENDS_AND_INTERSECTIONS("esriNFSBAtDeadEndsAndIntersections");

	String mType;

	private UTurnRestriction(String type) {
		mType = type;
	}

	/**
	 * Matching is exact and case-sensitive, so a null or unknown string returns null rather than
	 * throwing.
	 */
	public static UTurnRestriction get(String type) {
		for (UTurnRestriction restriction : UTurnRestriction.values()) {
			if (restriction.mType.equals(type))
				return restriction;
		}
		return null;
	}

	@Override
	public String toString() {
		return mType;
	}
}

package com.esri.core.map;

/**
 * Defines the different labeling placement methods used to place labels that
 * are associated with vector data.
 */

public enum LabelPlacement {
	/**
	 * Label characters drawn above and centered on the point feature
	 */
	POINT_ABOVE_CENTER("esriServerPointLabelPlacementAboveCenter"),
	/**
	 * Label characters drawn above and to the left of the point location.
	 */
	POINT_ABOVE_LEFT("esriServerPointLabelPlacementAboveLeft"),
	/**
	 * Label characters drawn above and to the right of the point location.
	 */
	POINT_ABOVE_RIGHT("esriServerPointLabelPlacementAboveRight"),
	/**
	 * Label characters drawn below and centered on the point feature.
	 */
	POINT_BELOW_CENTER("esriServerPointLabelPlacementBelowCenter"),
	/**
	 * Label characters drawn below and to the left of the point location.
	 */
	POINT_BELOW_LEFT("esriServerPointLabelPlacementBelowLeft"),
	/**
	 * Label characters drawn below and to the right of the point location.
	 */
	POINT_BELOW_RIGHT("esriServerPointLabelPlacementBelowRight"),
	/**
	 * Label characters drawn at the point center.
	 */
	POINT_CENTER_CENTER("esriServerPointLabelPlacementCenterCenter"),
	/**
	 * Label characters drawn to the left and at the same height as the center
	 * of the point.
	 */
	POINT_CENTER_LEFT("esriServerPointLabelPlacementCenterLeft"),
	/**
	 * Label characters drawn to the right and at the same height as the center
	 * of the point.
	 */
	POINT_CENTER_RIGHT("esriServerPointLabelPlacementCenterRight"),
	/**
	 * Label characters drawn above and immediately after the line feature
	 * following the line's direction.
	 */
	LINE_ABOVE_AFTER("esriServerLinePlacementAboveAfter"),
	/**
	 * Label characters drawn above the line feature following the line's
	 * direction.
	 */
	LINE_ABOVE_ALONG("esriServerLinePlacementAboveAlong"),
	/**
	 * Label characters drawn above and immediately before the line feature
	 * following the line's direction.
	 */
	LINE_ABOVE_BEFORE("esriServerLinePlacementAboveBefore"),
	/**
	 * Label characters drawn above and at the beginning of the line.
	 */
	LINE_ABOVE_START("esriServerLinePlacementAboveStart"),
	/**
	 * Label characters drawn above and at the end of the line.
	 */
	LINE_ABOVE_END("esriServerLinePlacementAboveEnd"),
	/**
	 * Label characters below and immediately after the line feature following
	 * the line's direction.
	 */
	LINE_BELOW_AFTER("esriServerLinePlacementBelowAfter"),
	/**
	 * Label characters drawn below the line feature following the line's
	 * direction.
	 */
	LINE_BELOW_ALONG("esriServerLinePlacementBelowAlong"),
	/**
	 * Label characters drawn below and immediately before the line feature
	 * following the line's direction.
	 */
	LINE_BELOW_BEFORE("esriServerLinePlacementBelowBefore"),
	/**
	 * Label characters drawn below and at the beginning of the line.
	 */
	LINE_BELOW_START("esriServerLinePlacementBelowStart"),
	/**
	 * Label characters drawn below and at the end of the line.
	 */
	LINE_BELOW_END("esriServerLinePlacementBelowEnd"),
	/**
	 * Label characters drawn on and immediately after the line feature.
	 */
	LINE_CENTER_AFTER("esriServerLinePlacementCenterAfter"),
	/**
	 * Label characters drawn on the line feature following the line's
	 * direction.
	 */
	LINE_CENTER_ALONG("esriServerLinePlacementCenterAlong"),
	/**
	 * Label characters drawn on and immediately before the line feature.
	 */
	LINE_CENTER_BEFORE("esriServerLinePlacementCenterBefore"),
	/**
	 * Label characters drawn on and at the beginning of the line.
	 */
	LINE_CENTER_START("esriServerLinePlacementCenterStart"),
	/**
	 * Label characters drawn on and at the end of the line.
	 */
	LINE_CENTER_END("esriServerLinePlacementCenterEnd"),
	/**
	 * Label characters drawn horizontally on the polygon feature.
	 */
	POLYGON_ABOVE_CENTER("esriServerPolygonPlacementAlwaysHorizontal");

	/**
	 * Service value used in JSON. The point constants use "...LabelPlacement..." while the line
	 * and polygon constants use "...Placement...", and the names do not follow the constants.
	 * Always map through getValue and getLabelPlacement rather than name().
	 */
	private String value;

	LabelPlacement(String value) {
		this.value = value;
	}

	/**
	 * Linear, exact, case-sensitive lookup by service value. A null or unknown value returns null
	 * rather than throwing, because equals is called on the constant's own value. For example,
	 * "esriServerPolygonPlacementAlwaysHorizontal" returns POLYGON_ABOVE_CENTER, whose constant
	 * name does not match its service value.
	 */
	public static LabelPlacement getLabelPlacement(String value) {
		for (LabelPlacement v : values()) {
			if (v.getValue().equals(value)) {
				return v;
			}
		}
		return null;
	}

	public String getValue() {
		return value;
	}

}

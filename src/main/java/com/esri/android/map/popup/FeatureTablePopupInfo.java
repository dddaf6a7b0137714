/*
 * Pairs the popup configuration passed to ArcGISPopupInfo with a FeatureTable, which getTable
 * returns unchanged.
 */
package com.esri.android.map.popup;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.table.FeatureTable;

public class FeatureTablePopupInfo extends ArcGISPopupInfo {
	private FeatureTable table;

	public FeatureTablePopupInfo(PopupInfo popupInfo, FeatureTable table) {
		super(popupInfo);
		this.table = table;
	}
	
	
	public FeatureTable getTable() {
		return table;
	}

}

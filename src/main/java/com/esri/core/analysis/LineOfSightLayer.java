/*
 * Shows a LineOfSight result as a map layer by attaching the function's handle to a native
 * analysis layer.
 */
package com.esri.core.analysis;

import android.util.Log;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.map.AnalysisLayerInternal;

public class LineOfSightLayer extends Layer{

	private LineOfSight lineOfSight;
	
	public LineOfSightLayer(LineOfSight ilineOfSight)
	{
		lineOfSight = ilineOfSight;
		// Called only after the field is set, because initLayer reads lineOfSight.
		initLayer();
	}
	
	@Override
	protected long create() {
		return AnalysisLayerInternal.createLayer();
	}

	@Override
	protected void initLayer() {

		if (0 == nativeHandle) {
			nativeHandle = create();
		}

		// A disposed LineOfSight has id zero, so the layer is given the error status instead.
		if ((nativeHandle != 0) && (lineOfSight.getId() != 0)) {
			try {

				AnalysisLayerInternal.setAnalysisFunction(nativeHandle, lineOfSight.getId());
				
				SpatialReference wgs84srf = null;
				boolean wgs84 = AnalysisLayerInternal.checkSpatialReference(nativeHandle,SpatialReference.WKID_WGS84);
				if(wgs84){
					wgs84srf = SpatialReference.create(SpatialReference.WKID_WGS84);
				}
				
				// This stays null unless the native check for WGS84 succeeds.
				this.setDefaultSpatialReference(wgs84srf);
				this.setFullExtent(this.getFullExtent());
				changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
			} catch (Exception ex) {
				// A failure during binding is logged and reported with the same status as a
				// missing handle.
				Log.e("ArcGIS", "url = " + getUrl(), ex);
				changeStatus(OnStatusChangedListener.STATUS
						.fromInt(-1000));
			}
		} else {
			changeStatus(OnStatusChangedListener.STATUS
					.fromInt(-1000));
		}
	}
}

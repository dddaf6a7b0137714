/*
 * Carries the KML URL, optional folder names and an output spatial reference, and turns them into
 * the url, folder and outSR request parameters.
 */
package com.esri.core.internal.kml;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.ArrayUtil;

import java.util.HashMap;
import java.util.Map;

public class KmlRequestParams extends ActionInput {
	private static final long serialVersionUID = 1L;

	private String url = null;
	private String[] folders = null;
	private SpatialReference outSpatialReference;

	public KmlRequestParams(String url, String[] folders, SpatialReference outSpatialReference) {
		this.url = url;
		this.folders = folders;
		this.outSpatialReference = outSpatialReference;
	}

	@Override
	public boolean validate() {
		// A null or empty URL fails validation; KmlTask checks this at construction.
		return url != null && url.length() > 0;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> map = new HashMap<String, String>();
		if (url != null && url.length() > 0) {
			map.put("url", url);
		}
		if (folders != null && folders.length > 0) {
			// Folder names are joined with commas into a single folder parameter.
			map.put("folder", ArrayUtil.join(folders, ","));
		}
		if (outSpatialReference != null) {
		  // A well-known ID is used in preference to WKT. For example, ID 100 gives {"wkid":100}.
		  if (outSpatialReference.getID() > -1) {
		    map.put("outSR", "{\"wkid\":" + outSpatialReference.getID()+"}");
        } else if (outSpatialReference.getText() != null){
          // Backslashes are escaped before quotes so the backslashes added for quotes are not
          // doubled. The WKT a"b becomes {"wkt":"a\"b"}.
          map.put("outSR", "{\"wkt\":\"" + outSpatialReference.getText().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        }
		}
		return map;
	}

}

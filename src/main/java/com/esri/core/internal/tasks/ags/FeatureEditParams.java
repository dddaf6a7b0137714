/*
 * Builds the parameters of a feature edit request: f=json, then adds, deletes, updates and
 * gdbVersion, each only when its field is non-null. A LinkedHashMap keeps them in that insertion
 * order. Features become a JSON array through GeometryJsonUtils using the shared spatialReference,
 * and object IDs become a comma separated list.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Feature;

import java.util.LinkedHashMap;
import java.util.Map;
import java.io.IOException;

public class FeatureEditParams extends ActionInput {

	private static final long serialVersionUID = 1L;
	
	public Feature[] adds;
	public Feature[] updates;
	public boolean withZ = true;
	public long[] deletes;
	
	SpatialReference spatialReference;
	private String gdbVersion = null;
	
	@Override
	public boolean validate() {
		return true;
	}
	
	@Override
	public Map<String, String> generateRequestParams() throws IOException {
	    Map<String, String> params = new LinkedHashMap<String, String>();
	    params.put("f", "json");

	    String addsJson = null;
	    if(adds != null) {
	      // Adds are always written with Z values, while updates follow the withZ field.
	      addsJson = featuresToJson(adds, true);
	      params.put("adds", addsJson);
	    }
	    String deletesJson = null;
	    if(deletes != null){
	      deletesJson = objectIdsToJson(deletes);
	      params.put("deletes", deletesJson);
	    }
	    String updatesJson = null;
	    if (updates != null) {
	      updatesJson = featuresToJson(updates, withZ);
	      params.put("updates", updatesJson);
	    }
	    
	    if (gdbVersion != null)
	    	params.put("gdbVersion", gdbVersion);
	    
	    return params;
	}	

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public String getGdbVersion() {
		return gdbVersion;
	}
	
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public void setGdbVersion(String gdbVersion) {
		this.gdbVersion = gdbVersion;
	}

	String featuresToJson(Feature[] features, boolean withZVal) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		boolean first = true;
		for (Feature f : features) {
			// Null features and features whose JSON comes back null are skipped, and a comma is
			// written only before an entry that follows one already emitted. For example, [f1,
			// null, f2] gives [j1,j2], and an empty array gives [].
			if (f == null)
				continue;

			if (first) {
				String s = GeometryJsonUtils.featureToJson(f, spatialReference, withZVal);
				if (s != null) {
					sb.append(s);
					first = false;
				}
			} else {
				String s = GeometryJsonUtils.featureToJson(f, spatialReference, withZVal);
				if (s != null) {
					sb.append(',');
					sb.append(s);
				}
			}
		}
		sb.append(']');
		return sb.toString();
	}	

	String objectIdsToJson(long[] ids) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (long id : ids) {
			// Negative IDs are dropped and no brackets are added, so {5, -1, 7} gives 5,7. An
			// array of only negative IDs gives an empty string.
			if (id < 0)
				continue;

			if (first) {
				first = false;
				sb.append(id);
			} else {
				sb.append(',');
				sb.append(id);
			}
		}
		return sb.toString();
	}

}

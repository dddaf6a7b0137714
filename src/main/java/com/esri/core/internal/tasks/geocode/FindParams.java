package com.esri.core.internal.tasks.geocode;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An internal class that implements an action input, or parameters for geocode
 * operations.
 * 
 */
public class FindParams extends ActionInput {

	private static final long serialVersionUID = 1L;

	private static final String OUT_FIELDS = "outFields";
	private static final String SEARCH_EXTENT = "searchExtent";
	private static final String OUT_SR = "outSR";
	private static final String SCORE = "Score";
	private static final String COMMA = ",";
	private static final String WILDCARD = "*";

	/**
	 * Fields to be returned with each geocoded result. <code>*</code> requests
	 * all fields; otherwise the Score field is always requested.
	 */
	public List<String> outFields;
	/**
	 * The spatial reference of the output geometries.
	 */
	public SpatialReference outSR = null;
	/**
	 * The spatial reference used to write the search extent. The search
	 * extent is only sent when this is set.
	 */
	public SpatialReference geometrySR = null;
	/**
	 * The extent within which the input must occur for the request to be
	 * valid.
	 */
	public Envelope searchExtent = null;
	/**
	 * Further request parameters, copied into the request as they are.
	 */
	public Map<String, String> extraParams;

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> params =  new LinkedHashMap<String, String>();
		// Extra parameters go in first, so outFields, outSR and searchExtent below overwrite any
		// same-named entries. A null extraParams adds nothing.
		if (extraParams != null)
			params.putAll(extraParams);
		StringBuilder sb = new StringBuilder();
		// null gives "Score"; a list containing "*" gives "*"; otherwise Score comes first, e.g.
		// ["Addr","City"] gives "Score,Addr,City".
		if (outFields == null)
			sb.append(SCORE);
		else if (outFields.contains(WILDCARD)) {
			sb.append(WILDCARD);
		} else {
			sb.append(SCORE);
			for (String outField : outFields) {
				sb.append(COMMA);
				sb.append(outField);
			}
		}
		params.put(OUT_FIELDS, sb.toString());
		if (outSR != null) {
			params.put(OUT_SR, String.valueOf(outSR.getID()));
		}

		if (searchExtent != null && !searchExtent.isEmpty()) {
			// The extent is sent only when it is non-empty and geometrySR is set; otherwise it is
			// left out without notice.
			if (geometrySR != null) {
				params.put(SEARCH_EXTENT,
						GeometryEngine.geometryToJson(geometrySR, searchExtent));
			}
		}
		return params;
	}

	@Override
	public boolean validate() {
		return true;
	}
}

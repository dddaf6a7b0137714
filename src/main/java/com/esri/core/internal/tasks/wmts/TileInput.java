/*
 * Describes a single WMTS GetTile request in one of two shapes chosen by the constructor. In KVP,
 * layer and format are sent as query parameters; in REST, a URL template is filled in with the
 * tile's style, matrix set, matrix, row and column. validate and generateRequestParams both switch
 * on that mode. The REST output is a one-entry map holding the finished URL.
 */
package com.esri.core.internal.tasks.wmts;

import com.esri.core.ogc.wmts.WMTSServiceMode;

import java.util.HashMap;
import java.util.Map;

public class TileInput extends WmtsRequestInput {

	private static final long serialVersionUID = 1L;

	/**
	 * Key of the finished URL in the REST parameter map; TileImageTask reads it.
	 */
	public final static String REST_URL_KEY = "RestUrl";

	private String layer;
	private String style;
	private String format;
	private String tileMatrixSet;
	private String tileMatrix;
	private int tileRow;
	private int tileCol;
	private WMTSServiceMode serviceMode;
	private String restUrl;
	/**
	 * Selects the {level}, {row} and {col} placeholders instead of the WMTS ones; only consulted
	 * in REST mode.
	 */
	private boolean restMode;

	public TileInput(
			String layer, String style, String format, String tileMatrixSet, String tileMatrix, int tileRow, int tileCol) {
		super("GetTile");
		this.layer = layer;
		this.style = style;
		this.format = format;
		this.tileMatrixSet = tileMatrixSet;
		this.tileMatrix = tileMatrix;
		this.tileRow = tileRow;
		this.tileCol = tileCol;

		serviceMode = WMTSServiceMode.KVP;
	}

	public TileInput(
			String restUrl, String style, String tileMatrixSet, String tileMatrix, int tileRow, int tileCol) {
		super("GetTile");
		this.restUrl = restUrl;
		this.style = style;
		this.tileMatrixSet = tileMatrixSet;
		this.tileMatrix = tileMatrix;
		this.tileRow = tileRow;
		this.tileCol = tileCol;

		serviceMode = WMTSServiceMode.REST;
	}

	private boolean isKvpValid() {
		// Every string must be non-null and non-empty, and row and column non-negative; style is
		// required in both modes.
		return !isBlank(layer) && !isBlank(style) && !isBlank(format)
				&& !isBlank(tileMatrixSet) && !isBlank(tileMatrix)
				&& tileRow >= 0 && tileCol >= 0;
	}

	private boolean isRestValid() {
		return !isBlank(restUrl) && !isBlank(style) && !isBlank(tileMatrixSet)
				&& !isBlank(tileMatrix) && tileRow >= 0 && tileCol >= 0;
	}

	private Map<String, String> buildRestParams() {
		Map<String, String> params = new HashMap<String, String>();
		String finalUrl;
		if (restMode) {
			finalUrl = replaceTemplate(
					restUrl, "level", tileMatrix);
			finalUrl = replaceTemplate(
					finalUrl, "row", Integer.valueOf(tileRow).toString());
			finalUrl = replaceTemplate(
					finalUrl, "col", Integer.valueOf(tileCol).toString());
		} else {
			finalUrl = replaceTemplate(
					restUrl, "Style", style);
			finalUrl = replaceTemplate(
					finalUrl, "TileMatrixSet", tileMatrixSet);
			finalUrl = replaceTemplate(
					finalUrl, "TileMatrix", tileMatrix);
			finalUrl = replaceTemplate(
					finalUrl, "TileRow", Integer.valueOf(tileRow).toString());
			finalUrl = replaceTemplate(
					finalUrl, "TileCol", Integer.valueOf(tileCol).toString());
		}
		params.put(REST_URL_KEY, finalUrl);
		return params;
	}

	public WMTSServiceMode getServiceMode() {
		return serviceMode;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> params = null;
		switch (serviceMode) {
		case KVP:
			params = super.generateRequestParams();
			// KVP keys are put after the base ones, replacing any extra parameter of the same
			// name.
			putKvpParams(params);
			break;
		case REST:
			params = buildRestParams();
			break;
		}

		return params;
	}

	@Override
	public boolean validate() {
		boolean valid = false;
		switch (serviceMode) {
		case KVP:
			valid = isKvpValid();
			break;
		case REST:
			valid = isRestValid();
			break;
		default:
			break;
		}
		return valid;
	}

	public void setRestMode(boolean mode) {
		restMode = mode;
	}

	// Replaces the first case-insensitive "{keyword}" in the template with the value
	private String replaceTemplate(String originTpl, String keyword, String value) {
		// The index is found in the lower-cased text and applied to the original. Example:
		// a/{Level}/b with keyword level finds index 2 and skips 2+5+2 characters, giving a/ plus
		// the value plus /b. A missing placeholder leaves the template unchanged.
		int indexOfK = originTpl.toLowerCase().indexOf("{"+keyword.toLowerCase()+"}");
		if (indexOfK > -1) {
			originTpl = originTpl.substring(0, indexOfK) + value
					+ originTpl.substring(indexOfK + keyword.length() + 2);
		}
		return originTpl;
	}

	private void putKvpParams(Map<String, String> params) {
		params.put("Layer", layer);
		params.put("Style", style);
		params.put("Format", format);
		params.put("TileMatrixSet", tileMatrixSet);
		params.put("TileMatrix", tileMatrix);
		params.put("TileRow", Integer.valueOf(tileRow).toString());
		params.put("TileCol", Integer.valueOf(tileCol).toString());
	}

	private boolean isBlank(String value) {
		return value == null || value.isEmpty();
	}

}

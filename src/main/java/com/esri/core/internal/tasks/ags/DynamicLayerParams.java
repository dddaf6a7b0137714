/*
 * Builds the query parameters for a dynamic-layer JSON request. An f=json entry always comes
 * first, followed by the layer description when one was given and an advanced-symbols flag when it
 * is switched on.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.map.DynamicLayerInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.io.IOException;

/**
 * Parameters to access dynamic layer info from a Map Service.
 */
public class DynamicLayerParams extends ActionInput {
	private static final long serialVersionUID = 1L;

	private DynamicLayerInfo layerInfo;
	/**
	 * Only a true value is ever sent; false adds no parameter at all.
	 */
	private boolean advancedSymbols = false;

	public DynamicLayerParams() {
	}

	public void setAdvancedSymbols(boolean advancedSymbols) {
		this.advancedSymbols = advancedSymbols;
	}

	public DynamicLayerParams(DynamicLayerInfo layerInfo) {
		this.layerInfo = layerInfo;
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		// With a layer info set and advancedSymbols on, the ordered map is f=json, then layer=<its
		// toJson text>, then returnadvancedsymbols=true.
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		String currentParameter = "f";
		String currentValue = "json";
		parameters.put(currentParameter, currentValue);
		if (layerInfo != null) {
			currentParameter = "layer";
			currentValue = layerInfo.toJson();
			parameters.put(currentParameter, currentValue);
		}
		if(advancedSymbols) {
			currentParameter = "returnadvancedsymbols";
			currentValue = String.valueOf(advancedSymbols);
			parameters.put(currentParameter, currentValue);
		}
		return parameters;
	}

}

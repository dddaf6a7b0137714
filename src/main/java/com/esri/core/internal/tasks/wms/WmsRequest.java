/*
 * Base for WMS request inputs. It holds the REQUEST name a subclass supplies, a version defaulting
 * to 1.3.0 and optional extra parameters, and generateRequestParams merges them into one key-value
 * map.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.internal.tasks.ActionInput;

import java.util.HashMap;
import java.util.Map;

/**
 * WMS request properties
 * 
 * Not intended to be used directly in client code.
 * 
 */
public abstract class WmsRequest extends ActionInput {
	
	private static final long serialVersionUID = 1L;
	
	protected String version = "1.3.0";
	protected String request;
	protected Map<String, String> extraParams;
	
	public WmsRequest(String request) {
		this.request = request;
	}
	
	public void setExtraParams(Map<String, String> paramsMap) {
		this.extraParams = paramsMap;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}
	
	/**
	 * Starts from a copy of extraParams, then writes VERSION, SERVICE and REQUEST, so these
	 * replace any extra entry with an identical key. Keys that differ only in case remain
	 * alongside. A null or empty version omits VERSION.
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> requestParams = null;
		if (extraParams != null)
			requestParams = new HashMap<String, String>(extraParams);
		else
			requestParams = new HashMap<String, String>();

		if (version != null && version.length() > 0)
			requestParams.put("VERSION", version);

		requestParams.put("SERVICE", "WMS");
		requestParams.put("REQUEST", request);
		
		return requestParams;
	}
	
}

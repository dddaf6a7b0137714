/*
 * Base for WMTS request inputs. It holds the operation name, a protocol version that defaults to
 * 1.0.0 and optional extra parameters, and turns them into the query map that subclasses extend.
 */
package com.esri.core.internal.tasks.wmts;

import com.esri.core.internal.tasks.ActionInput;

import java.util.HashMap;
import java.util.Map;

public abstract class WmtsRequestInput extends ActionInput {

	private static final long serialVersionUID = 1L;

	protected Map<String, String> extraParams;

	protected String version = "1.0.0";

	protected String operation;

	public WmtsRequestInput(String op) {
		operation = op;
	}

	/**
	 * Additional parameters for the request to be appended to the query
	 */
	public void setExtraParams(Map<String, String> params) {
		extraParams = params;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the extraParams
	 */
	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		// compose the parameters
		Map<String, String> params = extraParams != null ? new HashMap<String, String>(
				extraParams) : new HashMap<String, String>();

		params.put("Service", "WMTS");
		params.put("Request", operation);

		// A null or empty version leaves out the Version key.
		if (version != null && version.length() > 0)
			params.put("Version", version);

		return params;
	}
}

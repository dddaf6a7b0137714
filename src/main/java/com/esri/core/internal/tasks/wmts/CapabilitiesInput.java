/*
 * Holds GetCapabilities request options: an optional UpdateSequence added to the base WMTS
 * parameters, and the service mode that CapabilitiesTask reads to decide whether any parameters
 * are sent.
 */
package com.esri.core.internal.tasks.wmts;

import com.esri.core.ogc.wmts.WMTSServiceMode;

import java.util.Map;

public class CapabilitiesInput extends WmtsRequestInput {

	private static final long serialVersionUID = 1L;

	public CapabilitiesInput() {
		super("GetCapabilities");
	}

	private String updateSequence;

	private WMTSServiceMode serviceMode = WMTSServiceMode.REST;

	public void setUpdateSequence(String sequence) {
		updateSequence = sequence;
	}

	/**
	 * Get the underlying mode of the service.
	 * @return the service mode
	 */
	public WMTSServiceMode getServiceMode() {
		return serviceMode;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> params = super.generateRequestParams();

		// A null or empty sequence adds nothing, leaving only the base parameters.
		if (updateSequence != null && updateSequence.length() > 0)
			params.put("UpdateSequence", updateSequence);

		return params;
	}

	public String getUpdateSequence() {
		return updateSequence;
	}

	/**
	 * Set the underlying mode of the service.
	 * Default is WMTSServiceMode.REST.
	 */
	public void setServiceMode(WMTSServiceMode serviceMode) {
		this.serviceMode = serviceMode;
	}

	@Override
	public boolean validate() {
		// No field is required, so any input passes.
		return true;
	}
}

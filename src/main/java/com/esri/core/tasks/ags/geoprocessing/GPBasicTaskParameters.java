package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.tasks.ActionInput;

import java.util.Map;

/**
 * Basic input for geoprocessing tasks: generates no request parameters and is
 * always valid.
 */
class GPBasicTaskParameters extends ActionInput {

	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.internal.tasks.ActionInput#generateRequestParams()
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		// Returns null rather than an empty map, so a caller must handle null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.internal.tasks.ActionInput#validate()
	 */
	@Override
	public boolean validate() {
		// There is nothing to check, so validation always passes.
		return true;
	}

}

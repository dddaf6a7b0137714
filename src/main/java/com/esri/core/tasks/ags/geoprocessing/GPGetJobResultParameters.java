package com.esri.core.tasks.ags.geoprocessing;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Represents the parameters required for querying the value of any parameter
 * with direction as gpparameter.esriGPParameterDirectionOutput on an executed
 * geoprocessing service.
 */
public class GPGetJobResultParameters extends GPBasicTaskParameters {

	private static final long serialVersionUID = 1L;
	private boolean _getImageData;
	private GPJobResource _jobResource;
	private int _outSR;
	private String _parameterName;
	/**
	 * Set only by the second constructor; generateRequestParams never sends it.
	 */
	private int[] _parameterResultTypes;
	private boolean _returnM;
	private boolean _returnZ;

	/**
	 * 
	 * @param jobResource
	 * @param parameterName
	 * @param getImageData
	 */
	public GPGetJobResultParameters(GPJobResource jobResource,
			String parameterName, boolean getImageData) {
		// The parameter name is not a request param; GPGetJobResultTask puts it in the result URL
		// path.
		this.setJobResource(jobResource);
		this.setParameterName(parameterName);
		this.setGetImageData(getImageData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.core.tasks.ags.geoprocessing.GPBasicTaskParameters#generateRequestParams()
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> retParams = new HashMap<String, String>();

		// "returnType=data" is sent only when image data is not wanted; otherwise the key is
		// absent.
		if (!this._getImageData) {
			retParams.put("returnType", "data");
		}

		// outSR, returnZ and returnM are always sent. outSR is an int, so an unset value goes out
		// as "0".
		retParams.put("outSR", String.valueOf(this._outSR));
		retParams.put("returnZ", String.valueOf(this._returnZ));
		retParams.put("returnM", String.valueOf(this._returnM));
		return retParams;
	}

	/**
	 * 
	 * @return GPJobResource
	 */
	public GPJobResource getJobResource() {
		return this._jobResource;
	}

	/**
	 * 
	 * @return String
	 */
	public String getParameterName() {
		return this._parameterName;
	}

	/**
	 * 
	 * @return int[]
	 */
	public int[] getParameterResultTypes() {
		return this._parameterResultTypes;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isGetImageData() {
		return this._getImageData;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isReturnM() {
		return this._returnM;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isReturnZ() {
		return this._returnZ;
	}

	/**
	 * 
	 * @param getImageData
	 *            boolean
	 */
	public void setGetImageData(boolean getImageData) {
		this._getImageData = getImageData;
	}

	/**
	 * 
	 * @param jobResource
	 *            GPJobResource
	 */
	public void setJobResource(GPJobResource jobResource) {
		this._jobResource = jobResource;
	}

	/**
	 * 
	 * @param paramName
	 *            String
	 */
	public void setParameterName(String paramName) {
		this._parameterName = paramName;
	}

	/**
	 * 
	 * @param resultTypes
	 *            int[]
	 */
	public void setParameterResultTypes(int[] resultTypes) {
		this._parameterResultTypes = resultTypes;
	}

	/**
	 * 
	 * @param returnM
	 *            boolean
	 */
	public void setReturnM(boolean returnM) {
		this._returnM = returnM;
	}

	/**
	 * 
	 * @param returnZ
	 *            boolean
	 */
	public void setReturnZ(boolean returnZ) {
		this._returnZ = returnZ;
	}

	/**
	 * 
	 * @param jobResource
	 *            GPJobResource
	 * @param resultTypes
	 *            int[]
	 */
	public GPGetJobResultParameters(GPJobResource jobResource, int[] resultTypes) {
		// Leaves the parameter name null and getImageData false.
		this.setJobResource(jobResource);
		this.setParameterResultTypes(resultTypes);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.core.tasks.ags.geoprocessing.GPBasicTaskParameters#validate()
	 */
	@Override
	public boolean validate() {
		// The parameter name is required; GPGetJobResultTask puts it in the result URL path.
		return this._parameterName != null;
	}
}

package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.SpatialReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters needed to execute a geoprocessing task.
 */
class GPTaskParameters extends GPBasicTaskParameters {
	private static final long serialVersionUID = 1L;
	private List<GPParameter> _inputParameters;
	/**
	 * Milliseconds between status checks while polling. The default of 1000 means one check per
	 * second.
	 */
	private long _statusCallbackInterval = 1000;
	private String[] _outputDataParamNames;
	private String[] _outputImageParamNames;
	private SpatialReference _outSR;
	private SpatialReference _processSR;
	/**
	 * Polling is on by default. Geoprocessor.submitJob turns it off.
	 */
	private boolean _pollForCompletion = true;
	private boolean _returnZ = false;
	private boolean _returnM = false;

        private GPTaskInfo _taskInfo;

        private GPServiceInfo _serviceInfo;

	/**
	 * Create geoprocessing task parameters.
	 *
	 * @param inputParams
	 *            - the input parameters for the geoprocesssing task.
	 */
	public GPTaskParameters(List<GPParameter> inputParams) {
		this.setGPInputParameters(inputParams);
	}

	/**
	 * Create geoprocessing task parameters.
	 *
	 * @param inputParams
	 *            - the input parameters for the geoprocesssing task.
	 * @param dataParamNames
	 *            - the names of the data output parameters.
	 */
	public GPTaskParameters(List<GPParameter> inputParams, String[] dataParamNames) {
		this.setGPInputParameters(inputParams);
		this.setOutputDataParamNames(dataParamNames);
	}

	/**
	 * Create geoprocessing task parameters.
	 *
	 * @param inputParams
	 *            - the input parameters for the geoprocesssing task.
	 * @param dataParamNames
	 *            - the names of the data output parameters.
	 * @param imageParamNames
	 *            - the names of the image output parameters.
	 */
	public GPTaskParameters(List<GPParameter> inputParams, String[] dataParamNames, String[] imageParamNames) {
		this.setGPInputParameters(inputParams);
		this.setOutputDataParamNames(dataParamNames);
		this.setOutputImageParamNames(imageParamNames);
	}

	/**
	 * Builds the request map in insertion order. Each input parameter goes in under its own name,
	 * then env:outSR and env:processSR when set, then returnZ and returnM, which are always sent.
	 * A later key overwrites an earlier one, so an input parameter named "returnZ" is replaced by
	 * the flag. The input list must be non-null, which validate() checks.
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> requestParams = new LinkedHashMap<String, String>();

		for (GPParameter param : _inputParameters) {
			// When a parameter's value generation throws, the error is passed on to the caller
			// and no request is built.
			try {
				requestParams.put(param.getParamName(),
						param.generateValueParams());
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot generate value for parameter "
						+ param.getParamName(), e);
			}
		}

		// Only the numeric ID is sent. For example, a reference with ID 4326 gives "env:outSR" =
		// "4326".
		if (_outSR != null)
			requestParams.put("env:outSR", String.valueOf(_outSR.getID()));

		if (_processSR != null)
			requestParams.put("env:processSR", String.valueOf(_processSR.getID()));

		requestParams.put("returnZ", String.valueOf(this.isReturnZ()));
		requestParams.put("returnM", String.valueOf(this.isReturnM()));

		return requestParams;
	}

	/**
	 * List of input parameters
	 */
	public List<GPParameter> getGPInputParameters() {
		return _inputParameters;
	}

	/**
	 * The output spatial reference, sent as env:outSR.
	 */
	public SpatialReference getOutSR() {
		return _outSR;
	}


        /**
         * Names of all of the output data parameters.
         */
        public String[] getOutputDataParamNames() {
                return _outputDataParamNames;
        }
	
	/**
         * Names of all of the output image parameters.
         */
        public String[] getOutputImageParamNames() {
                return _outputImageParamNames;
        }

	/**
	 * The process spatial reference, sent as env:processSR.
	 */
	public SpatialReference getProcessSR() {
		return _processSR;
	}

        /**
         * Get information describing this gp service.
         * @return information describing this gp service.
         */
        GPServiceInfo getServiceInfo() {
                return _serviceInfo;
        }

	/**
	 * Indicates the length of time (in milliseconds) between checks for gp task
	 * server status. By default this is set to 1000 ms.
	 */
	public long getStatusCallbackInterval() {
		return _statusCallbackInterval;
	}

	/**
         * Get information describing this gp task.
         * @return information describing this gp task.
         */
        GPTaskInfo getTaskInfo() {
                return _taskInfo;
        }


	/**
	 * Indicates if the task should poll until the server has
	 * completed the gp task or not. By default, this is true.
	 */
	public boolean isPollForCompletion() {
		return _pollForCompletion;
	}

	/**
	 * Indicates if the resulting geometries should have m values.
	 */
	public boolean isReturnM() {
		return _returnM;
	}

	/**
	 * Indicates if the resulting geometries should have z values.
	 */
	public boolean isReturnZ() {
		return _returnZ;
	}

	/**
	 * List of required input parameters
	 */

	public void setGPInputParameters(List<GPParameter> list) {
		// Stores the caller's list itself, not a copy. Later changes to that list show up in the
		// next generated request.
		_inputParameters = list;
	}

	public void setOutSR(SpatialReference srid) {
		_outSR = srid;
	}

        /**
         * Specify the names of the data output parameters.
         * @param dataParamNames The names of the data output params.
         *
         */
        public void setOutputDataParamNames(String[] dataParamNames) {
                _outputDataParamNames = dataParamNames;
        }
	
	/**
         * Specify the names of the image output parameters.
         *
         * @param imageParamNames The names of the image output params.
         *
         */
        public void setOutputImageParamNames(String[] imageParamNames) {
                _outputImageParamNames = imageParamNames;
        }

	/**
	 * This flag determines if the task should poll until the server
	 * has completed the gp task.
	 */
	public void setPollForCompletion(boolean pollForCompletion) {
		_pollForCompletion = pollForCompletion;
	}

	public void setProcessSR(SpatialReference processSR) {
		_processSR = processSR;
	}

	/**
	 * This property indicates if the resulting geometries should have m
	 * values. The default value false.
	 */
	public void setReturnM(boolean value) {
		_returnM = value;
	}

	/**
	 * This property indicates if the resulting geometries should have z
	 * values. The default value false.
	 */
	public void setReturnZ(boolean value) {
		_returnZ = value;
	}

	/**
	 * Indicates the length of time (in milliseconds) between checks for gp task
	 * server status. By default this is set to 1000 ms.
	 */
	public void setStatusCallbackInterval(long statusCallbackIntervalMs) {
		_statusCallbackInterval = statusCallbackIntervalMs;
	}

        /**
         * Declared as valid if we have the input parameters.
         */
        @Override
        public boolean validate() {
                // An empty list still passes; only a null list fails.
                return _inputParameters != null;
        }


}

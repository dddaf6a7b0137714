package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * <P>
 * Represents a GPJobResource object.
 * 
 **/
public class GPJobResource {

	private String jobID;
	private JobStatus jobStatus;
	private GPJobParameter[] outputParameters;
	private GPJobParameter[] inputParameters;
	private GPMessage[] messages;

	/**
	 * The status of job.
	 *
	 */
	public enum JobStatus {

		/**
		 * Cancelled job status
		 */
		CANCELLED("esriJobCancelled"),
		/**
		 * The job is cancelling.
		 */
		CANCELLING("esriJobCancelling"),
		/**
		 * The job is deleted.
		 */
		DELETED("esriJobDeleted"),
		/**
		 * The job is being deleted.
		 */
		DELETING("esriJobDeleting"),
		/**
		 * The job is executing.
		 */
		EXECUTING("esriJobExecuting"),
		/**
		 * The job failed.
		 */
		FAILED("esriJobFailed"),
		/**
		 * A new job.
		 */
		NEW_JOB("esriJobNew"),
		/**
		 * The job is submitted.
		 */
		SUBMITTED("esriJobSubmitted"),
		/**
		 * The job is successfully executed.
		 */
		SUCCEEDED("esriJobSucceeded"),
		/**
		 * The job is timed out.
		 */
		TIMED_OUT("esriJobTimedOut"),
		/**
		 * The job is waiting for execution.
		 */
		WAITING("esriJobWaiting");

		private String enumValue;

		/**
		 * Keeps the server's status string, which value() hands back.
		 */
		JobStatus(String enumValue) {
			this.enumValue = enumValue;
		}

		/**
		 * 
		 * @param value
		 *            String status
		 * @return JobStatus
		 */
		public static JobStatus fromString(String value) {
			// Unknown or null strings yield null rather than an exception, so callers must handle
			// a null status.
			if ("esriJobCancelled".equals(value)) {
				return CANCELLED;
			} else if ("esriJobCancelling".equals(value)) {
				return CANCELLING;
			} else if ("esriJobDeleted".equals(value)) {
				return DELETED;
			} else if ("esriJobDeleting".equals(value)) {
				return DELETING;
			} else if ("esriJobExecuting".equals(value)) {
				return EXECUTING;
			} else if ("esriJobFailed".equals(value)) {
				return FAILED;
			} else if ("esriJobNew".equals(value)) {
				return NEW_JOB;
			} else if ("esriJobSubmitted".equals(value)) {
				return SUBMITTED;
			} else if ("esriJobSucceeded".equals(value)) {
				return SUCCEEDED;
			} else if ("esriJobTimedOut".equals(value)) {
				return TIMED_OUT;
			} else if ("esriJobWaiting".equals(value)) {
				return WAITING;
			} else {
				return null;
			}
		}

		public String value() {
			return this.enumValue;
		}
	}

	/**
	 * Constructs an empty GPJobResource.
	 */
	public GPJobResource() {
		super();
	}

	/**
	 * Parser must sit on the job object's opening brace; any field not listed below is skipped
	 * whole.
	 */
	public static GPJobResource fromJson(JsonParser parser) throws IOException {
		if (!GeometryJsonUtils.isStartObject(parser)) {
			throw new EsriServiceException("Unable to parse the Response for this GPJobResource.");
		}
		GPJobResource res = new GPJobResource();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("jobId".equals(name)) {
				res.jobID = parser.getText();
			} else if ("jobStatus".equals(name)) {
				// jobStatus stays null when the server string is not recognised.
				res.jobStatus = JobStatus.fromString(parser.getText());
			} else if ("results".equals(name)) {
				// "results" may be an object keyed by parameter name or an array of single-key
				// objects; any other value leaves outputParameters null.
				if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
					res.outputParameters = GPJobParameter.fromJson(parser);
				} else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					List<GPJobParameter> list = new ArrayList<GPJobParameter>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							// Reads the first key as the name and its value as the URL, then steps
							// onto the element's closing brace; this assumes one key per element.
							parser.nextToken();
							GPJobParameter param = new GPJobParameter();
							param.setParamName(parser.getCurrentName());
							parser.nextToken();
							param.setParamURL(parser.getText());
							parser.nextToken();
							list.add(param);
						} else {
							// Array elements that are not objects are skipped.
							parser.skipChildren();
						}
					}
					res.outputParameters = list.toArray(new GPJobParameter[0]);
				}
			} else if ("inputs".equals(name)) {
				if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
					res.inputParameters = GPJobParameter.fromJson(parser);
				} else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					// The entries of every array element are gathered into inputParameters. Every
					// element must be an object, or
					// GPJobParameter.fromJson throws.
					List<GPJobParameter> list = new ArrayList<GPJobParameter>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						GPJobParameter[] params = GPJobParameter.fromJson(parser);
						if (params != null) {
							for (GPJobParameter param : params) {
								list.add(param);
							}
						}
					}
					res.inputParameters = list.toArray(new GPJobParameter[0]);
				}
			} else if ("messages".equals(name)) {
				// A "messages" value that is not an array is skipped and messages stays null.
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					List<GPMessage> list = new ArrayList<GPMessage>();
					while(parser.nextToken() != JsonToken.END_ARRAY) {
						list.add(GPMessage.fromJson(parser));
					}
					res.messages = list.toArray(new GPMessage[0]);
				} else {
					parser.skipChildren();
				}
			} else {
				parser.skipChildren();
			}
		}
		// Fields absent from the response stay null.
		return res;
	}

	/**
	 * Get the input parameters of the task.
	 * 
	 * @return
	 */
	public GPJobParameter[] getInputParameters() {
		return this.inputParameters;
	}

	/**
	 * Get the job Id of the task being executed.
	 * 
	 * @return the ID of the job.
	 */
	public String getJobID() {
		return this.jobID;
	}

	/***
	 * Get the current job status.
	 * 
	 * @return the job status
	 */
	public JobStatus getJobStatus() {
		return this.jobStatus;
	}

	/**
	 * Get the messages from task runtime.
	 * 
	 * @return
	 */
	public GPMessage[] getMessages() {
		return this.messages;
	}

	/**
	 * Get the output parameters of the task. 
	 * 
	 * @return
	 */
	public GPJobParameter[] getOutputParameters() {
		return this.outputParameters;
	}
}

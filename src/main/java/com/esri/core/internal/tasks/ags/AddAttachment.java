/*
 * Uploads one attachment to a feature as a multipart POST and returns the server's edit result.
 * addAttachment builds the request URL from the service URL, the input's object id and an optional
 * gdbVersion parameter. It takes the body from a file, or else from a stream, and posts it with
 * the task's credentials. It then walks the top-level JSON object and turns only the
 * "addAttachmentResult" value into a FeatureEditResult. execute just delegates to addAttachment.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.MultipartFormWriter;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureEditResult;

import java.io.IOException;
import java.net.URLEncoder;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AddAttachment extends ServiceTask {
	private static final long serialVersionUID = 1L;

	public AddAttachment(AttachmentInput actionInput, String serviceURL,
			UserCredentials credentials) {
		super(actionInput, serviceURL, credentials);
	}

	public AddAttachment(AttachmentInput actionInput, String serviceURL,
			UserCredentials credentials,
			TaskListener<FeatureEditResult> taskListener) {
		super(actionInput, serviceURL, credentials, taskListener);
	}

	public FeatureEditResult addAttachment() throws JsonParseException,
			IOException {
		AttachmentInput input = (AttachmentInput) this.actionInput;

		// For a service URL S and object id 7, the path becomes S/7/addAttachment.
		StringBuilder builder = new StringBuilder(serviceURL).append('/')
				.append(input.getObjectId()).append("/addAttachment");
		// gdbVersion is the only query parameter and is appended URL-encoded as UTF-8. When it
		// is null, nothing is added.
		builder.append(
				input.getGdbVersion() == null ? "" : ("?gdbVersion=" + URLEncoder
						.encode(input.getGdbVersion(), "UTF-8")));

		MultipartFormWriter multipart;

		// A file wins when both are set; the stream, its name and the file name are used only when
		// getFile() returns null.
		if (input.getFile() != null) {
			multipart = new MultipartFormWriter(input.getFile(), "attachment",
					input.getFileName());
		} else {
			multipart = new MultipartFormWriter(input.getStream(),
					input.getStreamName(), "attachment", input.getFileName());
		}

		JsonParser jsonParser = JsonRequestHandler.postJsonConnection(
				builder.toString(), multipart, 1, getServiceCredentials());
		FeatureEditResult result = null;
		// The finally block closes the parser after a normal return and after any exception,
		// including the rejection of a non-object response below.
		try {

		if (!GeometryJsonUtils.isStartObject(jsonParser)) {
			throw new EsriServiceException(
					"Unable to parse the Add Attachement result response.");
		}

		// If no "addAttachmentResult" key appears, result stays null and null is returned.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String curName = jsonParser.getCurrentName();
			jsonParser.nextToken(); // Advance to corresponding value

			if ("addAttachmentResult".equals(curName)) {
				result = FeatureEditResult.fromJson(jsonParser);
			} else {
				// Skip unknown values
				jsonParser.skipChildren();
			}
		}
		return result;
		} finally {
			jsonParser.close();
		}
	}

	@Override
	public Object execute() throws JsonParseException, IOException {
		return addAttachment();
	}
}

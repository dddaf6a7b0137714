/*
 * Replaces one attachment of a feature by posting a multipart form to the feature's
 * updateAttachment endpoint, then parses the single edit result from the reply. The form fields
 * come from UpdateAttachmentInput's getters rather than from generateRequestParams. The uploaded
 * content is the input's file when one is set, and its stream otherwise. The JSON parser is closed
 * in a finally block.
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

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class UpdateAttachmentTask extends ServiceTask{

    private static final long serialVersionUID = 1L;

    public UpdateAttachmentTask(UpdateAttachmentInput uploadParams, String serviceURL,
            UserCredentials userCredentials) {
        super(uploadParams, serviceURL, userCredentials);
    }

    public UpdateAttachmentTask(UpdateAttachmentInput uploadParams, String serviceURL,
            UserCredentials userCredentials, TaskListener<FeatureEditResult> responseListener) {
        super(uploadParams, serviceURL, userCredentials, responseListener);
    }

    public FeatureEditResult updateAttachment() throws IOException{
        UpdateAttachmentInput upact = (UpdateAttachmentInput)actionInput;
        // Object id 42 gives serviceURL + "/42/updateAttachment".
        String url = new StringBuilder(serviceURL)
                         .append('/').append(upact.getObjectId())
                         .append("/updateAttachment")
                         .toString();
        FeatureEditResult featrureEditResult = null;

        Map<String,Object> properties = new HashMap<String, Object>();
        // The attachment id is stored as a boxed Long in an Object-valued map, which is handed to
        // the form writer together with the optional version.
        properties.put("attachmentId", upact.getAttachmentId());
        // A null version is left out, but an empty string would still be sent as a field.
        if(upact.getGdbVersion() != null)
            properties.put("gdbVersion", upact.getGdbVersion());
        MultipartFormWriter multipartForm = null;
        // A non-null file wins even if a stream is also set. When the file is null the stream
        // branch runs with the stream name, so both the stream and its name should be set in that
        // case.
        if (upact.getFile() != null){
            multipartForm =  new MultipartFormWriter(upact.getFile(), "attachment",
                    upact.getFileName(), properties);
        } else {
            multipartForm =  new MultipartFormWriter(upact.getStream(), upact.getStreamName(), "attachment",
                    upact.getFileName(), properties);
        }
        JsonParser jp = JsonRequestHandler.postJsonConnection(url, multipartForm, 1, getServiceCredentials());
        try {

        if(!GeometryJsonUtils.isStartObject(jp))
            throw  new EsriServiceException("Unable to parse the Update Attachement result response.");
        while (jp.nextToken() != JsonToken.END_OBJECT){
            String field = jp.getCurrentName();
            jp.nextToken();
            // Only "updateAttachmentResult" is read. If it is absent the method returns null, and
            // if it appears more than once the last value wins.
            if ("updateAttachmentResult".equals(field)){
                featrureEditResult = FeatureEditResult.fromJson(jp);
            } else{
                jp.skipChildren();
            }
        }
        } finally {
            jp.close();
        }
        return featrureEditResult;
    }

    @Override
    public Object execute() throws IOException {
        return updateAttachment();
    }
}

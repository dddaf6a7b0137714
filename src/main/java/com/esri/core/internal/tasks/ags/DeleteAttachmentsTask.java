/*
 * Deletes attachments from one feature by posting the attachment ids to that feature's
 * deleteAttachments endpoint, then reads back one edit result per attachment. The input must be an
 * AttachmentInput: its object id builds the URL path and its generateRequestParams supplies the
 * form fields. The reply is read with a streaming parser that is closed in a finally block.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureEditResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class DeleteAttachmentsTask extends ServiceTask<FeatureEditResult[]>{

    private static final long serialVersionUID = 1L;

    public DeleteAttachmentsTask(AttachmentInput attachmentInput, String serviceURL,
            UserCredentials userCredentials) {
        super(attachmentInput, serviceURL, userCredentials);
    }

    public DeleteAttachmentsTask(AttachmentInput attachmentInput, String serviceURL,
            UserCredentials userCredentials, TaskListener<FeatureEditResult[]> responseListener) {
        super(attachmentInput, serviceURL, userCredentials, responseListener);
    }

    public FeatureEditResult[] deleteAttachments() throws IOException{
        // The cast would throw ClassCastException for any other ActionInput, but both constructors
        // accept only AttachmentInput.
        AttachmentInput inf = (AttachmentInput)actionInput;
        // For object id 42 this yields serviceURL + "/42/deleteAttachments".
        String url = new StringBuilder(serviceURL)
                    .append('/').append(inf.getObjectId())
                    .append("/deleteAttachments")
                    .toString();
        JsonParser jp = JsonRequestHandler.fetchJsonPost(url, inf.generateRequestParams(), false, getServiceCredentials());
        List<FeatureEditResult> featureRelEditResultList = new ArrayList<FeatureEditResult>();
        try {
        if(!GeometryJsonUtils.isStartObject(jp))
            throw  new EsriServiceException("Unable to parse the result response.");
        // Only the "deleteAttachmentResults" key is kept and every other key's value is skipped.
        // If that key never appears, the method returns an empty array rather than null.
        while (jp.nextToken() != JsonToken.END_OBJECT){
            String field = jp.getCurrentName();
            jp.nextToken();
            if ("deleteAttachmentResults".equals(field)){
                if(jp.getCurrentToken() == JsonToken.START_ARRAY){
                    // Because the list is cleared here, a key that appears more than once returns
                    // only the results from its last array.
                    featureRelEditResultList.clear();
                    while (jp.nextToken() != JsonToken.END_ARRAY)
                    {
                        // Each fromJson call must consume exactly one array element, so that the
                        // loop's next token is the following element or END_ARRAY.
                        FeatureEditResult featureRelEditResult = FeatureEditResult.fromJson(jp);
                        featureRelEditResultList.add(featureRelEditResult);
                    }
                }
            } else{
                jp.skipChildren();
            }
        }
        } finally {
            jp.close();
        }
        return featureRelEditResultList.toArray(new FeatureEditResult[0]);
    }

    @Override
    public FeatureEditResult[] execute() throws IOException {
        return deleteAttachments();
    }
}

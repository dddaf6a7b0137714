/*
 * Lists the attachments of one feature by requesting the feature's attachments endpoint and
 * parsing the attachmentInfos array into AttachmentInfo objects. The AttachmentInput supplies both
 * the object id for the URL and the request parameters. This request uses fetchJsonWithCredentials
 * rather than the fetchJsonPost helper that the edit tasks call. The parser is closed in a finally
 * block.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class GetAttachmentsTask extends ServiceTask<AttachmentInfo[]>{

    private static final long serialVersionUID = 1L;

    public GetAttachmentsTask(AttachmentInput geometryInput, String serviceURL,
            UserCredentials userCredentials) {
        super(geometryInput, serviceURL, userCredentials);
    }

    public GetAttachmentsTask(AttachmentInput geometryInput, String serviceURL,
            UserCredentials userCredentials, TaskListener<AttachmentInfo[]> responseListener) {
        super(geometryInput, serviceURL, userCredentials, responseListener);
    }

    public AttachmentInfo[] fetchAttachments() throws Exception{
        // For object id 7 the URL is serviceURL + "/7/attachments", the same path the download
        // task opens as a stream.
        String url = new StringBuilder(serviceURL)
                         .append('/').append(((AttachmentInput)actionInput).getObjectId())
                         .append("/attachments")
                         .toString();
        JsonParser jp = JsonRequestHandler.fetchJsonWithCredentials(url, actionInput.generateRequestParams(), getServiceCredentials());
        List<AttachmentInfo> attachmentInfoList = new ArrayList<AttachmentInfo>();
        try {
        // A reply that does not start with a JSON object raises EsriServiceException before any
        // field is read.
        if(!GeometryJsonUtils.isStartObject(jp))
            throw  new EsriServiceException("Unable to parse the result response.");
        while (jp.nextToken() != JsonToken.END_OBJECT){
            String field = jp.getCurrentName();
            jp.nextToken();
            // A missing "attachmentInfos" key, or one whose value is not an array, yields an empty
            // array rather than null; if the key repeats, the clear below keeps only the last
            // array.
            if ("attachmentInfos".equals(field)){
                if(jp.getCurrentToken() == JsonToken.START_ARRAY){
                    attachmentInfoList.clear();
                    while (jp.nextToken() != JsonToken.END_ARRAY)
                    {
                        // Each call must consume exactly one array element, so that the
                        // surrounding loop stays aligned on element boundaries.
                        AttachmentInfo att = AttachmentInfo.fromJson(jp);
                        attachmentInfoList.add(att);
                    }
                }
            } else{
                jp.skipChildren();
            }
        }
        } finally {
            jp.close();
        }
        return attachmentInfoList.toArray(new AttachmentInfo[0]);
    }

    @Override
    public AttachmentInfo[] execute() throws Exception {
        return fetchAttachments();
    }
}

/*
 * Opens a stream on one feature's attachments endpoint, using the object id from an
 * AttachmentInput for the path and its generated parameters, such as attachment ids and version,
 * for the request. The stream is returned unread and unclosed, so the caller owns it and must
 * close it.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.io.IOException;

public class DownloadAttachmentTask extends ServiceTask{

    private static final long serialVersionUID = 1L;

    public DownloadAttachmentTask(AttachmentInput attachmentInput, String serviceURL,
            UserCredentials userCredentials) {
        super(attachmentInput, serviceURL, userCredentials);
    }

    public InputStream downloadAttachment() throws Exception {
        String url = new StringBuilder(serviceURL)
                    .append('/').append(((AttachmentInput)actionInput).getObjectId())
                    .append("/attachments")
                    .toString();
        return PortalRequestHandler.openStreamWithAuth(url, actionInput.generateRequestParams(),
                getServiceCredentials());
    }

    @Override
    public Object execute() throws Exception {
        return downloadAttachment();
    }

}

/*
 * Carries what is needed to replace one existing attachment: the feature's object id, the
 * attachment id, a file name, either a file or a stream with its stream name, and an optional
 * version name. Both public constructors delegate to the private one for the shared fields, and
 * each then sets only its own source. generateRequestParams returns null because
 * UpdateAttachmentTask builds its multipart form from the getters instead.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ActionInput;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * ArcGIS Server Rest API Upload Attachment input
 */
public class UpdateAttachmentInput extends ActionInput {

    private static final long serialVersionUID = 1L;

    long objectId;
    long attachmentId;
    File file;
    InputStream stream;
    String fileName;
    String streamName;
    String gdbVersion;

    /**
     * File variant: the stream and stream name stay null, and UpdateAttachmentTask sends the file
     * because it is non-null.
     */
    public UpdateAttachmentInput(long objectId, long attachmentId, File file, String fileName) {
        this(objectId, attachmentId, fileName);
        this.file = file;
    }

    public long getObjectId() {
        return objectId;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public File getFile() {
        return file;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getGdbVersion() {
        return gdbVersion;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGdbVersion(String gdbVersion) {
        this.gdbVersion = gdbVersion;
    }

    @Override
    public Map<String, String> generateRequestParams() {
        return null;
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Stream variant: the file stays null, and that null file is what makes UpdateAttachmentTask
     * send the stream instead.
     */
    public UpdateAttachmentInput(long objectId, long attachmentId, InputStream stream, String streamName, String fileName) {
        this(objectId, attachmentId, fileName);
        this.stream = stream;
        this.streamName = streamName;
    }

    private UpdateAttachmentInput(long objectId, long attachmentId, String fileName) {
        this.objectId = objectId;
        this.attachmentId = attachmentId;
        this.fileName = fileName;
    }
}

/*
 * Holds the parameters for one attachment request against a single feature: the feature's object
 * id, optional attachment ids and version name, and an optional file or stream with its names.
 * generateRequestParams turns only the ids and the version into form fields. The attachment tasks
 * read the object id through getObjectId and put it in the URL path instead.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ActionInput;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ArcGIS Server Rest API Attachment  inpiut
 */
public class AttachmentInput extends ActionInput {

    private static final long serialVersionUID = 1L;

    /**
     * Object id of the feature that owns the attachments; the tasks place it in the request path,
     * not in the parameter map.
     */
    long objectId;
    long[] attachmentIds;
    File file;
    InputStream stream;
    String fileName;
    String streamName;
    String gdbVersion;
    String contentType;

    public long getObjectId() {
        return objectId;
    }

    public long[] getAttachmentIds() {
        return attachmentIds;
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

    @Override
    public Map<String, String> generateRequestParams() {
        // A LinkedHashMap keeps insertion order, so iteration always yields "f" first, then the
        // ids, then the version.
        Map<String,String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put("f", "json");
        // A null or empty id array and a null or empty version string are left out entirely rather
        // than sent as empty fields.
        if(attachmentIds != null && attachmentIds.length > 0)
            parameterMap.put("attachmentIds", joinIds(attachmentIds));
        if(gdbVersion != null && gdbVersion.length() > 0)
            parameterMap.put("gdbVersion", gdbVersion);
        return parameterMap;
    }

    @Override
    public boolean validate() {
        return true;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setGdbVersion(String gdbVersion) {
        this.gdbVersion = gdbVersion;
    }

    public void setAttachmentIds(long[] attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Joins the non-negative ids with commas and drops negative ones; for example, {3, -1, 7}
     * gives "3,7". If every id is negative the result is an empty string, and
     * generateRequestParams still puts it in the map because it checks only the array length.
     */
    String joinIds(long[] ids){
        StringBuilder sb = new StringBuilder();
        boolean firts = true;
        for(long id:ids){
           // A skipped id leaves no stray comma, because the separator is written only before a
           // kept id that follows the first kept id.
           if(id >=0){
                if(firts==true){
                    sb.append(id);
                    firts = false;
                }else{
                    sb.append(',');
                    sb.append(id);
                }
           }
        }
        return sb.toString();
    }

    public void setFile(File file, String fileName){
        this.file = file;
        this.fileName = fileName;
    }

    public void setStream(InputStream stream, String streamName, String fileName){
        this.stream = stream;
        this.streamName = streamName;
        this.fileName = fileName;

    }

    public void setStreamName(String streamName){
        this.streamName  = streamName;
    }
}

/*
 * Uploads a local file to a portal in three steps. It registers an upload item by name, sends the
 * file in numbered parts of up to 2 MiB each, then commits the item with the list of part ids and
 * an MD5 checksum of the whole file. Each step posts to a path under the portal root URL and is
 * parsed into an UploadResponse. The first step that reports failure ends the process, and its
 * response is returned; a missing file returns an empty response whose success flag is false.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.MultipartEntity;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

public class UploadTask extends ServiceTask{

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; this is both the read buffer size and the largest part
     * that can be sent.
     */
    private static final int CHUNK_SIZE = 1024 * 1024 * 2; // 2M
    private static final long serialVersionUID = 1L;

    public UploadTask(UploadInput uploadInput, String portalRootURL, UserCredentials userCredentials, TaskListener<UploadResponse> responseListener) {
        super(uploadInput, portalRootURL, userCredentials, responseListener);
    }

    public UploadTask(UploadInput uploadInput,String portalRootURL, UserCredentials userCredentials) {
        super(uploadInput, portalRootURL, userCredentials);
    }

    public UploadResponse upload() throws IOException, NoSuchAlgorithmException {
        UploadInput uploadInput = (UploadInput)getActionInput();
        File inFile = uploadInput.getFile();

        UploadResponse uploadRes = null;
        // Nothing is sent for a missing file, so the caller sees getSuccess() == false with every
        // other field unset.
        if (inFile.exists()) {
            ServiceCredentials portalCreds = getServiceCredentials();
            uploadRes = uploadFile(inFile, uploadInput.getFileName(), portalCreds);
        }else{
            uploadRes = new UploadResponse();
        }
        return uploadRes;
    }

    @Override
    public Object execute() throws IOException, NoSuchAlgorithmException {
       return upload();
    }

    private UploadResponse uploadFile(
        File file,
        String fileName,
        ServiceCredentials portalCreds)
            throws IOException, NoSuchAlgorithmException {

        UploadResponse uploadRes = null;
        Map<String,String> paramMap =  new HashMap<String,String>();

        JsonParser uploadParser = null;
        String itemId = null;

        // The file's own name registers the item and prefixes each part name. The name from
        // UploadInput is passed only to the part entities.
        String filePrefix = file.getName();
        try {
            paramMap.put("itemName", filePrefix);
            uploadParser = JsonRequestHandler.fetchJsonPost(getServiceURL() + "/uploads/register?f=json", paramMap,
                    false, portalCreds);
            uploadRes = UploadResponse.parse(uploadParser);
        } finally {
            if(uploadParser != null)
                uploadParser.close();
        }

        // Without a successful registration there is no item id to upload to, so the registration
        // response is returned unchanged.
        if (uploadRes.getSuccess() == true) {
            itemId = uploadRes.getItemId();
        } else {
            return uploadRes;
        }

        FileInputStream fis = null;
        MessageDigest md;
        boolean uploadSuccess = false;
        int partId = 0;
        String partIds ="";

        // One parameter map is reused for every part, and putting "partId" each time replaces the
        // previous value.
        Map partParams =  new HashMap<String,Object>();

        try {
            fis = new FileInputStream(file);
            md = MessageDigest.getInstance("MD5");
            // Reading through the DigestInputStream feeds every byte into the MD5 digest as it is
            // read, so the checksum covers exactly the bytes sent in the parts.
            DigestInputStream dis = new DigestInputStream(fis, md);
            byte[] writeBuf = new byte[CHUNK_SIZE];

            while(true) {
                // Part ids start at 1 and grow by one per read, and a read that returns -1 ends
                // the loop. With a 5 MiB file and full reads, parts of 2, 2 and 1 MiB are sent as
                // ids 1, 2 and 3, and partIds becomes "1,2,3". An empty file sends no parts and
                // goes straight to commit with an empty parts list.
                int bytesRead = dis.read(writeBuf);
                if (bytesRead > -1)
                    partId++;
                else
                    break;

                String partFileName = filePrefix + '_' + partId;

                if (partIds.isEmpty() == false)
                    partIds += ",";
                partIds += partId;

                // The stream covers only the bytesRead bytes just read, so a short last chunk
                // never sends stale bytes left in the buffer from the previous part.
                ByteArrayInputStream bis = new ByteArrayInputStream(writeBuf, 0, bytesRead);
                partParams.put("partId", Integer.toString(partId));
                String url = getServiceURL() + "/uploads/" + itemId + "/uploadPart";
                MultipartEntity msEntity =  new MultipartEntity(bis, partFileName, "file", fileName, partParams);
                uploadParser = JsonRequestHandler.postJsonEntity(url, msEntity,
                    1, portalCreds);
                uploadRes = UploadResponse.parse(uploadParser);
                uploadParser.close();
                // A failed part stops the loop; that part's response is then returned below and no
                // commit is attempted.
                if (uploadRes.getSuccess() == false) {
                    break;
                }
            }
            fis.close();
        } finally {
            if(fis != null){
                fis.close();
            }
           if(uploadParser != null){
               uploadParser.close();
           }
        }

        if (uploadRes.getSuccess() == true)
            uploadSuccess = true;

        if (uploadSuccess == false)
            return uploadRes;

        try {
            // The registration map is reused for the commit, so itemName is removed and only parts
            // and checksum are sent.
            paramMap.remove("itemName");
            paramMap.put("parts", partIds);
            // A BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
            // pads with leading zeros, so a digest that starts with zero bytes still gives 32 hex
            // digits.
            String checksum = String.format("%032x", new BigInteger(1, md.digest()));
            paramMap.put("checksum", checksum);
            uploadParser = JsonRequestHandler.fetchJsonPost(getServiceURL() + "/uploads/" + itemId + "/commit", paramMap,
                    false, portalCreds);
            uploadRes = UploadResponse.parse(uploadParser);
        } finally {
            if (uploadParser != null) {
                uploadParser.close();
            }
        }

        return uploadRes;
    }
}

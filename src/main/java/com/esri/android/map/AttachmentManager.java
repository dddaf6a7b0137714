package com.esri.android.map;

import android.content.Context;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.ags.AttachmentInput;
import com.esri.core.internal.tasks.ags.GetAttachmentsTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the attachments of a feature of a feature service layer and downloads them into a local
 * folder, off the calling thread; the listeners are told from the worker thread.
 */
public class AttachmentManager {

  /** Told when a feature's attachment list is being fetched and when it has arrived. */
  public static interface AttachmentRetrievalListener {
    void onAttachmentRetrieving();

    void onAttachmentRetrieved(List<AttachmentInfo> attachments);
  }

  /** Told the course of one attachment's download. */
  public static interface AttachmentDownloadListener {
    void onAttachmentDownloading();

    void onAttachmentDownloaded(File attachmentFile);

    void onAttachmentDownloadFailed(Exception ex);
  }

  private final String layerUrl;
  private final UserCredentials credentials;
  private final File downloadDir;

  /**
   * Attachments go to an "attachments" folder in tempDir, or in the application's cache folder
   * when tempDir is null.
   */
  public AttachmentManager(Context context, String layerUrl, UserCredentials credentials, File tempDir) {
    this.layerUrl = layerUrl;
    this.credentials = credentials;
    this.downloadDir = new File(tempDir != null ? tempDir : context.getCacheDir(), "attachments");
    this.downloadDir.mkdirs();
  }

  public File getAttachmentDownloadDir() {
    return downloadDir;
  }

  public File getAttachmentFile(String fileName) {
    return new File(downloadDir, fileName);
  }

  /** Removes the downloaded copy of an attachment. */
  public boolean deleteAttachment(String fileName) {
    return getAttachmentFile(fileName).delete();
  }

  /** Fetches the attachment infos of the feature; a failure gives an empty list. */
  public void retrieveAttachmentInfos(final long objectId, final AttachmentRetrievalListener listener) {
    SharedExecutors.fixedExecutor.submit(new Runnable() {
      @Override
      public void run() {
        listener.onAttachmentRetrieving();
        AttachmentInfo[] infos = new AttachmentInfo[0];
        try {
          AttachmentInput input = new AttachmentInput();
          input.setObjectId(objectId);
          infos = new GetAttachmentsTask(input, layerUrl, credentials).fetchAttachments();
        } catch (Exception e) {
          android.util.Log.w("ArcGIS", "Attachments of feature " + objectId + " could not be retrieved", e);
        }
        listener.onAttachmentRetrieved(Arrays.asList(infos));
      }
    });
  }

  /** Downloads attachment attachmentId of the feature to fileName in the download folder. */
  public void downloadAttachment(final long objectId, final int attachmentId, final String fileName,
      final AttachmentDownloadListener listener) {
    SharedExecutors.fixedExecutor.submit(new Runnable() {
      @Override
      public void run() {
        listener.onAttachmentDownloading();
        String url = layerUrl + "/" + objectId + "/attachments/" + attachmentId;
        File file = getAttachmentFile(fileName);
        try {
          InputStream in = PortalRequestHandler.openStreamWithAuth(url, null, ServiceCredentials.create(layerUrl, credentials));
          OutputStream out;
          try {
            out = new FileOutputStream(file);
          } catch (Exception e) {
            in.close();
            throw e;
          }
          try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
              out.write(buffer, 0, n);
          } finally {
            out.close();
            in.close();
          }
          listener.onAttachmentDownloaded(file);
        } catch (Exception e) {
          file.delete();
          listener.onAttachmentDownloadFailed(e);
        }
      }
    });
  }
}

package com.esri.android.map.popup;

import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Interface for AttachmentViews
 * Implementers can choose to support features such as adding
 * attachments or deleting attachments
 *
 */
public interface AttachmentView
{

  /**
   * Returns an empty list (size 0) or a list of 0 or more Files added by the user for upload
   *
   * @return
   */
  public List<File> getAddedAttachments();

  /**
   * Adds a new Attachment given a Uri
   *
   * @param uri
   */
  public void addAttachment(Uri uri);


  /**
   * Returns an empty list (size 0) or a list of 0 or more File ids that have been marked as deleted by the user
   *
   * @return
   */
  public List<Integer> getDeletedAttachmentIDs();
}

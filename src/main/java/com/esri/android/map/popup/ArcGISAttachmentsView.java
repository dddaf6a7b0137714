/*
 * Shows a record's attachments as a grid that is fed by an attachments adapter. The adapter's
 * callbacks switch the view between a text message (searching, or no attachments found) and the
 * grid. They are marshalled onto the main thread because they may arrive from other threads. The
 * whole section is hidden when the popup has no info, or when the info hides attachments. Edit
 * mode can bring it back, and the added files and deleted IDs are reported through the adapter.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.AttachmentInfo;

import java.io.File;
import java.util.List;

public class ArcGISAttachmentsView extends ArcGISAbstractMediaView implements
    AttachmentView, PopupEditable, PopupRefreshable {

  /**
   * Created lazily by `showMessage` and thrown away by `updateGridVisibility`, so at most one
   * message view is attached at a time.
   */
  protected ArcGISReadOnlyAttributesAdapter.FieldValueView mSpecialMessage;

  /**
   * Stays null when the popup has no info, which is why the public accessors check it for null.
   */
  ArcGISAttachmentsAdapter attachmentsAdapter;

  public ArcGISAttachmentsView(final Context context, Popup popup) {
    super(context, popup, "Attachments");
    if (this.popup.popupInfo == null) {
      this.setVisibility(View.GONE);
    } else {
      // Since `&&` binds tighter than `||`, this hides the section when an ArcGIS info reports no
      // attachments, or when any info says not to show them.
      if (this.popup.popupInfo instanceof ArcGISPopupInfo && !((ArcGISPopupInfo) this.popup.popupInfo)
          .isHasAttachments() || !this.popup.popupInfo.isShowAttachments()) {
        this.setVisibility(View.GONE);
      }
      
      attachmentsAdapter = new ArcGISAttachmentsAdapter(context, popup, null);
      attachmentsAdapter.setListener(new ArcGISAttachmentsAdapter.InternalAttachmentAdapterListener() {

        @Override
        public void onAttachmentAdded(AttachmentInfo attachment) {
          // 8 is the value of `View.GONE`, so the grid is only revealed if a message had hidden
          // it.
          if (ArcGISAttachmentsView.this.popup.popupInfo.isShowAttachments() && 8 == mGrid.getVisibility()) {
            setGridVisible(true);
          }

        }

        @Override
        public void onAttachmentRemoved(AttachmentInfo attachmentInfo) {
          // Removing the last attachment swaps the empty grid for the "no attachments" message.
          if (attachmentsAdapter.getCount() == 0) {
            showNoAttachmentsMessage();
          }

        }

        @Override
        public void onAttachmentRetrieving() {
          String retrievingMessage = Popup.getPopupString("ags_retrieving_attachments",
                            "Searching...",  getContext());
          // `true` hides the grid while the search runs.
          displayMessage(retrievingMessage, true);
          
        }

        @Override
        public void onAttachmentsRetrieved(List<AttachmentInfo> infos) {
          if(infos==null||infos.size()<1){
            showNoAttachmentsMessage();
          }else{
            setGridVisible(true);
          }
          
        }
      });

      mGrid.setAdapter(attachmentsAdapter);
      refresh();

    }

  }

  @Override
  public void addAttachment(Uri attachmentUri) {
    if (attachmentsAdapter != null) {
      attachmentsAdapter.addAttachment(attachmentUri);
    }
  }

  protected void displayMessage(final String message, final boolean onScreen){
    // Views may only be changed on the UI thread. On that thread the change is applied at once;
    // from any other thread it is posted to the view's queue.
    if(Looper.getMainLooper().getThread()==Thread.currentThread()){
      showMessage(message, onScreen);
      return;
    }
    post(new Runnable() {
      
      @Override
      public void run() {
        showMessage(message, onScreen);
      }
    });
  }

  @Override
  public List<File> getAddedAttachments() {
    return attachmentsAdapter != null ? attachmentsAdapter.getNewAttachmentFiles() : null;
}

  @Override
  public List<Integer> getDeletedAttachmentIDs() {
    return attachmentsAdapter != null ? attachmentsAdapter.getDeletedIds() : null;
}

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // If the adapter had already finished loading with nothing to show before the view was
    // attached, the message is shown again here.
    if (attachmentsAdapter != null && attachmentsAdapter.isLoadedAndEmpty()) {
      showNoAttachmentsMessage();
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Passes on the column width that the grid computed while it was being measured, so the
    // adapter can size its cells to fit.
    this.attachmentsAdapter.setColumnWidth(this.mAdjustedColumnWidth);
  }

  @Override
  public void refresh() {
    if (this.popup.popupInfo == null) {
      return;
    }
    // `postInvalidate` can be called from any thread. It only asks the grid to redraw and does not
    // reload any data.
    mGrid.postInvalidate();
  }

  @Override
  public void setEditMode(boolean editMode) {
    // Edit mode shows the section when the layer supports attachments but the popup hides them. In
    // every other case the constructor's hiding rule is applied again; the view is never made
    // visible except by the first branch.
    if (this.popup.popupInfo == null) {
      return;
    } else if (editMode && !this.popup.popupInfo.isShowAttachments()
        && this.popup.popupInfo instanceof ArcGISPopupInfo
        && ((ArcGISPopupInfo) this.popup.popupInfo).isHasAttachments()) {
      this.setVisibility(View.VISIBLE);
    } else if (this.popup.popupInfo instanceof ArcGISPopupInfo
        && !((ArcGISPopupInfo) this.popup.popupInfo).isHasAttachments()
        || !this.popup.popupInfo.isShowAttachments()) {
      this.setVisibility(View.GONE);
    }
    if (attachmentsAdapter != null) {
      attachmentsAdapter.setEditMode(editMode);
    }
  }

  /**
   * The parameter `hide` controls the grid, not the message. The message view is added once, at
   * the end of this layout, which places it below the grid.
   */
  private void showMessage(String message,boolean hide){
    if (mSpecialMessage == null) {
      mSpecialMessage = new ArcGISReadOnlyAttributesAdapter.FieldValueView(getContext(),
          message, (ArcGISPopupStyle) popup.getLayout()
              .getStyle());
      this.addView(mSpecialMessage);
    }
    mSpecialMessage.setText(message);
    mSpecialMessage.setVisibility(View.VISIBLE);
    mGrid.setVisibility(hide?View.GONE:View.VISIBLE);

}

  void setGridVisible(final boolean visible) {
    if( Looper.getMainLooper().getThread() == Thread.currentThread()){
      updateGridVisibility(visible);
      return;
    }
    post(new Runnable() {
      @Override
      public void run() {
        updateGridVisibility(visible);
      }
      
    });
  }
  
  /**
   * Removing the message view, rather than hiding it, means the next message builds a new one.
   */
  private void updateGridVisibility(boolean visible){
    if (mSpecialMessage != null) {
      this.removeView(mSpecialMessage);
      mSpecialMessage = null;
    }
    // When `visible` is false only the message is removed, and the grid keeps whatever visibility
    // it already had.
    if(visible)
    mGrid.setVisibility(View.VISIBLE);
  }
  private void showNoAttachmentsMessage(){
    displayMessage(Popup.getPopupString("ags_no_attachments_found", "No attachments found", getContext()), true);
  }
  

}

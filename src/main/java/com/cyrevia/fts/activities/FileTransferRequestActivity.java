/*
 * Shows one file-transfer request in an editor screen: its files, a sender label, the destination
 * count, and buttons to add files or destination assets, save the request, and start or stop the
 * transfer. onCreate runs initRequest before setupViews, because setupViews reads the request and
 * adapter that initRequest sets. The layout and the allowed actions depend on two things:
 * newRequest, and whether the request has a single destination (titled an upload) or not (titled a
 * download). Progress and completion arrive through the TransferListener callbacks, which are
 * registered only between onResume and onPause, and through dispatchMessage codes. Received .rlm
 * and .zip files can be installed or unpacked to a storage root the user picks.
 */
package com.cyrevia.fts.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.FileUtils;
import app.settings.Port;
import app.transfer.FileElement;
import app.transfer.FileTransferTask;
import app.transfer.FtsPdu;
import app.transfer.ScheduledTransmission;
import app.transfer.TransferEntry;
import app.transfer.TransferListener;
import app.transfer.TransferManager;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.FileItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * UI representation of one File-Transfer request.
 */

public class FileTransferRequestActivity extends SiteViewBaseActivity implements TransferListener {

    /**
     * The request this screen shows. It is set once in initRequest and read by almost every other
     * method, so none of them may run before onCreate has called initRequest.
     */
    ScheduledTransmission request;
    TextView filesView;
    TextView senderView;
    /**
     * Computed once in initRequest from request.destination; updateHeader writes it into
     * senderView.
     */
    private String senderLabel;
    TextView destsView;
    TextView nameView;
    ListView fileList = null;
    FileItemAdapter adapter;
    /**
     * True only when no RequestId extra was given. It picks which button row is shown, makes the
     * name field editable, and makes updateHeader enable the transfer button from the counts
     * instead of calling updateButtons.
     */
    boolean newRequest = true;
    Button addFileButton = null;
    Button addDestButton = null;
    Button transferButton = null;
    Button closeButton = null;
    /**
     * The row whose context menu was opened last. The context-menu and choice-dialog handlers read
     * its fileElement, so onCreateContextMenu must have set it first.
     */
    FileItemAdapter.FileItemData selectedItem = null;
    /**
     * Candidate mount points, refilled before each storage choice dialog. The index the dialog
     * returns is looked up in this list, so the list must not change between showing the dialog
     * and onChoiceSelected.
     */
    ArrayList<String> storageRoots = new ArrayList<>();


    @Override
    public void onRequestChanged(ScheduledTransmission rq) {

        transferButton.setEnabled(true);
        transferButton.setText("Start");
        showMessage("Transfer Stopped");

    }

    @Override
    protected void onChoiceSelected(int choiceIndex, int dialogCode) {
        // Code 1 is the "Map Collection" choice opened from onAnswered after an .rlm install is
        // confirmed. Code 2 is the "Unpack Destination" choice for .zip files. Any other code goes
        // to the base class.
        switch (dialogCode) {

            case 1: {

                FileElement elem = selectedItem.fileElement;
                File file = request.fileFor(elem);
                String destPath;
                String root = storageRoots.get(choiceIndex);
                String fileName = file.getName();
                // Drops the last extension, so "area.rlm" becomes "area". With root "/mnt/sdcard"
                // the result is "/mnt/sdcard/<maps relative path>/_rlm_area".
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                destPath = String.format("%s/%s/_rlm_%s", root, FileUtils.getMapsRelativePath(), fileName);
                File destDir = new File(destPath);
                if (!destDir.exists()) {
                    // Creates the target folder and any missing parents before installMap is
                    // handed the path.
                    destDir.mkdirs();
                }
                // The final flag is true for map installs; case 2 passes false for plain
                // unpacking.
                installMap(file.getAbsolutePath(), destPath, true);
                break;
            }
            case 2: {
                FileElement elem = selectedItem.fileElement;
                File file = request.fileFor(elem);
                String destPath;
                String root = storageRoots.get(choiceIndex);
                String fileName = file.getName();
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                // An unpacked zip goes straight under the root, with no maps folder and no _rlm_
                // prefix: "photos.zip" on "/mnt/sdcard" becomes "/mnt/sdcard/photos".
                destPath = String.format("%s/%s", root, fileName);
                File destDir = new File(destPath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                installMap(file.getAbsolutePath(), destPath, false);
                break;
            }
            default:
                super.onChoiceSelected(choiceIndex, dialogCode);
        }
    }

    /**
     * Appends each of three fixed mount points that exists, in a fixed order, so dialog index 0 is
     * the first one present. It does not clear the list, so callers clear it first to avoid
     * duplicates.
     */
    protected void addSdCardRoots() {
        File f = new File("/mnt/sdcard");
        if (f.exists()) {
            storageRoots.add("/mnt/sdcard");
        }
        f = new File("/mnt/sdcard-ext");
        if (f.exists()) {
            storageRoots.add("/mnt/sdcard-ext");
        }
        f = new File("/mnt/extSdCard");
        if (f.exists()) {
            storageRoots.add("/mnt/extSdCard");
        }
    }

    @Override
    public void onTaskStatus(FileTransferTask task, boolean success) {
        if (!success) {
            AppLog.error("FTS-Transport", "Transfer finished with errors");
        } else {
            AppLog.info("FTS-Transport", "Transfer finished successfully.");
        }
        refreshFileList();
        updateHeader();
        updateButtons(true);
        showMessage("Transfer Complete");
    }

    @SuppressLint("DefaultLocale")
    protected void initRequest() {
        // With no RequestId a new request is edited. An id that is not found falls back to the
        // active request for the selected port, yet newRequest still becomes false.
        String reqIdStr = getIntent().getStringExtra("RequestId");
        TextView title = findViewById(R.id.tv_fts_title);
        if (reqIdStr != null) {
            // A RequestId that is not in UUID format makes UUID.fromString throw
            // IllegalArgumentException here.
            UUID requestId = UUID.fromString(reqIdStr);
            request = TransferManager.findRequest(requestId);
            if (request == null) {
                showMessage("Transfer Not Found, Treating as a New Request.");
                request = TransferManager.getOrCreateActiveRequest(Port.selectedPortId);
            }
            newRequest = false;
            // A single-destination request is titled as an upload; any other request is titled as
            // a download.
            if (request.isSingleDestination()) {
                title.setText("File Transfer Upload");
            } else {
                title.setText("File Transfer Download");
            }
        } else {
            newRequest = true;
            request = TransferManager.getOrCreateActiveRequest(Port.selectedPortId);
            title.setText("New File-Transfer Request");
        }

        adapter = new FileItemAdapter(this);
        adapter.setRequest(request);
        adapter.refresh();
        int notifyID = getIntent().getIntExtra("notifyID", -1);
        // -1 is the default when the extra is absent. Only a real notifyID is passed to
        // notifyService, with the code 50.
        if (notifyID != -1) {
            RiosSiteClient.notifyService(50, notifyID);
        }
        // A registered port gives its own text. Otherwise the upper and lower 16 bits are shown as
        // "site.reg", so destination 0x00030005 becomes "3.5".
        Port p = TalkGroupRegistry.findPort(request.destination);
        if (p != null) {
            senderLabel = p.toString();
        } else {
            // The mask removes the sign bits that >> copies in: 0x80010002 >> 16 gives 0xFFFF8001,
            // and masking leaves 0x8001, which is 32769.
            int site = (request.destination >> 16) & 0xFFFF;
            int reg = request.destination & 0xFFFF;
            senderLabel = String.format("%d.%d", site, reg);
        }
    }

    protected void setupViews() {
        fileList = findViewById(R.id.lvFTSItems);
        fileList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo cmi) {
                // Downloads always get the open-file menu. Uploads get the edit menu only while
                // priority is 0. In any other case nothing is inflated and selectedItem keeps its
                // old value.
                if (!request.isSingleDestination()) {
                    getMenuInflater().inflate(R.menu.fts_open_file_menu, m);
                    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) cmi;
                    // The tag on the pressed row view is cast to FileItemData, and later menu
                    // actions use that item.
                    selectedItem = (FileItemAdapter.FileItemData) acmi.targetView.getTag();
                } else {
                    if (request.priority == 0) {
                        getMenuInflater().inflate(R.menu.fts_file_item_edit, m);
                        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) cmi;
                        selectedItem = (FileItemAdapter.FileItemData) acmi.targetView.getTag();
                    }
                }
            }
        });
        fileList.setAdapter(adapter);
        filesView = findViewById(R.id.tv_files_value);
        senderView = findViewById(R.id.tv_sender_id);
        destsView = findViewById(R.id.tv_dests_value);
        addFileButton = findViewById(R.id.btn_addFile);
        addDestButton = findViewById(R.id.btn_addDest);
        LinearLayout btnsNew = findViewById(R.id.ll_buttons_newreq);
        LinearLayout btnsTransfer = findViewById(R.id.ll_buttons_transfer);
        nameView = findViewById(R.id.fts_request_name);
        nameView.setBackgroundColor(0xFFFFEEEE);
        nameView.setText(request.title);
        // Only a new request lets the user type a name directly; existing ones can be renamed only
        // through the name dialog.
        nameView.setEnabled(newRequest);
        // Both button rows share the same ids. transferButton and closeButton are taken from
        // whichever row is visible, so onActivityButtonClicked works the same for both.
        if (newRequest) {
            btnsNew.setVisibility(View.VISIBLE);
            btnsTransfer.setVisibility(View.GONE);
            transferButton = btnsNew.findViewById(R.id.btn_fts_transfer);
            closeButton = btnsNew.findViewById(R.id.btn_fts_close);
        } else {
            btnsNew.setVisibility(View.GONE);
            btnsTransfer.setVisibility(View.VISIBLE);
            transferButton = btnsTransfer.findViewById(R.id.btn_fts_transfer);
            closeButton = btnsTransfer.findViewById(R.id.btn_fts_close);
        }

        // Downloads cannot gain files or destinations, so both add buttons are hidden.
        if (!request.isSingleDestination()) {
            addFileButton.setVisibility(View.GONE);
            addDestButton.setVisibility(View.GONE);
            transferButton.setText("Start");
        } else {
            transferButton.setText("Start");
        }
        if (newRequest) {
            nameView.setFocusableInTouchMode(true);
            nameView.requestFocus();
        } else {
            nameView.setFocusable(false);
            if (request.isSingleDestination()) {
                transferButton.setFocusableInTouchMode(true);
                transferButton.requestFocus();
            } else {
                addFileButton.setFocusableInTouchMode(true);
                addFileButton.requestFocus();
            }
        }
        ((Button) findViewById(R.id.btn_setName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the one onSingleTextSaved checks to store the new title.
                showNameDialog(0, 0, "File-Transfer Name", request.title);
            }
        });
    }

    protected void openFile(File f) {
        // Any exception while opening is logged and not passed on, so a failed open leaves the
        // screen as it was.
        try {
            String fileExt = FileUtils.getFileExtension(f.getAbsolutePath());
            if (fileExt.equals("rlm")) {
                // Code 18 is handled in onAnswered. Accepting it opens the map storage choice,
                // which leads to onChoiceSelected case 1.
                showMapDialogWithType("Would you like to install this Offline Map?", 18);
            } else if (fileExt.equals("zip")) {
                chooseUnpackDestination();
            } else {
                // getMimeTypeFromExtension returns null for unknown extensions. The intent then
                // has no type, and the message below shows "null".
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                Intent openFile = new Intent();
                openFile.setAction(Intent.ACTION_VIEW);
                openFile.setDataAndType(Uri.fromFile(f), mimeType);
                List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(openFile, PackageManager.MATCH_DEFAULT_ONLY);
                // Checking for handlers first avoids startActivity throwing
                // ActivityNotFoundException when no app can view the file.
                if (list.size() == 0) {
                    showMessage("no handlers were found for this type of file: " + mimeType);
                } else {
                    startActivity(openFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("FTS-Transport", "Error Opening File" + e.toString());
        }
    }

    protected void showFolderPath(File f) {
        showMessage(String.format("[ %s ]", f.getAbsolutePath()));
    }

    @Override
    protected void dispatchMessage(Message msg) {

        // Codes 47, 48 and 49 only redraw the list, and 59 shows the String carried in obj. Code
        // 44 carries an FtsPdu.
        switch (msg.what) {
            case 47: {
                refreshFileList();
                break;
            }
            case 48: {
                refreshFileList();
                break;
            }
            case 49: {
                refreshFileList();
                break;
            }
            case 59: {
                showMessage((String) msg.obj);
                break;
            }
            case 44: {
                FtsPdu pdu = (FtsPdu) msg.obj;
                // Starting an upload is a two-step process. On a priority-0 upload the transfer
                // button only sends the request through saveRequest. The upload begins here once a
                // pdu with code 11 and this request's transferId arrives. Every code 44 message
                // redraws the list, whether or not it matches.
                if ((pdu.pduCode == 11)) {
                    if (pdu.sourceId.compareTo(request.transferId) == 0) {
                        if (request.isSingleDestination()) {
                            adapter.refresh();
                            adapter.notifyDataSetChanged();
                            showMessage("Uploading ...");
                            startTransfer();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                super.dispatchMessage(msg);
        }
    }

    protected void startTransfer() {
        try {

            // The task is resumed before this screen registers as its listener. The text changes
            // to Stop only if both calls return normally; an exception is printed and the text is
            // left unchanged.
            TransferManager.resumeTask(this, request.transferId);
            TransferManager.setListener(this, request.transferId);
            transferButton.setText("Stop");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void chooseUnpackDestination() {
        storageRoots.clear();
        addSdCardRoots();
        // When none of the mount points exists, no dialog is shown and nothing happens.
        if (storageRoots.size() > 0) {
            showChoiceDialog("Unpack Destination", 2, storageRoots.toArray(new String[storageRoots.size()]), 0);
        }
    }

    protected void refreshFileList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnswered(int dialogCode, boolean accepted, int previousValue) {
        // A declined dialog is dropped before the switch, so the base class never sees declined
        // answers for its own codes either.
        if (!accepted) return;

        switch (dialogCode) {
            case 18: {
                storageRoots.clear();
                addSdCardRoots();
                if (storageRoots.size() > 0) {
                    showChoiceDialog("Map Collection", 1,
                            storageRoots.toArray(new String[storageRoots.size()]), 0);
                }
                break;
            }
            default:
                super.onAnswered(dialogCode, accepted, previousValue);
        }
    }

    /**
     * transferFinished forces the "Start" text even while the request still reports running.
     */
    protected void updateButtons(boolean transferFinished) {
        boolean started = transferFinished;
        boolean singleUpload = request.isSingleDestination();
        // For downloads the button is enabled only when allFilesReceived is true and allFilesExist
        // is false. As soon as the files exist, focus moves to Close.
        boolean allFinished = request.allFilesReceived();
        boolean hasCompletedFiles = request.isComplete();
        boolean filesExist = request.allFilesExist();
        // If the request is running and transferFinished is false, the button reads Stop. From
        // onTaskStatus, where transferFinished is true, it reads Start.
        boolean transferInProgress = request.isRunning() && !started;

        if (singleUpload) {
            // An upload that isComplete can no longer be started, so focus moves to the close
            // button.
            transferButton.setEnabled(!hasCompletedFiles);
            if (hasCompletedFiles) closeButton.requestFocus();
            else transferButton.requestFocus();

        } else {

            transferButton.setEnabled(allFinished && !filesExist);
            if (filesExist) {
                closeButton.requestFocus();
            }
            // Download status is refreshed from the request and the list is redrawn on every
            // button update.
            request.refreshTransferStatus();
            refreshFileList();
        }
        if (transferInProgress) {
            transferButton.setText("Stop");
        } else {
            transferButton.setText("Start");
        }
    }

    protected boolean saveRequest() {
        // Nothing is sent unless there is at least one destination asset and one file; in that
        // case it returns false.
        boolean hasRecipients = request.destinationList.assetIds.size() > 0;

        if (hasRecipients && request.files.size() > 0) {
            if (request.priority == 0) {
                // Only an unstarted request (priority 0) has its transfers reset before sending.
                request.resetTransfers();
                adapter.refresh();
                adapter.notifyDataSetChanged();
            }
            // The title is read from the text field at save time, so typed edits are kept even if
            // the name dialog was never used.
            nameView = findViewById(R.id.fts_request_name);
            request.title = nameView.getText().toString();
            FtsPdu pdu = new FtsPdu();
            // A pdu with code 1 carries the whole request, sent from the logon port. The reply
            // that starts the upload is handled in dispatchMessage.
            pdu.pduCode = 1;
            pdu.sourceId = request.transferId;
            pdu.fromAddress = RiosSiteClient.logonPort.portId;
            pdu.transferRequest = request;
            TransferManager.sendPdu(pdu);
            return true;
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    protected void updateHeader() {
        filesView.setText(String.format(" %d Files", request.files.size()));
        senderView.setText(senderLabel);
        destsView.setText(String.format(" %d Dests.", request.destinationList.assetIds.size()));
        if (newRequest) {
            // A new request can be sent only when it has at least one destination and one file.
            // For existing requests updateButtons decides.
            transferButton.setEnabled(request.destinationList.assetIds.size() > 0 && request.files.size() > 0);
        } else {
            updateButtons(false);
        }
    }

    @Override
    public void onTransferProgress(TransferEntry task) {
        // Only a visible row matching the entry's file is updated; progress for a file with no row
        // is ignored.
        FileItemAdapter.FileItemData data = adapter.findItem(task.file);
        if (data != null) {
            data.update();

        }
    }

    @Override
    public void onSingleTextSaved(int requestCode, int elemId, String value) {
        // Code 0 is the name dialog opened from setupViews.
        if (requestCode == 0) {
            request.title = value;
            nameView.setText(value);
        }
    }

    public void onActivityButtonClicked(View v) {
        try {
            switch (v.getId()) {

                case R.id.btn_addFile: {
                    // Files and destinations can be changed only while priority is 0.
                    if (request.priority == 0) {
                        openFilePicker();
                    } else {
                        showMessage("Cannot Edit a Request in Progress");
                    }
                    break;
                }
                case R.id.btn_addDest: {
                    if (request.priority == 0) {
                        // The current destination ids are copied into an int array for the
                        // chooser. Its result comes back in onActivityResult with request code 7.
                        int n = request.destinationList.assetIds.size();
                        int[] assets = new int[n];
                        for (int i = 0; i < n; i++) {
                            assets[i] = request.destinationList.assetIds.get(i);
                        }
                        openChooseAssets(7, "Destination Assets", 0, assets);
                    } else {
                        showMessage("Cannot Edit a Request in Progress");
                    }
                    break;
                }
                case R.id.btn_fts_close: {
                    finish();
                    break;
                }
                case R.id.btn_fts_transfer: {
                    if (request.isSingleDestination()) {
                        // For uploads, priority 0 only saves and sends the request, and priority 1
                        // starts or cancels the transfer. Any other priority does nothing.
                        switch (request.priority) {
                            case 0: {
                                saveRequest();
                                break;
                            }
                            case 1: {
                                if (!request.isRunning()) {
                                    startTransfer();
                                } else {
                                    showMessage("Aborting Transfer in Progress.");
                                    request.cancel();
                                }
                                break;
                            }
                        }
                    } else {
                        if (!request.isRunning()) {
                            // A stopped download can start only at priority 2. Priorities 0, 1 and
                            // 3 show a message, and other values do nothing.
                            switch (request.priority) {
                                case 2: {
                                    showMessage("Downloading ...");
                                    startTransfer();
                                    break;
                                }
                                case 0:
                                case 1:
                                case 3: {
                                    showMessage("Files are not available yet.");
                                    break;
                                }
                            }
                        } else {
                            // The button stays disabled while pausing; onRequestChanged turns it
                            // back on as Start.
                            transferButton.setEnabled(false);
                            showMessage("Stopping Transfer ...");
                            TransferManager.pauseTask(request.transferId);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            String s = e.getMessage();
            AppLog.debug("FTS", "FTS Request: " + ((s == null) ? e.toString() : s));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so nothing changes.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 7: {
                int[] assets = data.getIntArrayExtra("assets");
                // An empty selection keeps the old destination list. Any accepted change resets
                // the transfers, because they were built for the previous set.
                if (assets.length > 0) {
                    request.destinationList.setAssetIds(assets);
                    request.resetTransfers();
                    adapter.refresh();
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage("You must set at least one destination asset, changes discarded.");
                }
                updateHeader();
                break;
            }
            case 8: {
                String assetList = data.getStringExtra("files");
                // -1 means the fileCount extra was missing, and then nothing is added. The paths
                // come joined by '|'.
                int fileCount = data.getIntExtra("fileCount", -1);
                if (fileCount != -1) {
                    String[] chunks = assetList.split("\\|");
                    for (int i = 0; i < chunks.length; i++) {
                        // File.length returns 0 for both empty and missing files, so both are
                        // skipped. For "/a/x.txt|/a/y.jpg" each of the two paths is checked on its
                        // own.
                        if (new File(chunks[i]).length()>0) {
                            request.addFile(chunks[i]);
                        } else {
                            showStatus("Ignoring empty file: "+chunks[i]);
                        }
                    }
                    request.resetTransfers();
                    adapter.refresh();
                    adapter.notifyDataSetChanged();
                }
                updateHeader();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnui_fts_open_file: {
                // Opening needs a local copy of the file; for files not yet received only a
                // message is shown.
                FileElement elem = selectedItem.fileElement;
                File file = request.fileFor(elem);
                if (file.exists()) {
                    openFile(file);
                } else {
                    showMessage("File not available locally");
                }
                break;
            }
            case R.id.mnui_fts_open_folder: {
                // "Open folder" only shows the request directory's path in a message.
                showFolderPath(request.getDirectory());
                break;
            }
            case R.id.mnui_fts_remove_file: {
                FileElement elem = selectedItem.fileElement;
                // The file is removed by its fileId.
                request.removeFile(elem.fileId);
                refreshFileList();
                break;
            }
        }
        // Every branch falls through to the base class result.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fts_request_editor);
        // initRequest must come first, because setupViews reads request and adapter.
        initRequest();
        setupViews();
        initSiteView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is cleared while the screen is not in front, so transfer callbacks stop
        // touching its views. onResume registers it again.
        TransferManager.setListener(null, request.transferId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed before the listener is registered, so the screen is up to date
        // when callbacks resume.
        updateHeader();
        TransferManager.setListener(this, request.transferId);
    }
}

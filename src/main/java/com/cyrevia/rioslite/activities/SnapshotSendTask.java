/*
 * Sends one snapshot file to a chat session on a background thread and then reports the outcome to
 * a listener. doInBackground takes the first file passed to execute. While saveSentCopy is set,
 * that file is re-encoded into a smaller JPEG in the app's Sent directory, the original path is
 * removed, and snapshotFile is pointed at the copy. The file is then sent either as a legacy data
 * packet or through the chat controller, depending on the session's mode. onPostExecute hands the
 * final snapshotFile and the success flag to the listener, and a cancelled task instead calls the
 * listener's onSnapshotSendTask.
 */
package com.cyrevia.rioslite.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.ChatSession;
import app.settings.DataPacket;
import app.settings.FileUtils;

import com.cyrevia.chat.ChatController;
import com.cyrevia.rioslite.FileActionListener;
import com.cyrevia.rioslite.RIOSLiteApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SnapshotSendTask extends AsyncTask<File, Integer, Boolean> {

    FileActionListener callback;
    ChatSession target;

    File snapshotFile;

    /**
     * Starts true and nothing in this class clears it, so sendSnapshot compresses before every
     * send.
     */
    private boolean saveSentCopy = true;

    public SnapshotSendTask(FileActionListener callback, ChatSession chatSession) {
        this.callback = callback;
        this.target = chatSession;
    }

    private RiosSiteClient getService() {
        return RiosSiteClient.getLogonSite();
    }

    /**
     * Reads the snapshot through a FileProvider content URI and decodes it at a quarter of its
     * width and height (inSampleSize 4). It then stretches the image to exactly 640x480 whatever
     * its aspect ratio and writes it as JPEG quality 30 to a new timestamped file. If any step
     * throws, the original is neither removed nor replaced in snapshotFile.
     */
    protected void compressSnapshot () throws IOException {

        Uri contentUri = FileProvider.getUriForFile(
                RIOSLiteApp.getInstance(),
                "com.cyrevia.rioslite.chatpicsprovider",
                snapshotFile);

        InputStream image_stream = null;
        FileOutputStream out = null;
        File sentFile;
        try {
            image_stream = RIOSLiteApp.getInstance().getContentResolver().openInputStream(contentUri);

            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmapOriginal =   BitmapFactory.decodeStream(image_stream, null, options);

            File defaultDirectory = FileUtils.getAppFilesDir();
            // This directory must already exist, because FileOutputStream does not create missing
            // parent directories.
            File sentDirectory = new File(defaultDirectory, "/RIOSLite/Snapshot/Sent/");
            sentFile = new File(sentDirectory, FileUtils.newTimestampedFileName("jpg"));
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOriginal, 640, 480, true);
            out = new FileOutputStream(sentFile);
            bitmapResized.compress(Bitmap.CompressFormat.JPEG, 30, out);
            // These explicit closes let flush and close errors surface as IOException, while the
            // finally block repeats the closes quietly on the failure path.
            image_stream.close();
            out.flush();
            out.close();
        } finally {
            if (image_stream != null) {
                try { image_stream.close(); } catch (IOException ignored) { }
            }
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }
        // Runs only after the write succeeded, and from here on the send and the callback both use
        // the compressed copy.
        FileUtils.removeDirectory(snapshotFile.getPath());
        snapshotFile = sentFile;
    }

    @Override
    protected Boolean doInBackground(File... files) {
        // Only the first argument is used; any further files are ignored.
        this.snapshotFile = files[0];
        return sendSnapshot(this.snapshotFile);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        super.onPostExecute(sent);
        // Runs on the UI thread, where snapshotFile is the compressed copy if compression finished
        // and the original otherwise.
        callback.saveFile(snapshotFile, sent);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Every step reads the snapshotFile field rather than this parameter, so after compression it
     * is the copy that gets sent. Returns true only when compression and the send both finish
     * without throwing. Any exception, including the IOException that sendViaChat raises on
     * refusal, is logged and yields false.
     */
    protected boolean sendSnapshot(File snapshotFile) {

        boolean result = false;
        try {
            AppLog.info("SendChatFileTask", " sending snapshot ");

            if (saveSentCopy)
                compressSnapshot();

            if (target.mode == ChatSession.ChatMode.Legacy)
                sendLegacy();
            else
                sendViaChat();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            String errorDescription = e.getMessage();

            // Some exceptions carry no message, so toString supplies at least the class name.
            if (errorDescription == null)
                errorDescription = e.toString();
            AppLog.error("SendChatFileTask", String.format("Snapshot in Chat Error: %s ", errorDescription));
        }

        return result;
    }

    /**
     * Builds a header-only packet with an empty payload and hands the file to the writer alongside
     * it. totalLength counts 4 bytes per legacy port, 20 fixed bytes and the file size: 3 ports
     * and a 10,000-byte file give 3*4+20+10000 = 10032.
     */
    protected void sendLegacy() throws IOException {

        DataPacket packet = new DataPacket();
        packet.sequence = 61;
        packet.values = target.getLegacyPorts();
        packet.count = (short)packet.values.length;
        packet.status = (int)snapshotFile.length();
        packet.totalLength = packet.count * 4 + 20 + packet.status;
        packet.sessionId = RiosSiteClient.logonPort.portId;
        packet.payload = new byte[0];
        getService().getWriter().sendFile(packet, snapshotFile);
    }

    protected void sendViaChat() throws IOException {
        // A false return from sendChatFile becomes an IOException, so sendSnapshot treats it like
        // any other failure.
        if (!ChatController.getInstance().sendChatFile(target.getChatroom().getCrid(), snapshotFile))
            throw new IOException("Chat file not sent: " + snapshotFile.getName());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled AsyncTask skips onPostExecute, so this is the listener's only notification
        // in that case.
        callback.onSnapshotSendTask(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

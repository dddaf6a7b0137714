package app.transfer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.log.AppLog;
import com.cyrevia.fts.activities.MapInstallerCallback;
import com.cyrevia.rioslite.ports.ChatScriptAdapter.ChatLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * AsyncTask to Unpack a Map File to the filesystem. A callback is provided to give updates and status.
 */
public class MapInstallTask extends AsyncTask<String, ChatLine, Boolean> {

    /** Listener to receive messages, status and progress updates from this Task */
    private MapInstallerCallback listener;

    /** File-Path for the map file to install/unpack */
    private String mapPath;

    /** Directory path into which map file will be extracted / unpacked */
    private String extractDir;

    /** TAG for log entries to identify this task/activity */
    private final String logTag = "RIOSLiteMapInstaller";

    /** When set, "_rlm_" is removed from the extract directory name after unpacking. */
    private boolean renameOnFinish = false;

    private int id = -1;

    ArrayList<ChatLine> progressHistory = new ArrayList<ChatLine>();
    /**
     * One read buffer per task, reused for every entry; each read moves at most 8000 bytes.
     */
    byte[] buffer = new byte[8000];

    private static  int instanceCount = 0;

    public MapInstallTask(MapInstallerCallback listener, boolean cleanDirectory) {
        super();
        this.listener = listener;
        this.renameOnFinish = cleanDirectory;
        // Ids count up from 0 across all tasks created in this process.
        id = instanceCount++;
    }

    private void createDirectory(String dir)
    {

        File f = new File(extractDir, dir);
        if (!f.isDirectory()) {

            reportStatus("making directory: " + f.getAbsolutePath());
            f.mkdirs();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator keeps "/x/map2" from
     * matching base "/x/map".
     */
    private boolean isInsideExtractDir(File target) throws IOException
    {
        String base = new File(extractDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private void reportError(String errMessage)
    {
        this.publishProgress(new ChatLine(0,errMessage));
    }

    private void reportStatus(String message)
    {
        this.publishProgress(new ChatLine(1,message));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        // Expects at least two params: map file path first, extract directory second.
        mapPath = params[0];
        extractDir = params[1];
        if (this.runUnpack()) {
            try {
                if (this.renameOnFinish) {
                    // Every "_rlm_" is removed, e.g. "maps/_rlm_city" becomes "maps/city". This
                    // runs only after a successful unpack.
                    String finalDir = extractDir.replace("_rlm_", "");
                    if (!new File(extractDir).renameTo(new File(finalDir))) {
                        throw new IOException("Could not rename " + extractDir + " to " + finalDir);
                    }
                }
                result = true;
            } catch (Exception e) {
                String errMessage = "Error Unpacking Map: " + e.toString();
                AppLog.error(logTag, errMessage);
                reportError(errMessage);
            }
            return result;
        }
        else return false;
    }

    public boolean isRenameOnFinish() {
        return renameOnFinish;
    }

    public String getExtractDir() {
        return extractDir;
    }

    public int getId() {
        return id;
    }

    public String getMapPath() {
        return mapPath;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(listener != null)
            listener.onInstallFinished(result);
    }

    /**
     * Runs on the UI thread. Only the first line is used, and it is kept in the history even when
     * no listener is attached.
     */
    @Override
    protected void onProgressUpdate(ChatLine... values) {
        ChatLine line = values[0];
        progressHistory.add(line);
        if(listener != null)
            listener.appendLogLine(line.colorType,line.text);
    }

    /** Prepare the internal path for a single Map-File entry.
     * <br>Converts any backward slashes to forward slashes,
     * <br>makes the name relative and creates any parent
     * <br>directories needed to store the file.
     *
     * @param entryName The name of the file entry, as stored in the map archive
     * @return String containing the relative path of the entry
     * */
    String prepareEntryPath(String entryName)
    {
        String extractName = entryName.replace('\\', '/');

        // Resolved against the root, "x/y.bin" becomes "/x/y.bin", then "x/y.bin" after the first
        // character is cut. An absolute "/x/y.bin" is stripped the same way.
        extractName = new File("/", extractName).getAbsolutePath();
        extractName = extractName.substring(1);

        // Parent directories are created only when the name has a slash; a top-level file needs
        // none.
        int dirMark = extractName.lastIndexOf('/');

        if (dirMark > -1) {
            String dirPath = extractName.substring(0, dirMark);
            File extractToDir = new File(extractDir, dirPath);
            extractToDir.mkdirs();
        }

        return extractName;
    }

    /**
     * Later progress and results go to the new listener. Earlier lines remain in progressHistory.
     */
    public void setListener(MapInstallerCallback listener) {
        this.listener = listener;
    }

    /**
     * unzip handles its own errors. This catches anything else and reports it as a failed unpack.
     */
    protected boolean runUnpack()
    {
        boolean status = false;
        try {
            status = unzip();
        } catch(Exception e) {
            reportError("Error Unpacking Map: " + e.toString());
        }
        return status;
    }

    @SuppressLint("DefaultLocale")
    public boolean unzip()
    {

        ZipInputStream zis = null;
        try {

            FileInputStream fis = new FileInputStream(mapPath);
            zis = new ZipInputStream(fis);

            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                // getSize() is -1 when the size is not known ahead of the entry data.
                String statusStr = String.format(Locale.US, "Unzipping [%s] (%d bytes)",ze.getName(),ze.getSize());
                AppLog.info("Decompress",statusStr);
                reportStatus(statusStr);
                // Checked before any directory or file is made for this entry. A bad entry aborts
                // the unpack, but files from earlier entries stay on disk.
                if (!isInsideExtractDir(new File(extractDir, ze.getName().replace('\\', '/')))) {
                    throw new IOException("Invalid entry path: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    reportStatus("Dir: " + ze.getName());
                    createDirectory(ze.getName());
                }
                else {
                    // Write the file to disk
                    String fileName = prepareEntryPath(ze.getName());
                    String outFilePath = extractDir + "/"+ fileName;
                    // Checked again because prepareEntryPath rewrote the name, so the final path
                    // can differ from the one checked above.
                    if (!isInsideExtractDir(new File(outFilePath))) {
                        throw new IOException("Invalid entry path: " + ze.getName());
                    }
                    reportStatus(String.format(Locale.US,"writing %s",outFilePath));
                    FileOutputStream fout = new FileOutputStream(outFilePath);
                    int totalBytes = 0;
                    int count = 0;
                    try {
                        // read returns -1 at the end of the current entry, not of the whole archive.
                        while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                            fout.write(buffer, 0, count);
                            totalBytes += count;
                        }
                    } finally {
                        fout.close();
                    }
                    reportStatus(String.format("wrote %d bytes to %s", totalBytes, outFilePath));
                    zis.closeEntry();
                }
            }

            zis.close();
        } catch (Exception err) {
            AppLog.error("Decompress", err.getMessage());
            reportError("Exception in Decompress: " + err.toString());
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    AppLog.error("Decompress", e.getMessage());
                }
            }
        }
        return true;

    }

    /**
     * Runs instead of onPostExecute, so onInstallFinished is not called after a cancel.
     */
    @Override
    protected void onCancelled() {
        onProgressUpdate(new ChatLine(0, "Cancelled"));
    }

    @Override
    protected void onPreExecute() {
        reportStatus("unpacking ...");
        super.onPreExecute();
    }
}

/*
 * Downloads the given URL with OkHttp in the background, Base64-decodes the response body and
 * writes the bytes to prov.rsp in the app files directory, replacing any earlier file. On success,
 * onPostExecute() reports the file path through onNameEntered(). It calls onCancelled() on an
 * error status or on any exception, including bad Base64.
 */
package app.garteren;

import android.os.AsyncTask;
import android.util.Base64;

import com.cyrevia.rioslite.activities.NameResultListener;

import app.log.AppLog;
import app.settings.FileUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;

public class ProvisionDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private NameResultListener activity = null;
    /**
     * Fixed target path, reported to the listener on success.
     */
    private File rspFile = new File(FileUtils.getAppFilesDir(), "prov.rsp");

    public ProvisionDownloadTask(NameResultListener activityIn, String nameIn) {
        activity = activityIn;
    }

    @Override
    protected Boolean doInBackground(String... url) {
        byte[] b;
        boolean success = false;
        try {
            Thread.currentThread().setName("RSP_Download");
            // Only the first URL argument is used; with no arguments this throws and the task
            // reports failure.
            String strUrl = url[0];
            FileOutputStream fos;
            Response okResponse;
            OkHttpClient okClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(strUrl);
            Request okRequest = builder.build();

            okResponse = okClient.newCall(okRequest).execute();

            if (okResponse.isSuccessful()) {

                // string() reads the whole body; Base64.DEFAULT decoding throws
                // IllegalArgumentException on invalid input, and the catch turns that into
                // failure.
                b = Base64.decode(okResponse.body().string(), Base64.DEFAULT);
                fos = new FileOutputStream(rspFile);
                fos.write(b, 0, b.length);
                fos.flush();
                fos.close();
                success = true;
            } else {
                // A non-success response is closed here and the result stays false.
                okResponse.close();
            }

            AppLog.error("GET-RSP", "DoInBackground() Finished.");

        } catch (Exception e) {
            AppLog.error("GET-RSP", e.toString());
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onCancelled() {
        AppLog.info("GET-RSP", "Operation Cancelled.");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppLog.info("GET-RSP", "Pre-Execute.");
    }

    /**
     * Runs on the main thread and skips the listener calls when the listener is null.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        AppLog.info("GET-RSP", "Post-Execute.");
        if (result) {
            AppLog.info("GET-RSP", String.format("Post-Execute. Success [ %s ]", rspFile.toString()));
            if(activity!=null){
                activity.onNameEntered(rspFile.toString());
            }
        } else {
            AppLog.info("GET-RSP", "Post-Execute. Download Failed.");
            if(activity!=null){
                activity.onCancelled();
            }
        }
    }

    //The value assigned to this Integer refers to the progress of the work being done by the background thread
    @Override
    protected void onProgressUpdate(Integer... progress) {
        AppLog.info("GET-RSP", "Downloading RSP ...");
    }
}

package lib.startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import app.log.AppLog;

/**
 * Starts the libraries the app needs before its first screen. Firebase (push messages) is
 * started here because no merged manifest brings its start-up provider. Without the project's
 * Firebase options in the resources it stays unstarted, which is only logged.
 */
public class StartupInitializer {

    public static void initialize(Context context) {
        if (FirebaseApp.initializeApp(context) == null) {
            AppLog.warn("STARTUP", "Firebase not configured: push messages need its options");
        }
    }
}

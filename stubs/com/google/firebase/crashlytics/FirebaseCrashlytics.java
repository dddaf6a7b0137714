/*
 * Stand-in for Firebase Crashlytics (crash reporting, an outside service; firebase-crashlytics is not served): only the
 * members the app calls. It records nothing remotely: a recorded exception goes to the device log only.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "recorded locally only", throwable);
    }

    /** Nothing is kept to send. */
    public void sendUnsentReports() {
    }
}

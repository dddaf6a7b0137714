/*
 * Application object that installs a crash handler and builds the secure database, storage layout
 * and site list at startup. It exposes itself through a static instance, which LocationReporter
 * uses to reach the application context.
 */
package com.cyrevia.rioslite;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.log.AppLog;
import app.settings.FileUtils;
import app.storage.SecureDatabase;
import app.storage.StorageLayout;
import lib.startup.StartupInitializer;

/*
 * Application object shared between all activities.
 */
public class RIOSLiteApp extends Application {

	private static RIOSLiteApp instance;
	private SiteListManager siteListManager;
    private SecureDatabase database;
	
	public RIOSLiteApp(){}

	/**
	 * Returns null until onCreate has run.
	 */
	public static RIOSLiteApp getInstance(){
		return instance;
	}

	private void installCrashHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        // Every uncaught exception on any thread writes error record 1, is recorded and flushed to
        // Crashlytics, and then ends the process with exit code 0.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {

                FileUtils.writeErrorRecord(1);
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().sendUnsentReports();
                e.printStackTrace();
                System.exit(0);
            }
        });
	}

	/**
	 * Calls each directory getter once. The first exception stops the remaining calls and is only
	 * logged.
	 */
	protected void checkFileSystem() {
		try {
			FileUtils.getCertsDir();
			FileUtils.getFtsDir();
			FileUtils.getMapsDir();
            FileUtils.getReceivedSnapshotDir();
            FileUtils.getSentSnapshotDir();
		}
		catch(Exception e) {
		    AppLog.error("RIOSLite", "Exception in checkFS() ");
		    e.printStackTrace();
		}
	}
	
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs installing only below API 22, where the platform does not load secondary
        // dex files itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) { // install MultiDex on older platforms
            MultiDex.install(this);
        }
    }

    public SiteListManager getSiteListManager() {
        return this.siteListManager;
    }

	/**
	 * Order matters: the crash handler comes first, so startup failures are recorded. instance is
	 * set before the storage and site objects are built, and database must exist before
	 * StorageLayout. An exception is logged and swallowed, which can leave siteListManager null.
	 */
	public void onCreate() {
	    super.onCreate();
	    try {
            installCrashHandler();
			instance = this;
            database = new SecureDatabase(getApplicationContext());;
		    // The object is not kept, so only what its constructor does matters.
		    new StorageLayout(getApplicationContext(), database);
			siteListManager = new SiteListManager(getApplicationContext());
			checkFileSystem();
			// Runs after the storage objects exist, and is skipped if anything earlier in the
			// block throws.
			StartupInitializer.initialize(this);
	    }
		catch(Exception e) {
        	AppLog.error("RIOSLite", "Exception at startup.");
        	e.printStackTrace();
		}
	}

	public void onLowMemory(){
        super.onLowMemory();
	}

	public void onTerminate() {
	    try {
	        super.onTerminate();
		} catch(Exception e){
        	AppLog.error("RIOSLite", "Exception in onTerminate() ");
        	e.printStackTrace();
         }
	}
}

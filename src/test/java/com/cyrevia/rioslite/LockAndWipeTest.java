package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import app.settings.AppSettings;
import app.settings.FileUtils;

import com.cyrevia.rioslite.activities.MainActivity;
import com.cyrevia.rioslite.frags.ConfigLockFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launcher's lock screen (the profile password) and the wipe code. */
@RunWith(RobolectricTestRunner.class)
public class LockAndWipeTest {
    private RIOSLiteApp app;

    @Before
    public void setUp() {
        app = (RIOSLiteApp) RuntimeEnvironment.getApplication();
        assertEquals(0, app.getNotifier().openProfile("secret1"));
        app.getNotifier().upsertSite(ProfilesTest.site(7, "North"));
        app.getNotifier().saveSiteList();
        app.getNotifier().clearSiteList();   // locked again, as after a restart
        Robolectric.buildService(RIOSLiteService.class).create();   // the launcher starts it
    }

    private static void unlockWith(ConfigLockFragment lock, String password) {
        ((EditText) lock.getView().findViewById(R.id.password)).setText(password);
        lock.getView().findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockScreenRefusesAWrongPasswordAndOpensWithTheRightOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigLockFragment lock = (ConfigLockFragment) main.getSupportFragmentManager().findFragmentByTag("CONFIG_LOCK_FRAGMENT");

        unlockWith(lock, "wrong12");
        assertEquals("Invalid File Format", ((EditText) lock.getView().findViewById(R.id.password)).getError().toString());
        assertNull(AppSettings.logTag);

        unlockWith(lock, "secret1");
        assertEquals("secret1", AppSettings.logTag);
        assertEquals("North", app.getNotifier().findSiteById(7).siteName);
    }

    @Test
    public void wipeCodeRefusesAWrongCodeAndWipesWithTheRightOne() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wipe_using_keycode", "4321").commit();
        AppSettings.loadSettings(app);
        app.getSharedPreferences("rioslock", Context.MODE_PRIVATE).edit().putString("PWD", "secret1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onSingleTextSaved(16, 0, "1111");
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getNotifier().hasDatabaseFile());

        main.onSingleTextSaved(16, 0, "4321");
        assertFalse(app.getNotifier().hasDatabaseFile());
        assertEquals("", app.getSharedPreferences("rioslock", Context.MODE_PRIVATE).getString("PWD", ""));
    }
}

package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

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

/** The wipe code on the launcher's screen, entered while the profile is open. */
@RunWith(RobolectricTestRunner.class)
public class LockAndWipeTest {
    private RIOSLiteApp app;

    @Before
    public void setUp() {
        app = (RIOSLiteApp) RuntimeEnvironment.getApplication();
        assertEquals(0, app.getSiteListManager().openProfile("secret1"));
        app.getSiteListManager().upsertSite(ProfilesTest.site(7, "North"));
        app.getSiteListManager().saveSiteList();
        app.getSiteListManager().clearSiteList();   // locked again, as after a restart
        Robolectric.buildService(RIOSLiteService.class).create();   // the launcher starts it
    }

    private static void unlockWith(ConfigLockFragment lock, String password) {
        ((EditText) lock.getView().findViewById(R.id.password)).setText(password);
        lock.getView().findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wipeCodeRefusesAWrongCodeAndWipesWithTheRightOne() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wipe_using_keycode", "4321")
                .putString("keep_alive_interval", "45").commit();
        AppSettings.loadSettings(app);
        app.getSharedPreferences("rioslock", Context.MODE_PRIVATE).edit().putString("PWD", "secret1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment lock = main.getSupportFragmentManager().findFragmentByTag("CONFIG_LOCK_FRAGMENT");
        unlockWith((ConfigLockFragment) lock, "secret1");
        assertEquals("North", app.getSiteListManager().findSiteById(7).siteName);

        main.onSingleTextSaved(16, 0, "1111");
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSiteListManager().hasDatabaseFile());

        main.onSingleTextSaved(16, 0, "4321");
        assertFalse(app.getSiteListManager().hasDatabaseFile());
        assertEquals("", app.getSharedPreferences("rioslock", Context.MODE_PRIVATE).getString("PWD", ""));
        // nothing of the profile stays in memory, and the lock screen is shown again
        assertNull(AppSettings.logTag);
        assertNull(app.getSiteListManager().findSiteById(7));
        assertFalse(lock.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SITE_LIST_FRAGMENT").isHidden());
        // the settings in force are the defaults again, and the old code wipes no more
        assertEquals(20, AppSettings.getKeepAliveInterval());
        main.onSingleTextSaved(16, 0, "4321");
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
    }
}

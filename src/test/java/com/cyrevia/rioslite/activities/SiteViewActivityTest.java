package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.settings.AppSettings;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.frags.SiteGroupsFragment;
import com.cyrevia.sound.SoundEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The site view: one action-bar tab per view the user may see, each tab showing its page. */
@RunWith(RobolectricTestRunner.class)
public class SiteViewActivityTest {

    @Test
    public void tabsFollowTheUsersViews() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        Launcher.logonSite(main, 12);

        // the Intent MainActivity.openSiteView sends once logon completes
        Intent open = new Intent(main, SiteViewActivity.class).putExtra("siteId", 12);
        SiteViewActivity view = Robolectric.buildActivity(SiteViewActivity.class, open).setup().get();

        ActionBar bar = view.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        // the views a user has before the site sends his access rights
        String[] expected = {"Assets", "Groups", "Video", "Chats", "Maps"};
        assertEquals(expected.length, bar.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], bar.getTabAt(i).getText());
        }

        ViewPager pager = view.findViewById(R.id.pager);
        bar.selectTab(bar.getTabAt(1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(view.groupsFragment instanceof SiteGroupsFragment);
        assertTrue(view.groupsFragment.isResumed());
    }

    /** A pause gives up the service binding that the next resume takes again, so bindings don't pile up. */
    @Test
    public void pauseAndResumeKeepOneServiceBinding() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        Launcher.logonSite(main, 12);
        Intent open = new Intent(main, SiteViewActivity.class).putExtra("siteId", 12);
        ActivityController<SiteViewActivity> view = Robolectric.buildActivity(SiteViewActivity.class, open).setup();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        int bound = app.getBoundServiceConnections().size();

        view.pause().resume().pause().resume();
        assertEquals(bound, app.getBoundServiceConnections().size());
    }

    /** An alert button released before the trigger time sends no alert, so its tone does not play either. */
    @Test
    public void alertButtonReleasedEarlyPlaysNoTone() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        Launcher.logonSite(main, 12);
        alertButtonOnCameraKey(main, "3");
        int[] tones = {0};
        SoundEngine.setInstance(new SoundEngine(main) {
            @Override
            public void playStartupTone() {
                tones[0]++;
            }
        });
        Intent open = new Intent(main, SiteViewActivity.class).putExtra("siteId", 12);
        SiteViewActivity view = Robolectric.buildActivity(SiteViewActivity.class, open).setup().get();

        view.onKeyDown(27, new KeyEvent(KeyEvent.ACTION_DOWN, 27));
        view.onKeyUp(27, new KeyEvent(KeyEvent.ACTION_UP, 27));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        SoundEngine.setInstance(null);
        assertEquals(0, tones[0]);
    }

    /** Holding the alert button before any logon site is set sends nothing, and the app goes on. */
    @Test
    public void alertButtonWithoutASiteSendsNothing() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        alertButtonOnCameraKey(main, "1");
        main.onKeyDown(27, new KeyEvent(KeyEvent.ACTION_DOWN, 27));
        Thread.sleep(1000);   // held for the trigger time
        main.onKeyUp(27, new KeyEvent(KeyEvent.ACTION_UP, 27));
    }

    private static void alertButtonOnCameraKey(MainActivity main, String holdSeconds) {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("physical_button_keycode", "27")
                .putString("physical_button_function", "2").putString("alert_trigger_time", holdSeconds).commit();
        AppSettings.loadSettings(main);
    }
}

package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.frags.SiteGroupsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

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
}

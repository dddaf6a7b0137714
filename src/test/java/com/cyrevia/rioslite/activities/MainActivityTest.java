package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyrevia.rioslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The launcher screen: the lock screen first, then the site list with its buttons and menu once the profile is open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsLockScreenThenSiteList() throws Exception {
        MainActivity main = Launcher.launch();
        Fragment lock = main.getSupportFragmentManager().findFragmentByTag("CONFIG_LOCK_FRAGMENT");
        Fragment sites = main.getSupportFragmentManager().findFragmentByTag("SITE_LIST_FRAGMENT");
        assertTrue(lock.isVisible());
        assertTrue(sites.isHidden());
        assertEquals(View.GONE, main.findViewById(R.id.ll_buttons).getVisibility());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.mnui_import_sitelist).isVisible());
        assertTrue(menu.findItem(R.id.mnui_reset_rsp).isVisible());

        Launcher.unlock(main, "secret-1");

        assertTrue(sites.isVisible());
        assertTrue(lock.isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_buttons).getVisibility());
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.mnui_import_sitelist).isVisible());
        assertFalse(menu.findItem(R.id.mnui_reset_rsp).isVisible());
    }
}

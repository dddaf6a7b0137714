package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyrevia.rioslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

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

    @Test
    public void sitesAddedAfterResetAndNewPasswordShowInTheList() throws Exception {
        MainActivity main = Launcher.launch();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnui_reset_rsp));
        Launcher.unlock(main, "secret-2");
        for (String id : new String[] { "1", "2" }) {
            main.onContextItemSelected(new RoboMenuItem(R.id.mnui_sitesbtn_addnew));
            Intent add = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
            SiteEntryActivity entry = Robolectric.buildActivity(SiteEntryActivity.class, add).setup().get();
            ((EditText) entry.findViewById(R.id.te_siteid)).setText(id);
            ((EditText) entry.findViewById(R.id.te_siteport)).setText("5915");
            entry.findViewById(R.id.btn_savechanges).performClick();
            Shadows.shadowOf(main).receiveResult(add, Activity.RESULT_OK, Shadows.shadowOf(entry).getResultIntent());
        }
        assertEquals(2, ((ListView) main.findViewById(R.id.mainact_sitelist)).getAdapter().getCount());
    }
}

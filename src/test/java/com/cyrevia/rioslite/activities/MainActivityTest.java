package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.settings.FileUtils;

import com.cyrevia.rioslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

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

    /** A profile file opened from a file manager starts the launcher screen, which takes the file in among its profiles. */
    @Test
    public void profileFileOpenedFromAFileManagerIsTakenIn() throws Exception {
        byte[] data = { 1, 2, 3, 4 };
        File usp = new File(Environment.getExternalStorageDirectory(), "field.usp");
        try (FileOutputStream out = new FileOutputStream(usp)) {
            out.write(data);
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(usp)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, view).setup();
        assertArrayEquals(data, FileUtils.readFileBytes(FileUtils.getProfileFile("field.usp")));
    }

    /** OK on the list of old profile files with no file chosen leaves the screen as it was. */
    @Test
    public void oldProfileListConfirmedWithNoFileChosenChangesNothing() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-3");
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "old.rsp")).close();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnui_import_rsp));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NameDialog"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SITE_LIST_FRAGMENT").isVisible());
    }
}

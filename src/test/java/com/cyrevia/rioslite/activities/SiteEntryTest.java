package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.dialog.YesNoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.DialogFragment;

/** Add, edit and delete a site from the launcher screen, through the Intents and results the screens exchange. */
@RunWith(RobolectricTestRunner.class)
public class SiteEntryTest {

    MainActivity main;

    @Before
    public void openSiteList() throws Exception {
        main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
    }

    /** The editor the main screen opened, filled in and saved; its result handed back to the main screen. */
    private SiteEntryActivity saveEntry(ShadowActivity.IntentForResult request, String id, String name, String port) {
        SiteEntryActivity entry = Robolectric.buildActivity(SiteEntryActivity.class, request.intent).setup().get();
        ((EditText) entry.findViewById(R.id.te_siteid)).setText(id);
        ((EditText) entry.findViewById(R.id.te_sitename)).setText(name);
        ((EditText) entry.findViewById(R.id.te_siteip)).setText("127.0.0.1");
        ((EditText) entry.findViewById(R.id.te_siteport)).setText(port);
        ((EditText) entry.findViewById(R.id.te_logonasset)).setText("unit1");
        ((EditText) entry.findViewById(R.id.te_sitepin)).setText("1234");
        entry.findViewById(R.id.btn_savechanges).performClick();
        if (entry.isFinishing()) {
            ShadowActivity se = Shadows.shadowOf(entry);
            Shadows.shadowOf(main).receiveResult(request.intent, se.getResultCode(), se.getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        return entry;
    }

    private ShadowActivity.IntentForResult menu(int itemId) {
        main.onContextItemSelected(new RoboMenuItem(itemId));
        return Shadows.shadowOf(main).getNextStartedActivityForResult();
    }

    private void selectRow(int position) {
        ListView list = main.findViewById(R.id.mainact_sitelist);
        // the row's menu button opens the row's context menu, which selects the site
        list.getChildAt(position).findViewById(R.id.row_site_menu).performClick();
    }

    @Test
    public void addEditAndDeleteSite() {
        ShadowActivity.IntentForResult add = menu(R.id.mnui_sitesbtn_addnew);
        assertEquals(SiteEntryActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(20, add.requestCode);
        SiteEntryActivity entry = saveEntry(add, "12", "Depot", "5915");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(entry).getResultCode());
        assertEquals("Depot", main.getLiteApp().findSiteById(12).siteName);
        ListView list = main.findViewById(R.id.mainact_sitelist);
        assertEquals(1, list.getAdapter().getCount());

        selectRow(0);
        ShadowActivity.IntentForResult edit = menu(R.id.mnui_siteaction_edit);
        assertEquals(21, edit.requestCode);
        assertEquals(12, edit.intent.getIntExtra("siteId", -1));
        entry = Robolectric.buildActivity(SiteEntryActivity.class, edit.intent).setup().get();
        assertEquals("Depot", ((EditText) entry.findViewById(R.id.te_sitename)).getText().toString());
        saveEntry(edit, "12", "Depot East", "5916");
        assertEquals("Depot East", main.getLiteApp().findSiteById(12).siteName);
        assertEquals(5916, main.getLiteApp().findSiteById(12).sitePort);

        selectRow(0);
        main.onContextItemSelected(new RoboMenuItem(R.id.mnui_siteaction_delete));
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(YesNoDialog.TAG);
        confirm.getView().findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getLiteApp().findSiteById(12));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void missingFieldIsRefused() {
        ShadowActivity.IntentForResult add = menu(R.id.mnui_sitesbtn_addnew);
        SiteEntryActivity entry = saveEntry(add, "", "Depot", "5915");
        assertFalse(entry.isFinishing());
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());

        entry = saveEntry(add, "12", "Depot", "");
        assertFalse(entry.isFinishing());
        assertNull(main.getLiteApp().findSiteById(12));
        assertTrue(((ListView) main.findViewById(R.id.mainact_sitelist)).getAdapter().getCount() == 0);
    }
}

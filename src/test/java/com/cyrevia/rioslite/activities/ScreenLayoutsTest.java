package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.dialog.YesNoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

/**
 * Each screen opened through the Intent its caller sends, and each dialog through the call that shows it: a layout that
 * lacks a view the code finds fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    @Test
    public void screensAndDialogsInflateWithTheirViews() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        Launcher.logonSite(main, 12);

        Intent add = new Intent(main, SiteEntryActivity.class).putExtra("req_code", 20).putExtra("siteId", -1);
        Robolectric.buildActivity(SiteEntryActivity.class, add).setup();
        SiteViewActivity siteView = Robolectric.buildActivity(SiteViewActivity.class,
                new Intent(main, SiteViewActivity.class).putExtra("siteId", 12)).setup().get();
        // the connection-loss alert and a received emergency
        Robolectric.buildActivity(AlertButtonActivity.class,
                new Intent(main, AlertButtonActivity.class).putExtra("AlertType", 1)).setup();
        Robolectric.buildActivity(AlertButtonActivity.class,
                new Intent(main, AlertButtonActivity.class).putExtra("AlertAssetId", (12 << 16) | 3)).setup();
        siteView.openChooseAliases(12, "New Chat Session", -1, null);
        siteView.openChooseAssets(9, "Create New Group", -1, new int[0]);
        Robolectric.buildActivity(ChooseAliasesActivity.class,
                org.robolectric.Shadows.shadowOf(siteView).getNextStartedActivityForResult().intent).setup();
        Robolectric.buildActivity(ChooseAssetsActivity.class,
                org.robolectric.Shadows.shadowOf(siteView).getNextStartedActivityForResult().intent).setup();
        ShadowLooper.idleMainLooper();

        FragmentManager fm = main.getSupportFragmentManager();
        main.showGenericDialog("Connect Error", "refused", 7);
        main.showNameDialog(13, 0, "New Profile Name", "");
        main.showLogonDialog(main, true, "1234");
        main.showRimDialog(1);
        main.showMapDialogWithType("Delete Entry?", 6);
        ShadowLooper.idleMainLooper();
        for (String tag : new String[]{"dialog", "NameDialog", "logon_dialog", "DLG_RIM", YesNoDialog.TAG}) {
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
            assertNotNull(tag, dialog.getView());
            assertTrue(tag, dialog.getDialog().isShowing());
        }
        main.showChoiceDialog("Select Profile", 2, new String[]{"a", "b"}, -1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** With the site's stored PIN the logon dialog hides the keypad; its OK logs on with that PIN. */
    @Test
    public void logonDialogWithAStoredPinLogsOnWithIt() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        RiosSiteClient site = Launcher.logonSite(main, 12);
        try (ServerSocket stand = new ServerSocket(0)) {
            site.siteConfig.sitePort = stand.getLocalPort();
            site.siteConfig.active = true;
            main.showLogonDialog(main, true, "1234");
            ShadowLooper.idleMainLooper();
            DialogFragment logon = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("logon_dialog");
            logon.getView().findViewById(R.id.btn_OK2).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("1234", site.siteConfig.riosPin);
        } finally {
            ConnectionController.getInstance().stopController();
            // the next test's logon needs the controller stopped
            for (int i = 0; i < 500 && ConnectionController.getInstance().getState() != ConnectionController.ConnectionState.STOPPED; i++) {
                Thread.sleep(20);
            }
        }
    }
}

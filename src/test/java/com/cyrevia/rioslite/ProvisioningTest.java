package com.cyrevia.rioslite;

import static com.cyrevia.rioslite.SiteSessionBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import com.cyrevia.rioslite.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;

import siteserver.Provisioning;
import siteserver.SiteServer;

/**
 * Provisioning from the launcher's menu against the site server stand-in's provisioning on loopback (the sample
 * site, where alice's phone is 5551001 and her PIN 12345): the profile found by discovery or fetched by the download
 * dialog is imported with the PIN, which then opens the site list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    private Provisioning provisioning;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        provisioning = new Provisioning(SiteServer.load(new File("stubs/siteserver/sample-site.txt")), 5915);
        provisioning.start(5955, 5956, 5916);
        Robolectric.buildService(RIOSLiteService.class).create();   // the launcher starts it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        provisioning.stop();
    }

    private void menu(int item) {
        Menu menu = new MenuBuilder(main);
        main.getMenuInflater().inflate(R.menu.menu_sitelist_screen, menu);
        main.onOptionsItemSelected(menu.findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into a dialog's first line and presses OK. */
    private void answer(String tag, String... lines) {
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null));
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        int[] ids = {R.id.et_line1, R.id.et_line2, R.id.et_line3};
        for (int i = 0; i < lines.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(lines[i]);
        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertImportedAndUnlocked() {
        assertEquals("Demo Site", ((RIOSLiteApp) RuntimeEnvironment.getApplication()).getSiteListManager().findSiteById(1).siteName);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_buttons).getVisibility());   // the PIN opened the site list
    }

    @Test
    public void discoveredProfileIsImportedAndItsPinOpensTheSiteList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));   // discovery goes to the subnet's .255
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        menu(R.id.mnui_discover_rsp);
        answer("NameDialog", "12345");
        assertImportedAndUnlocked();
    }

    @Test
    public void downloadDialogFetchesTheUsersProfile() {
        menu(R.id.mnui_webreq_rsp);
        answer("GetRSPDlg", "127.0.0.1", "alice", "5551001");
        answer("NameDialog", "12345");
        assertImportedAndUnlocked();
    }
}

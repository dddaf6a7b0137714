package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;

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

import org.bouncycastle.x509.X509V1CertificateGenerator;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

/** Add, edit and delete a site from the launcher screen, through the Intents and results the screens exchange. */
@RunWith(RobolectricTestRunner.class)
public class SiteEntryTest {

    MainActivity main;
    int vpnType;  // the editor's VPN type: 0 none, 1 SSL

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
        ((Spinner) entry.findViewById(R.id.spn_vpntype)).setSelection(vpnType);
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
        assertEquals("Depot", main.getSiteListManager().findSiteById(12).siteName);
        ListView list = main.findViewById(R.id.mainact_sitelist);
        assertEquals(1, list.getAdapter().getCount());

        selectRow(0);
        ShadowActivity.IntentForResult edit = menu(R.id.mnui_siteaction_edit);
        assertEquals(21, edit.requestCode);
        assertEquals(12, edit.intent.getIntExtra("siteId", -1));
        entry = Robolectric.buildActivity(SiteEntryActivity.class, edit.intent).setup().get();
        assertEquals("Depot", ((EditText) entry.findViewById(R.id.te_sitename)).getText().toString());
        saveEntry(edit, "12", "Depot East", "5916");
        assertEquals("Depot East", main.getSiteListManager().findSiteById(12).siteName);
        assertEquals(5916, main.getSiteListManager().findSiteById(12).sitePort);

        selectRow(0);
        main.onContextItemSelected(new RoboMenuItem(R.id.mnui_siteaction_delete));
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(YesNoDialog.TAG);
        confirm.getView().findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSiteListManager().findSiteById(12));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Editing a site's id moves the site to the new id; no entry stays under the old one. */
    @Test
    public void editedSiteIdReplacesTheOldEntry() {
        saveEntry(menu(R.id.mnui_sitesbtn_addnew), "12", "Depot", "5915");
        selectRow(0);
        saveEntry(menu(R.id.mnui_siteaction_edit), "14", "Depot", "5915");
        assertNull(main.getSiteListManager().findSiteById(12));
        assertEquals("Depot", main.getSiteListManager().findSiteById(14).siteName);
        assertEquals(1, main.getSiteListManager().getSiteList().size());
    }

    @Test
    public void missingFieldIsRefused() {
        ShadowActivity.IntentForResult add = menu(R.id.mnui_sitesbtn_addnew);
        SiteEntryActivity entry = saveEntry(add, "", "Depot", "5915");
        assertFalse(entry.isFinishing());
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());

        entry = saveEntry(add, "12", "Depot", "");
        assertFalse(entry.isFinishing());
        assertNull(main.getSiteListManager().findSiteById(12));
        assertTrue(((ListView) main.findViewById(R.id.mainact_sitelist)).getAdapter().getCount() == 0);
    }

    /** A certificate of the subject's key, signed by the issuer's key. */
    private static X509Certificate cert(String subject, KeyPair keys, String issuer, KeyPair signer) throws Exception {
        X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(new X500Principal("CN=" + issuer));
        gen.setSubjectDN(new X500Principal("CN=" + subject));
        gen.setNotBefore(new Date());
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        return gen.generate(signer.getPrivate());
    }

    /** A TLS site whose server certificate the profile's CA did not sign: the logon stops, and the site's last error
     *  tells of the failed handshake. */
    @Test
    public void tlsLogonToAServerTheCaDidNotSignReportsTheFailure() throws Exception {
        // the platform's provider of the device's CA store (AndroidCAStore), which Robolectric does not install
        Security.addProvider(new com.android.org.conscrypt.JSSEProvider());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair ca = rsa.generateKeyPair(), unit = rsa.generateKeyPair(), server = rsa.generateKeyPair();
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("server", server.getPrivate(), "pw".toCharArray(), new X509Certificate[] {cert("server", server, "server", server)});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, "pw".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        try (SSLServerSocket listener = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (SSLSocket s = (SSLSocket) listener.accept()) {
                    s.startHandshake();
                } catch (Exception refusedByTheClient) {
                    // expected
                }
            }).start();
            vpnType = 1;
            saveEntry(menu(R.id.mnui_sitesbtn_addnew), "12", "Depot", String.valueOf(listener.getLocalPort()));
            selectRow(0);
            menu(R.id.mnui_siteaction_setlogon);  // a TLS site opens the system's key chooser first
            // the key the user picked there, with the profile's CA, as MainActivity.aliasCallback hands it on
            RiosSiteClient site = RiosSiteClient.getCurrent();
            site.setCredentials(unit.getPrivate(), new X509Certificate[] {cert("unit1", unit, "ca", ca), cert("ca", ca, "ca", ca)});
            main.checkLogon();
            long end = System.currentTimeMillis() + 10000;
            while (site.getSocketClient().getErrorMessage().isEmpty() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            ConnectionController.getInstance().stopController();
        }
        selectRow(0);
        menu(R.id.mnui_siteaction_lasterr);
        ShadowLooper.idleMainLooper();
        DialogFragment error = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(((TextView) error.getView().findViewById(R.id.tv_value)).getText().toString().contains("SSLHandshakeException"));
    }
}

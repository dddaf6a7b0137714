package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import app.settings.AppSettings;

import com.cyrevia.rioslite.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Provisioning from the launcher's menu, on loopback: UDP discovery, the profile's download and its import. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    @Test
    public void discoveredProfileIsDownloadedAndImportedWithItsPin() throws Exception {
        RIOSLiteApp app = (RIOSLiteApp) RuntimeEnvironment.getApplication();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // the site server's two provisioning answers on loopback; discovery goes to the Wi-Fi subnet's .255
        byte[] profile = ProfilesTest.userProfile(0, null,
                ProfilesTest.siteList(ProfilesTest.site(9, "Provisioned")).toByteArray(), new byte[] {1}).toByteArray();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/5551234/prov.rsp", exchange -> {
            byte[] body = Base64.encode(profile, Base64.DEFAULT);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        DatagramSocket udp = new DatagramSocket(5955, InetAddress.getByName("127.0.0.255"));
        String[] request = new String[1];
        Thread responder = new Thread(() -> {
            try {
                DatagramPacket in = new DatagramPacket(new byte[1500], 1500);
                udp.receive(in);
                request[0] = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII);
                byte[] url = String.format("http://127.0.0.1:%d/5551234/prov.rsp", http.getAddress().getPort()).getBytes();
                udp.send(new DatagramPacket(url, url.length, in.getAddress(), 5956));
            } catch (Exception ignored) {
            }
        });
        responder.start();
        try {
            Robolectric.buildService(RIOSLiteService.class).create();   // the launcher starts it
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Menu menu = new MenuBuilder(main);
            main.getMenuInflater().inflate(R.menu.menu_sitelist_screen, menu);
            main.onOptionsItemSelected(menu.findItem(R.id.mnui_discover_rsp));
            for (int i = 0; i < 200 && main.getSupportFragmentManager().findFragmentByTag("NameDialog") == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("RSP|5551234|127.0.0.1", request[0]);
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NameDialog"));   // asks for the profile's PIN

            AppSettings.logTag = null;
            main.onSingleTextSaved(21, 0, "pin-12345");
            ShadowLooper.idleMainLooper();
            assertEquals("Provisioned", app.getNotifier().findSiteById(9).siteName);
            assertEquals("pin-12345", AppSettings.logTag);
        } finally {
            http.stop(0);
            udp.close();
        }
    }
}

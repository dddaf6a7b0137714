package com.cyrevia.rioslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.settings.AppSettings;
import app.settings.CryptoUtils;
import app.settings.FileUtils;
import app.settings.SiteConfig;

import com.cyrevia.rios.config.RiosConfig;
import com.google.protobuf.ByteString;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

/** The site-list profiles in the encrypted database, as the lock screen and the main menu use them. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private static final String PIN = "pin-12345";
    private RIOSLiteApp app;
    private SiteListManager profiles;

    @Before
    public void setUp() {
        AppSettings.logTag = null;
        app = (RIOSLiteApp) RuntimeEnvironment.getApplication();
        profiles = app.getSiteListManager();
    }

    @Test
    public void profileOpensOnlyWithItsPassword() {
        assertEquals(0, profiles.openProfile("secret1"));   // a new install takes the first password
        profiles.upsertSite(site(7, "North"));
        assertTrue(profiles.saveSiteList());
        profiles.clearSiteList();

        assertEquals("Invalid File Format", SiteListManager.getErrorMessage(profiles.openProfile("wrong12")));
        assertTrue(profiles.getSiteList().isEmpty());
        assertNull(AppSettings.logTag);

        assertEquals(0, profiles.openProfile("secret1"));
        assertEquals("North", profiles.findSiteById(7).siteName);
    }

    @Test
    public void importedProfileIsExportedSavedAsOpenedAndDeleted() {
        RiosConfig.RIOSUserProfile profile = userProfile(0, null, siteList(site(3, "East"), site(4, "West")).toByteArray(), new byte[] {1});
        assertEquals(0, profiles.importProfile(app, profile, PIN));
        assertEquals(PIN, profiles.findSiteById(4).riosPin);

        assertTrue(profiles.saveProfile("backup"));                 // export under a new name
        profiles.removeSiteById(4);
        assertTrue(profiles.saveProfile("backup"));                 // save as the existing one
        assertEquals(new TreeSet<>(Arrays.asList("backup", "default.rdb")), new TreeSet<>(Arrays.asList(profiles.listProfiles(app))));

        profiles.setCurrentProfile("backup");
        profiles.clearSiteList();
        assertEquals(0, profiles.openProfile(PIN));
        assertEquals(1, profiles.getSiteList().size());

        profiles.deleteStoredProfile("backup");
        assertEquals(Arrays.asList("default.rdb"), Arrays.asList(profiles.listProfiles(app)));
    }

    @Test
    public void legacyRspImportsEncryptedListAndOldSiteListMigrates() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair keys = kpg.generateKeyPair();
        byte[] iv = new byte[16];
        iv[3] = 42;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        RiosConfig.RIOSUserProfile profile = userProfile(1, rsa.doFinal(iv),
                aes(iv, siteList(site(5, "South")).toByteArray()), pkcs12("field", keys));
        File rsp = new File(Environment.getExternalStorageDirectory(), "field.rsp");
        write(rsp, profile.toByteArray());
        assertArrayEquals(new String[] {"field.rsp"}, profiles.listLegacyRspFiles());

        RiosConfig.RIOSUserProfile read = RiosConfig.RIOSUserProfile.parseFrom(FileUtils.readFileBytes(rsp));
        assertEquals("Load Error (2)", SiteListManager.getErrorMessage(profiles.importProfile(app, read, "wrong-pin")));
        assertEquals(0, profiles.importProfile(app, read, PIN));
        assertEquals("South", profiles.findSiteById(5).siteName);

        // a site list file of the old format, under the same pin and iv, moves into the database at the next unlock
        File old = FileUtils.getProfileFile("default.rsp");
        write(old, aes(iv, siteList(site(6, "Old")).toByteArray()));
        profiles.clearSiteList();
        assertEquals(0, profiles.openProfile(PIN));
        assertEquals("Old", profiles.findSiteById(6).siteName);
        assertFalse(old.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "default.rsp").exists());
    }

    static SiteConfig site(int id, String name) {
        SiteConfig s = new SiteConfig();
        s.siteId = id;
        s.siteName = name;
        s.siteIp = "127.0.0.1";
        s.active = true;
        return s;
    }

    static RiosConfig.RIOSSiteList siteList(SiteConfig... sites) {
        RiosConfig.RIOSSiteList.Builder b = RiosConfig.RIOSSiteList.newBuilder()
                .setSiteListVersion(1).setProfileName("field").setLogonSiteID(sites[0].siteId)
                .setNumSites(sites.length).setSLChecksum("");
        for (SiteConfig s : sites) {
            b.addSiteList(s.toRiosLiteSite());
        }
        return b.build();
    }

    static RiosConfig.RIOSUserProfile userProfile(int encoding, byte[] encodedIv, byte[] siteList, byte[] clientPackage) {
        RiosConfig.RIOSUserProfile.Builder b = RiosConfig.RIOSUserProfile.newBuilder()
                .setProfileName("field").setEncodingType(encoding)
                .setSitelistBuffer(ByteString.copyFrom(siteList))
                .setClientCertName("field.p12").setClientCertData(ByteString.copyFrom(clientPackage));
        if (encodedIv != null) {
            b.setEncodedIv(ByteString.copyFrom(encodedIv));
        }
        return b.build();
    }

    private static byte[] aes(byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, CryptoUtils.createAesKey(PIN, true), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] pkcs12(String alias, KeyPair keys) throws Exception {
        X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
        X500Principal dn = new X500Principal("CN=" + alias);
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(dn);
        gen.setSubjectDN(dn);
        gen.setNotBefore(new Date());
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        KeyStore ks = KeyStore.getInstance("pkcs12");
        ks.load(null, null);
        ks.setKeyEntry(alias, keys.getPrivate(), PIN.toCharArray(), new Certificate[] {gen.generate(keys.getPrivate())});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, PIN.toCharArray());
        return out.toByteArray();
    }

    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }
}

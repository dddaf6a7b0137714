package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.security.KeyChain;

import app.log.AppLog;

/**
 * Hands a profile's certificates to the system's key chain: the install screen is started with
 * the data and the name the user sees, for a result the activity gets as request 70 (CA
 * certificate installed) or 71 (client key installed).
 */
public class KeyChainInstaller {

    /** A CA certificate (PEM or DER). */
    public void installCert(Activity activity, String name, byte[] certData) {
        Intent intent = KeyChain.createInstallIntent();
        intent.putExtra(KeyChain.EXTRA_CERTIFICATE, certData);
        intent.putExtra(KeyChain.EXTRA_NAME, name);
        startInstall(activity, intent, 70);
    }

    /** A client package (PKCS#12) with its private key; the system asks for its password. */
    public void installPkcs12(Activity activity, String name, byte[] pkcs12Data) {
        Intent intent = KeyChain.createInstallIntent();
        intent.putExtra(KeyChain.EXTRA_PKCS12, pkcs12Data);
        intent.putExtra(KeyChain.EXTRA_NAME, name);
        startInstall(activity, intent, 71);
    }

    private void startInstall(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppLog.error("KEYSTORE", "KeyChain install failed: " + e);
        }
    }
}

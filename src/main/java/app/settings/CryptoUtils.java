package app.settings;

import app.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The profile keys: the AES key made from a profile pin, AES and RSA decryption of a provisioned
 * site list and its iv, and a small key store of password-protected entries under
 * RIOSLite/keys. Every failure is logged and gives null (or false).
 */
public class CryptoUtils {

    private static final String TAG = "CryptoUtils";

    /**
     * The key is the SHA-256 digest of the password's UTF-8 bytes: all 32 bytes (AES-256) when
     * fullLength, else the first 16 (AES-128). A null or empty password gives null.
     */
    public static SecretKeySpec createAesKey(String password, boolean fullLength) {
        if (password == null || password.length() == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(fullLength ? digest : Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            AppLog.error(TAG, e.toString());
            return null;
        }
    }

    /**
     * AES/CBC with PKCS#5 padding and the given iv when cbc, else AES/ECB. A wrong key or iv
     * shows as a padding error and gives null.
     */
    public static byte[] decryptAes(byte[] data, SecretKeySpec key, boolean cbc, byte[] iv) {
        try {
            Cipher cipher;
            if (cbc) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            AppLog.error(TAG, "decryptAes: " + e);
            return null;
        }
    }

    /** RSA with PKCS#1 v1.5 padding. */
    public static byte[] decryptRsa(byte[] data, RSAPrivateKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            AppLog.error(TAG, "decryptRsa: " + e);
            return null;
        }
    }

    private static File getKeyFile(String name) {
        File dir = new File(FileUtils.getAppFilesDir(), "RIOSLite/keys");
        dir.mkdirs();
        return new File(dir, new File(name).getName());
    }

    // AES-256 key from the password and salt (PBKDF2, HMAC-SHA1)
    private static SecretKeySpec storeKey(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 4000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Writes the entry as salt (16 bytes), iv (16 bytes) and the data encrypted with AES/CBC
     * under a key made from the password.
     */
    public static boolean saveKeyToStore(String name, byte[] data, String password) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, storeKey(password, salt), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            File keyFile = getKeyFile(name);
            try (FileOutputStream out = new FileOutputStream(keyFile)) {
                out.write(salt);
                out.write(iv);
                out.write(encrypted);
            } catch (Exception e) {
                keyFile.delete();
                throw e;
            }
            return true;
        } catch (Exception e) {
            AppLog.error(TAG, "saveKeyToStore: " + e);
            return false;
        }
    }

    /** The entry's data, or null when it is missing or the password does not open it. */
    public static byte[] loadKeyFromStore(String name, String password) {
        try {
            File f = getKeyFile(name);
            if (!f.exists()) {
                return null;
            }
            byte[] bytes = FileUtils.readFileBytes(f);
            if (bytes == null || bytes.length <= 32) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, storeKey(password, Arrays.copyOfRange(bytes, 0, 16)),
                    new IvParameterSpec(Arrays.copyOfRange(bytes, 16, 32)));
            return cipher.doFinal(bytes, 32, bytes.length - 32);
        } catch (Exception e) {
            AppLog.error(TAG, "loadKeyFromStore: " + e);
            return null;
        }
    }
}

/*
 * Names where app data lives: fixed external-storage folders, a path map, installed profiles and a
 * database file name. The constructor keeps the context and builds paths for profile, key and cert
 * folders under private storage, creating nothing on disk.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageLayout {

    private final Context context;

    /**
     * Both paths are set once at class load, and the profiles folder sits inside this root.
     */
    static final File extRootDir = new File(Environment.getExternalStorageDirectory(),"RIOSLite");
    static final File extProfilesDir = new File(Environment.getExternalStorageDirectory(),"RIOSLite/profiles");

    HashMap<String, File> paths = new HashMap<>();

    ArrayList<ProfileLoader> installedProfiles = new ArrayList<>();
    String dbFileName = "default.rdb";

    public StorageLayout(Context context, SecureDatabase database) {
        this.context = context;
        File storageRoot = new File(this.context.getFilesDir(), "RIOSLite/profiles");
        File keysDir    = new File(this.context.getFilesDir(),"RIOSLite/keys");
        File certsDir   = new File(this.context.getFilesDir(),"RIOSLite/certs");
    }
}

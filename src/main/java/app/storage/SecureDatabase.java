/*
 * Keeps an Android context and, when constructed, loads the SQLCipher native libraries that
 * encrypted database calls need.
 */
package app.storage;

import android.content.Context;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class SecureDatabase {

    private final Context context;

    private final String tag = "RSP";

    public SecureDatabase(Context ctx) {
        new HashMap<>();
        new HashMap<>();
        this.context = ctx;
        SQLiteDatabase.loadLibs(context);
    }
}

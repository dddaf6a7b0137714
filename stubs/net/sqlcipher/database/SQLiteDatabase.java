/*
 * Stand-in for SQLCipher (net.sqlcipher), which no registry serves in a form that loads here (its native code is
 * Android-only): only the members the app calls, handing on to android.database.sqlite.SQLiteDatabase. The file is
 * NOT encrypted. The password is still checked as SQLCipher checks it: the first open of a new file sets it, and an
 * open with another password fails with "file is not a database". For that it keeps a salted PBKDF2 hash of the
 * password in a table of its own (stand_in_key) inside the database.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the stand-in has none. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        if (password == null) {
            throw new IllegalArgumentException("password is null");
        }
        android.database.sqlite.SQLiteDatabase db =
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory);
        try {
            checkPassword(db, password);
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        return new SQLiteDatabase(db);
    }

    private static void checkPassword(android.database.sqlite.SQLiteDatabase db, String password) {
        db.execSQL("CREATE TABLE IF NOT EXISTS stand_in_key(salt BLOB, hash BLOB)");
        Cursor c = db.rawQuery("SELECT salt, hash FROM stand_in_key", null);
        try {
            if (c.moveToFirst()) {
                if (!MessageDigest.isEqual(c.getBlob(1), hash(password, c.getBlob(0)))) {
                    throw new SQLiteException("file is not a database");
                }
                return;
            }
        } finally {
            c.close();
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        db.execSQL("INSERT INTO stand_in_key(salt, hash) VALUES(?,?)", new Object[] {salt, hash(password, salt)});
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 4000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }
}

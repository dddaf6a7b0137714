/*
 * Stand-in for SQLCipher (net.sqlcipher), which no registry serves in a form that loads here: only the members the app
 * calls, handing on to android.database.sqlite. This is the library's SQL error type.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error) {
        super(error);
    }
}

/*
 * Stand-in for SQLCipher (net.sqlcipher), which no registry serves in a form that loads here: only the members the app
 * calls, handing on to android.database.sqlite. Thrown for a statement or cursor left open.
 */
package net.sqlcipher.database;

public class DatabaseObjectNotClosedException extends RuntimeException {
    public DatabaseObjectNotClosedException(String message) {
        super(message);
    }
}

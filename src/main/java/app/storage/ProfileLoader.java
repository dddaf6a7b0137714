package app.storage;

/**
 * One site-list profile installed on this device; StorageLayout keeps the installed ones.
 */
public class ProfileLoader {
}

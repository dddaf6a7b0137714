/*
 * Carries a length, a sequence number and a last-part flag, and reports a fixed 20-byte header
 * size.
 */
package app.settings;

public class HeaderInfo {
    public int length;
    public int sequence;

    public boolean isLast;

    public HeaderInfo() {

    }

    public static int getHeaderSize() {
        return 20;
    }
}

/*
 * Holds a single public byte array with no behavior of its own.
 */
package app.settings;

public class RawPayload {
    public byte[] data;

    public RawPayload() {

    }

}

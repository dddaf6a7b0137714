/*
 * Builds a 12-byte little-endian request header of length, type and sequence, which default to 12,
 * 0x27 and 0.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

public class RequestHeader {
    public int length;

    public int type;
    public int sequence;

    private static byte[] _cached;

    public RequestHeader() {
        length = 12;
        type = 0x27;
        sequence = 0;
    }
    public byte[] toBytes() {
        byte[] bytes = new byte[12];

        EndianUtils.writeSwappedInteger(bytes, 0, length);
        EndianUtils.writeSwappedInteger(bytes, 4, type);
        EndianUtils.writeSwappedInteger(bytes, 8, sequence);

        return bytes;
    }
}

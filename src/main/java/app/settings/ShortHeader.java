package app.settings;

import org.apache.commons.io.EndianUtils;

/**
 * The 12-byte header of a data block (type 64): total length, type and sequence; the payload is
 * sent after it.
 */
public class ShortHeader {
    public int code;
    public int id;
    public int sequence;
    public byte[] payload = new byte[0];

    public byte[] toBytes() {
        byte[] b = new byte[12];
        EndianUtils.writeSwappedInteger(b, 0, code);
        EndianUtils.writeSwappedInteger(b, 4, id);
        EndianUtils.writeSwappedInteger(b, 8, sequence);
        return b;
    }
}

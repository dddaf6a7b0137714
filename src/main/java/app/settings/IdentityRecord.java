/*
 * Writes sessionId, type, flags and status as four little-endian ints at offsets 0, 4, 8 and 12 of
 * a 16-byte record.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

public class IdentityRecord {
    public int sessionId;

    public int type;

    public int flags;

    public int status;

    public byte[] toBytes() {
        byte[] data = new byte[16];

        EndianUtils.writeSwappedInteger(data, 0, sessionId);
        EndianUtils.writeSwappedInteger(data, 4, type);
        EndianUtils.writeSwappedInteger(data, 8, flags);
        EndianUtils.writeSwappedInteger(data, 12, status);
        return data;
    }
}

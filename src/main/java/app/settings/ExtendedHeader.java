/*
 * Packs five int fields, in declaration order, into a 20-byte little-endian record, with sessionId
 * at offset 0 and extra at offset 16; nothing here reads it back.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

public class ExtendedHeader {
    public int sessionId;

    public int type;

    public int flags;

    public int status;

    public int extra;

    public byte[] toBytes() {
        byte[] result = new byte[20];

        EndianUtils.writeSwappedInteger(result, 0, sessionId);
        EndianUtils.writeSwappedInteger(result, 4, type);
        EndianUtils.writeSwappedInteger(result, 8, flags);
        EndianUtils.writeSwappedInteger(result, 12, status);
        EndianUtils.writeSwappedInteger(result, 16, extra);
        return result;
    }
}

/*
 * Serializes a data message header into a 20-byte little-endian block: total length, type 0x3d,
 * session id, count, flags and status. It is followed by count 4-byte values, and payload and kind
 * are not written.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

public class DataPacket {
    public int sequence;

    public int sessionId;

    public short count;

    public short flags;

    public int status;

    public int[] values;

    public byte[] payload;

    public int totalLength;

    public CameraPacket.FrameData kind;

    public byte[] toBytes() {
        // The buffer is sized from count alone, so three values give 32 bytes; totalLength is
        // written as the caller set it, not computed here.
        byte[] result = new byte[4 * count + 20];
        EndianUtils.writeSwappedInteger(result, 0, totalLength);
        EndianUtils.writeSwappedInteger(result, 4, 0x3d);
        EndianUtils.writeSwappedInteger(result, 8, sessionId);
        EndianUtils.writeSwappedShort(result, 12, count);
        EndianUtils.writeSwappedShort(result, 14, flags);
        EndianUtils.writeSwappedInteger(result, 16, status);

        for(int i = 0; i < count; i++) {
            EndianUtils.writeSwappedInteger(result, 20 + i * 4, values[i]);
        }
        return result;

    }
}

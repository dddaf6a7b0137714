/*
 * Serializes a text channel message: a 16-byte little-endian header with total length, type 25,
 * session id, value count and text length, followed by count 4-byte values and then the text
 * bytes.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

public class ChannelPacket {
    public int[] values;
    public short count;
    public short textLength;

    public String text;

    public int totalLength;

    public ChatSession source;
    public int sessionId;

    public byte[] toBytes() {
        // Two values and a 5-byte text give 8 + 16 + 5 = 29. values must hold at least count
        // entries, and the text's default-charset encoding must have at least textLength bytes.
        totalLength = 4 * count + 16 + textLength;
        byte[] buffer = new byte[totalLength];
        EndianUtils.writeSwappedInteger(buffer, 0, totalLength);
        EndianUtils.writeSwappedInteger(buffer, 4, 25);
        EndianUtils.writeSwappedInteger(buffer, 8, sessionId);
        EndianUtils.writeSwappedShort(buffer, 12, count);
        EndianUtils.writeSwappedShort(buffer, 14, textLength);
        for(int i = 0; i < count; i++) {
            EndianUtils.writeSwappedInteger(buffer, 16 + i * 4, values[i]);
        }
        System.arraycopy(text.getBytes(), 0, buffer, 16 + count * 4, textLength);
        return buffer;
    }

}

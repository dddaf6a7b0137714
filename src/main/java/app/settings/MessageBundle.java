/*
 * Packs one or more frames into a single message: an 8-byte little-endian header of total length
 * and type (5 by default), then for each frame its reserved word, its encoded length and its
 * encoded bytes. Each value constructor creates a bundle holding one frame with a string or int
 * payload. The no-argument constructor leaves the list empty.
 */
package app.settings;

import java.util.ArrayList;

import org.apache.commons.io.EndianUtils;

public class MessageBundle {
    public int totalLength;
    public int type = 5;
    ArrayList<Frame> entries = new ArrayList<>(1);

    public MessageBundle() {
    }

    public byte[] toBytes() {
        int sum = 0;
        byte[] buffer;

        for(Frame entry:entries) {
            sum += entry.getEncodedLength();
        }
        // Sizing uses getEncodedLength while the copy uses getEncoded().length, so the two must
        // agree. One 10-byte frame gives 8 + 8 + 10 = 26, and an empty bundle gives 8.
        totalLength = sum + 8 + 4 * 2 * entries.size();

        buffer = new byte[totalLength];
        EndianUtils.writeSwappedInteger(buffer, 0, totalLength);
        EndianUtils.writeSwappedInteger(buffer, 4, type);

        int index = 8;

        for(Frame entry:entries) {
            int length = entry.getEncoded().length;

            byte[] encoded = entry.getEncoded();
            EndianUtils.writeSwappedInteger(buffer, index, entry.reserved);
            EndianUtils.writeSwappedInteger(buffer, index + 4, length);
            index += 8;
            System.arraycopy(encoded, 0, buffer, index, length);
            index += length;
        }
        return buffer;
    }

    /**
     * address goes into the frame's reserved word, which toBytes writes ahead of the frame's
     * length.
     */
    public MessageBundle(int address, int extended, String data, short code) {
        Frame entry = new Frame();
        entry.reserved = address;
        entry.frameId = extended;
        entry.frameFlags = code;
        entry.setPayloadString(data);
        entries.add(entry);
    }

    public MessageBundle(int address, int extended, int data, short code) {
        Frame entry = new Frame();
        entry.reserved = address;
        entry.frameId = extended;
        entry.frameFlags = code;
        entry.setPayloadInt(data);
        entries.add(entry);
    }
}

/*
 * Encodes and decodes a fixed 20-byte control header made of five little-endian ints: length,
 * type, version, flags and status, at offsets 0, 4, 8, 12 and 16. The three-argument constructor
 * fills an outgoing header with length 20 and type 65, mapping the priority, voice and
 * simultaneous-transmit values onto version, flags and status. parse and toBytes use the same
 * layout, so a parsed header re-encodes to the same 20 bytes.
 */
package app.settings;

import java.util.ArrayList;

import org.apache.commons.io.EndianUtils;

public class ControlHeader {

    public int length;
    public int type;
    public int version;
    public int flags;
    public int status;

    /**
     * Not part of the 20-byte encoding; neither parse nor toBytes touches it.
     */
    public ArrayList<NetAddress> addresses = new ArrayList<>();

    public ControlHeader(int priority, int transmitVoice, int transmitSimultaneous) {
        length = 20;
        type = 65;
        version = priority;
        flags = transmitVoice;
        status = transmitSimultaneous;
    }

    public ControlHeader(byte[] bytes) {
        parse(bytes);
    }


    /**
     * Needs at least 20 bytes; any bytes past offset 20 are ignored.
     */
    public void parse(byte[] bytes) {
        length = EndianUtils.readSwappedInteger(bytes, 0);
        type = EndianUtils.readSwappedInteger(bytes, 4);
        version = EndianUtils.readSwappedInteger(bytes, 8);
        flags = EndianUtils.readSwappedInteger(bytes, 12);
        status = EndianUtils.readSwappedInteger(bytes, 16);

    }

    public byte[] toBytes() {
        byte[] result = new byte[20];

        EndianUtils.writeSwappedInteger(result, 0, length);
        EndianUtils.writeSwappedInteger(result, 4, type);
        EndianUtils.writeSwappedInteger(result, 8, version);
        EndianUtils.writeSwappedInteger(result, 12, flags);
        EndianUtils.writeSwappedInteger(result, 16, status);

        return result;
    }
}

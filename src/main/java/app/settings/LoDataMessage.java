/*
 * Reads and writes a message with a 24-byte little-endian header (length, type, session id, flags,
 * LOID type, data length) and a body whose layout depends on the LOID type. Type 0x10 carries a
 * 128-byte label area, a value count and a list of ints. Type 0x20 carries a leading int from
 * extraValue followed by raw bytes. toBytes recomputes both lengths before writing, while parse
 * takes them from the input.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

import app.log.AppLog;

public class LoDataMessage {
    public int length;

    public int type;

    public int sessionId;

    public int flags;

    public int loidType;

    public int dataLength;

    public byte[] data;

    public int[] values;

    public int extraValue = 0;


    public LoDataMessage() {

    }


    /**
     * For 0x10 with three values, dataLength is 128 + 12 + 4 = 144 and length is 168. For 0x20
     * with ten bytes, dataLength is 14 and length is 38. Other LOID types keep whatever lengths
     * are already set.
     */
    private void computeLength() {
        if (this.loidType == 0x10) {
            this.dataLength = 0x80 + values.length * 4 + 4;
            length = dataLength + 24;
        }
        else
        if (this.loidType == 0x20) {
            this.dataLength = data.length + 4;
            length = dataLength + 24;
        }

    }

    public void parse(byte[] bytes) {
        length = EndianUtils.readSwappedInteger(bytes, 0);
        type = EndianUtils.readSwappedInteger(bytes, 4);
        sessionId = EndianUtils.readSwappedInteger(bytes, 8);
        flags = EndianUtils.readSwappedInteger(bytes, 12);
        loidType = EndianUtils.readSwappedInteger(bytes, 16);
        dataLength = EndianUtils.readSwappedInteger(bytes, 20);
        switch (loidType) {
            case 0x20: {
                data = new byte[dataLength];
                System.arraycopy(bytes, 24, data, 0, dataLength);
                break;
            }
            case 0x10: {
                byte[] labelData = new byte[128];
                System.arraycopy(bytes, 24, labelData, 0, labelData.length);
                String label = new String(labelData);
                // The count word at offset 152 is skipped, and the entry count is derived from
                // dataLength instead, so a dataLength of 144 yields three values read from offset
                // 156.
                int entryCount = (dataLength - 128 - 4) / 4;
                values = new int[entryCount];
                for(int i = 0; i < entryCount; i++) {
                    values[i] =  EndianUtils.readSwappedInteger(bytes, 24 + 128 + 4 + i * 4);
                }
                break;
            }
            default: {
                // For other LOID types only the header fields are read, and data and values are
                // left as they were.
                AppLog.warn("BSCIC","Unhandled LOID while parsing BSCI_LOData message ");
                break;
            }
        }
    }

    public byte[] toBytes() {
        computeLength();

        byte[] data = new byte[length];

        EndianUtils.writeSwappedInteger(data, 0, length);
        EndianUtils.writeSwappedInteger(data, 4, type);
        EndianUtils.writeSwappedInteger(data, 8, sessionId);
        EndianUtils.writeSwappedInteger(data, 12, flags);
        EndianUtils.writeSwappedInteger(data, 16, loidType);
        EndianUtils.writeSwappedInteger(data, 20, dataLength);
        // The label bytes come from this.data, which must be non-null and no longer than 128
        // bytes, since the count written at offset 152 follows the label area.
        if (loidType == 0x10) {
            System.arraycopy(this.data, 0, data, 24, this.data.length);
            EndianUtils.writeSwappedInteger(data, 24 + 128, values.length);
            for(int i = 0; i < values.length; i++) {
                EndianUtils.writeSwappedInteger(data, 24 + 128 + 4 + i * 4, values[i]);
            }
        } else
        if (loidType == 0x20) {
            // This word is the extra 4 bytes counted in dataLength, and the raw bytes start right
            // after it at offset 28.
            EndianUtils.writeSwappedInteger(data, 24, extraValue);
            System.arraycopy(this.data, 0, data, 24 + 4, this.data.length);
        }
        return data;
    }
}

/*
 * Decodes a log message: a 21-byte little-endian header with a timestamp, a one-byte kind and two
 * lengths, followed by a list of 4-byte entries and a payload. Each list entry is logged as a date
 * counted from 1950.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

import app.log.AppLog;
import app.stp.pdu.IeCodec;

public class LogEntry {

    public int timestamp;

    public byte kind;

    public int listLength;

    public int payloadLength;

    public int[] entries;

    public byte[] payload;

    public void parse(byte[] bytes) {
        int length = EndianUtils.readSwappedInteger(bytes, 0);
        int type = EndianUtils.readSwappedInteger(bytes, 4);
        timestamp = EndianUtils.readSwappedInteger(bytes, 8);

        kind = bytes[12];
        listLength = EndianUtils.readSwappedInteger(bytes, 13);
        payloadLength = EndianUtils.readSwappedInteger(bytes, 17);
        // The check uses long arithmetic so that large lengths cannot wrap. listLength 8 and
        // payloadLength 5 need at least 21 + 8 + 5 = 34 bytes, otherwise IllegalArgumentException
        // is thrown.
        if (listLength < 0 || payloadLength < 0
                || 21L + (listLength / 4) * 4L + payloadLength > bytes.length) {
            throw new IllegalArgumentException("Log entry lengths exceed message size");
        }
        payload = new byte[payloadLength];

        // A listLength that is not a multiple of 4 is rounded down, so 10 gives two entries and
        // the payload starts at offset 29.
        int entryCount = (listLength/4);
        entries = new int[entryCount];
        for(int i = 0; i < entryCount; i++) {

            this.entries[i] = EndianUtils.readSwappedInteger(bytes, 21 + i * 4);
            String entry = IeCodec.formatDate(IeCodec.dateFrom1950(this.entries[i]));
            AppLog.info("TXLog", entry);

        }
        int pos = 21 + entryCount * 4;

        System.arraycopy(bytes, pos, payload, 0, payloadLength);

    }
    public LogEntry() {

    }
}

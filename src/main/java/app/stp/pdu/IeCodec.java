/*
 * Static helpers that write and read tagged values, plus time conversions counted in seconds from
 * the start of 1950 in UTC. Each tag is four bytes, a 24-bit length sent most significant byte
 * first followed by a one-byte id, so reading it back as a big-endian int puts the id in the low
 * byte and the length in the upper three. Writers emit a tag and then the value; readers check
 * that the tag's id matches the expected one, throwing IeException otherwise, and then read the
 * value. The peek methods let callers choose a decoder from the next id without consuming it.
 */
package app.stp.pdu;

import android.annotation.SuppressLint;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static Class that encapsulates some utility functions that encode/decode binary streams
 *
 * [3 bytes length][1 byte Id][value]
 */
public class IeCodec {
    /**
     * Shared UTC zone used as the reference for the 1950-based second counts.
     */
    static TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /*
     * Write the header and the binary contents of the protocol STP buffer class object
     * to an output binary stream.
     */
    public static void writeInt(DataOutputStream dataOut, int id, int data) throws IOException {
        // The tag length is always 4 here, and DataOutputStream writes the value big-endian.
        writeTag(dataOut, id, 4);
        dataOut.writeInt(data);
    }
    public static void writeLong(DataOutputStream dataOut, int id, long data) throws IOException {
        writeTag(dataOut, id, 8);
        dataOut.writeLong(data);
    }
    public static void writeString(DataOutputStream dataOut, int id, String data) throws IOException {
        // Bytes come from the platform default charset, so the tag length is a byte count, which
        // can exceed the character count for non-ASCII text.
        byte[] bytes = data.getBytes();
        writeTag(dataOut, id, bytes.length);
        dataOut.write(bytes);
    }

    public static String formatDate(Calendar calendar){
        // Prints month/day/year hour:minute with zero padding; Calendar months are zero-based,
        // hence the +1, so month index 2 prints as "03".
        return String.format("%02d/%02d/%04d %02d:%02d",
                (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static Calendar toUtcCalendar(Calendar localCalendar){
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Only the instant is copied, so the same moment is re-expressed in UTC fields.
        utcCal.setTimeInMillis(localCalendar.getTimeInMillis());
        return  utcCal;
    }

    public static Calendar toLocalCalendar(Calendar utcCalendar){
        long epochMilliseconds = utcCalendar.getTimeInMillis();
        Calendar localCal = Calendar.getInstance(TimeZone.getDefault());
        localCal.setTimeInMillis(utcCalendar.getTimeInMillis());
        return localCal;
    }

    /*
     * Utility date conversion functions
     */
    public static Calendar dateFrom1950(int secsSince1950){
        Calendar cal1950 = Calendar.getInstance(utcZone);
        // set() keeps the current time's milliseconds, so they are cleared next to make the epoch
        // exact.
        cal1950.set(1950, 0,1, 0,0,0);
        cal1950.set(Calendar.MILLISECOND, 0);
        Calendar rDate = Calendar.getInstance(utcZone);
        // Widening to long before multiplying keeps large second counts from overflowing int;
        // 86400 lands one day after the epoch.
        rDate.setTimeInMillis(cal1950.getTimeInMillis() + ((long) secsSince1950)*1000);
        return rDate;
    }

    public static Calendar dateFrom1970(int secsSince1970){
        Calendar startCalendar = Calendar.getInstance(utcZone);
        startCalendar.set(1970, 0,1, 0,0,0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        Calendar rDate = Calendar.getInstance(utcZone);
        rDate.setTimeInMillis(startCalendar.getTimeInMillis()+(((long) secsSince1970)*1000));
        // Changing the zone keeps the instant and only changes how the fields read back.
        rDate.setTimeZone(TimeZone.getDefault());
        return rDate;
    }

    // seconds since 1950 of the given hour and minute on January 1st, 2012
    public static int secondsSince2012(int hour, int minute) {
        return secondsSince1950Date(2012, 0,1, hour, minute);
    }

    public static int secondsSince1950Date(int year, int month, int day, int hour, int minute)
    {
        Calendar cal = Calendar.getInstance(utcZone);
        // month is zero-based as in Calendar, and all fields are taken as UTC.
        cal.set(year, month, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Calendar cal1950 = Calendar.getInstance(utcZone);
        cal1950.set(1950, 0,1, 0,0,0);
        cal1950.set(Calendar.MILLISECOND, 0);
        long timeDiff = cal.getTimeInMillis() - cal1950.getTimeInMillis();
        // The millisecond difference is divided down to whole seconds; one minute past the epoch
        // yields 60.
        return (int) (timeDiff/1000);
    }

    public static int secondsSince1950Millis(long timeInMillis)
    {
        Calendar cal1950 = Calendar.getInstance(utcZone);
        cal1950.set(1950, 0,1, 0,0,0);
        cal1950.set(Calendar.MILLISECOND, 0);

        // The zone of this calendar does not matter, since only its instant is compared.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeInMillis);
        long timeDiff = now.getTimeInMillis() - cal1950.getTimeInMillis();
        return (int) (timeDiff/1000);
    }

    public static int currentSecondsSince1950(){
        Calendar now = Calendar.getInstance(utcZone);
        Calendar cal1950 = Calendar.getInstance(utcZone);
        cal1950.set(1950, 0,1, 0,0,0);
        cal1950.set(Calendar.MILLISECOND, 0);
        long timeDiff = now.getTimeInMillis() - cal1950.getTimeInMillis();
        return (int) (timeDiff / 1000);
    }

    /*
     * Utility functions for looking at the identifiers and lengths without side effect
     */
    public static int peekId(DataInputStream dataIn)
    {
        int rVal = peekHeader(dataIn);
        // Keeps the low byte, which is the id; when peeking failed, -1 comes out as 255.
        return (rVal & 0xFF);
    }

    public static int peekHeader(DataInputStream dataIn){
        int rawValue = -1;
        try {
            // Marks four bytes so reset can rewind past the header just read; this relies on the
            // underlying stream supporting mark.
            dataIn.mark(4);
            rawValue = readRawInt(dataIn);
            dataIn.reset();
        } catch (IOException ex)    {
            // A failed reset is logged rather than thrown.
            AppLog.error("STRAN", String.format("peekHeader() %s ", ex.toString()));
        }
        return rawValue;
    }

    public static int peekLength(DataInputStream dataIn){
        int rVal = peekHeader(dataIn);
        // Shifts out the id and masks off the top bit of the 24-bit length, the bit that
        // writeHeader sets.
        return (rVal >> 8) & 0x7FFFFF;
    }

    /*
     * Reads an individual IE from the stream.
     */
    @SuppressLint("DefaultLocale")
    public static byte[] readBytes(DataInputStream dataIn, int tc) throws IeException, IOException {
        byte[] rBytes;
        int length = readHeader(dataIn, tc);
        // A zero length yields an empty array without reading; otherwise IOUtils.read keeps
        // reading until the length is filled or the stream ends, and a short count throws
        // IeException.
        if (length > 0) {
            rBytes = new byte[length];
            int dataRead = IOUtils.read(dataIn, rBytes, 0, length);
            if (dataRead != length) {
                throw new IeException(tc, String.format("code: %d | expected %d but read %d from stream", tc, length, dataRead));
            }
            return rBytes;
        }
        rBytes = new byte[0];
        return rBytes;
    }


    @SuppressLint("DefaultLocale")
    public static int readByte(DataInputStream dataIn, int tc) throws IeException, IOException {
        int maskedTC = tc & 0xFF;
        // Reads the whole 4-byte tag but compares only its id byte; the length field is ignored
        // and one value byte follows, returned by read() as 0 to 255, or -1 at end of stream.
        int testVal = (dataIn.readInt() & 0xFF);
        if ((testVal & 0xFF) != maskedTC) {
            throw new IeException(tc, String.format("readIEByte expecting %d but read %d from stream", tc, testVal));
        }
        // finally, just read the byte (don't muck with the binary stream)
        return dataIn.read();
    }


    /*
     * Reads a GUID value from the binary stream
     */
    public static UUID readGuid(DataInputStream dataIn, int tc) throws IeException, IOException {
        int length = readHeader(dataIn, tc);
        // A GUID body must be exactly 16 bytes: two big-endian longs, most significant half first,
        // matching writeGuid.
        if (length != 16) {
            throw new IeException(tc, "readIEGUID: GUID Size mismatch ");
        }
        long msb = dataIn.readLong();
        long lsb = dataIn.readLong();
        return new UUID(msb, lsb);
    }

    /*
     * Reads an IE header (tag) from the stream
     */
    @SuppressLint("DefaultLocale")
    public static int readHeader(DataInputStream dataIn, int tc) throws IeException, IOException {
        int rawHeader = dataIn.readInt();
        int maskedTc = rawHeader & 0xFF; // grab the id portion out
        // Bits 8 to 30 give the length; the top bit that writeHeader sets is masked away, so
        // headers from writeHeader and writeTag decode alike.
        int length = ((rawHeader >> 8) & 0x7FFFFF);
        // Only low bytes are compared, so a tc above 255 matches by its low eight bits.
        if ((maskedTc & 0xFF) != (tc & 0xFF)) {
            throw new IeException(tc, String.format("readIEHeader found %d while expecting %d", maskedTc, tc));
        }
        return length;
    }

    @SuppressLint("DefaultLocale")
    public static int readInteger(DataInputStream dataIn, int tc) throws IeException, IOException {
        int testVal = dataIn.readInt();
        if ((testVal & 0xFF) != (tc & 0xFF)) {
            throw new IeException(tc, String.format("readIEInteger expecting %d but read %d from stream", tc, testVal));
        }
        // The value is read little-endian, pairing with writeSwappedInt.
        return EndianUtils.readSwappedInteger(dataIn);
    }

    @SuppressLint("DefaultLocale")
    public static int readIntBigEndian(DataInputStream dataIn, int tc) throws IeException, IOException {
        int testVal = dataIn.readInt();
        if ((testVal & 0xFF) != (tc & 0xFF)) {
            throw new IeException(tc, String.format("readIEIntegerBE expecting %d but read %d from stream", tc, testVal));
        }
        // The value follows big-endian, pairing with writeInt.
        return dataIn.readInt();
    }

    @SuppressLint("DefaultLocale")
    public static long readLongBigEndian(DataInputStream dataIn, int tc) throws IeException, IOException {
        int testVal = dataIn.readInt();
        if ((testVal & 0xFF) != (tc & 0xFF)) {
            throw new IeException(tc, String.format("readIELongBE expecting %d but read %d from stream", tc, testVal));
        }
        // Eight bytes big-endian, pairing with writeLong.
        return dataIn.readLong();
    }

    @SuppressLint("DefaultLocale")
    public static String readString(DataInputStream dataIn, int tc) throws IeException, IOException {
        String rStr;
        int length = readHeader(dataIn, tc);
            if (length > 0) {
                byte[] buffer = new byte[length];
                int dataRead = IOUtils.read(dataIn, buffer, 0, length);
                if (dataRead != length) {
                    throw new IeException(tc, String.format("code: %d | expected %d but read %d from stream", tc, length, dataRead));
                }
                // Decoded with the platform default charset, mirroring writeString.
                rStr = new String(buffer);
            } else {
                rStr = "";
            }
        return rStr;
    }

    public static int readRawInt(DataInputStream dataIn){
        int value = -1;
        try {
            // Any IOException, such as end of stream, is swallowed and -1 returned.
            value = dataIn.readInt();
        } catch (IOException ex) {
        }
        return value;
    }

    /*
     * Writes an IE to the binary stream
     */
    public static void writeByte(DataOutputStream dataOut, int id, int data) throws IOException {
        writeTag(dataOut, id, 1);
        // Only the low eight bits of data are written.
        dataOut.write(data);
    }

    /*
     * Writes an IE header (tag) to a binary stream
     */
    public static void writeHeader(DataOutputStream dataOut, int id, int length) throws IOException {
        // Sets the top bit of the 24-bit length, which readHeader and peekLength mask off; a
        // 21-byte body is written as 0x80 0x00 0x15 followed by the id.
        int lengthAndId = length | 0x800000;
        dataOut.write((byte) ((lengthAndId >> 16) & 0xFF));  //MSB
        dataOut.write((byte) ((lengthAndId >> 8) & 0xFF));
        dataOut.write((byte) (lengthAndId & 0xFF)); //LSB
        dataOut.write((byte) id);
    }

    /*
     * Writes an GUID type to the binary stream
     */
    public static void writeGuid(DataOutputStream dataOut, int id, UUID guid) throws IOException {
        writeTag(dataOut, id, 16);
        dataOut.writeLong(guid.getMostSignificantBits());
        dataOut.writeLong(guid.getLeastSignificantBits());
    }

    /*
     * Writes a binary tag to the binary stream
     */
    public static void writeTag(DataOutputStream dataOut, int id, int length) throws IOException {
        // Same layout as writeHeader but without the top length bit; the value writers use it.
        dataOut.write((byte) ((length >> 16) & 0xFF));
        dataOut.write((byte) ((length >> 8) & 0xFF));
        dataOut.write((byte) (length & 0xFF));
        dataOut.write((byte) id);
    }

    public static void writeSwappedInt (DataOutputStream dataOut, int id, int data) throws IOException {
        writeTag(dataOut, id, 4);
        // Little-endian value behind a normal tag; readInteger reads it back.
        EndianUtils.writeSwappedInteger(dataOut,data);
    }

}

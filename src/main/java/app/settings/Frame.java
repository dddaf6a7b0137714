/*
 * Reads and writes a binary frame: a 6-byte little-endian header holding a 32-bit id and 16-bit
 * flags, an optional text block, and a trailing payload. parse reads the header, takes the text
 * case from flag bit 0x0040, and hands the remaining bytes to parseBody. parseBody takes the text,
 * then extra bytes whose size depends on bits 16-23 of the id, and keeps whatever remains as the
 * payload. encode rebuilds that layout from the fields and sets the flags to match its two
 * arguments. The getPayloadAs methods read the stored payload according to the same id class.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

public class Frame {
    public int frameId;
    public short frameFlags;
    public int reserved;
    private String text = "";
    private short payloadLen;
    private byte[] payload;
    private byte[] optionalData;
    private int optionalLen;
    /**
     * Last buffer built by encode; stays null until encode has run.
     */
    byte[] encoded = null;
    /**
     * Returns null when fewer than 6 bytes are claimed or when a length inside the body runs past
     * the bytes left; size is the whole frame length, header included.
     */
    public static Frame parse(byte[] buf, int size, int offset)
    {
        int len = size;
        if ( len < 6 ) {
            return null;
        }
        Frame frame = new Frame();
        frame.frameId = EndianUtils.readSwappedInteger(buf,offset);
        offset += 4;
        frame.frameFlags = EndianUtils.readSwappedShort(buf,offset);
        offset += 2;
        // Bit 0x0040 says a length-prefixed text block follows the header.
        boolean hasText = ( frame.frameFlags & 0x0040 ) != 0;
        boolean isEmpty = ( frame.frameFlags & 0x0400 ) != 0;
        boolean success = frame.parseBody(buf,len,offset,hasText,isEmpty);
        if ( !success ) {
            return null;
        }
        return frame;
    }

    /**
     * Writes id and flags, then, unless isEmpty, a 2-byte text length, the text bytes and
     * optionalLen bytes of optionalData, then the payload when hasText is true and a payload
     * exists. Example: text "AB", optionalLen 8 and a 4-byte payload give 6 + (2 + 2 + 8) + 4 = 22
     * bytes.
     */
    public byte[] encode(boolean isEmpty, boolean hasText) {
        int textLen = ( isEmpty ?
                0 : text.getBytes().length + 2 + optionalLen);
        int plLen = ( hasText && payload != null ? payload.length : 0);
        byte[] buf = new byte[6 + textLen + plLen];
        // The payload follows the header and the optional text block.
        int payloadOffset = 6 + textLen;
        EndianUtils.writeSwappedInteger(buf,0,frameId);
        // The flags are rewritten to match the arguments: 0x0040 is set exactly when a text block
        // is written and 0x0400 exactly when hasText is false, so parse of the result finds the
        // text block again.
        if ( isEmpty )
            frameFlags &= 0xFFBF;
        else
            frameFlags |= 0x0040;
        if ( hasText )
            frameFlags &= 0xFBFF;
        else
            frameFlags |= 0x0400;
        EndianUtils.writeSwappedShort(buf,4,frameFlags);

        // From here textLen is the byte count of the text alone, used for the length prefix and
        // the copy.
        textLen = (short)text.getBytes().length;
        if ( !isEmpty ) {
            EndianUtils.writeSwappedShort(buf,6,(short)textLen);
            System.arraycopy(text.getBytes(),0,buf,8,textLen);
            if ( optionalData != null )
                System.arraycopy(optionalData,0,buf,8+textLen,optionalLen);
        }
        if ( hasText && payload != null )
            System.arraycopy(payload,0,buf,payloadOffset,plLen);
        encoded = buf;
        return encoded;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns false when any declared length runs past the bytes left, and fields set before that
     * point stay set. payloadLen starts as _length minus the 6 header bytes and drops by each
     * piece consumed, with offset advanced in step.
     */
    public boolean parseBody(byte[] buf, int _length, int offset, boolean hasText, boolean isEmpty)
    {
        int payloadLen = _length - 6;
        if ( hasText ) {
            if ( payloadLen < 2 )
                return false;
            // Signed 16-bit little-endian length; values above 32767 read as negative and are
            // rejected below.
            short textLen = EndianUtils.readSwappedShort(buf,offset);
            payloadLen -= 2;
            offset += 2;
            if ( textLen < 0 || payloadLen < textLen )
                return false;
            byte[] strbuf = new byte[textLen + 1];
            strbuf[textLen] = 0;
            setText(new String(buf,offset,textLen));
            payloadLen -= textLen;
            offset += textLen;
            // The class sits in bits 16-23 of the id: id 0x00070001 is class 7, which takes 16
            // fixed bytes. Classes not listed take no extra bytes.
            int class_id = (frameId >> 16) & 0xFF;
            switch (class_id) {
                case 2:
                    if ( payloadLen < 8)
                        return false;
                    optionalLen = 8;
                    optionalData = new byte[8];
                    System.arraycopy(buf,offset,optionalData,0,8);
                    payloadLen -= 8;
                    offset += 8;
                    break;
                case 7:
                    if ( payloadLen < 16)
                       return false;
                    optionalLen = 16;
                    optionalData = new byte[16];
                    System.arraycopy(buf,offset,optionalData,0,16);
                    payloadLen -= 16;
                    offset += 16;
                    break;
                case 6:
                    if ( payloadLen == 0 )
                        break;
                    // The first byte picks the form: 0xFF means 17 bytes, this byte included, are
                    // taken from the buffer; 0x00 builds the same 17-byte shape locally; any other
                    // value fails the parse.
                    byte peerType = buf[offset];
                    switch ( peerType ) {
                        case (byte)0xFF:
                            if ( payloadLen < 17)
                                return false;
                            optionalLen = 17;
                            optionalData = new byte[17];
                            System.arraycopy(buf,offset,optionalData,0,17);
                            payloadLen -= 17;
                            offset += 17;
                            break;
                        case (byte)0x00:
                            // Filled in locally; nothing is consumed from the buffer.
                            byte[] emptyPeer = new byte[16];
                            optionalLen = 17;
                            optionalData = new byte[17];
                            optionalData[0] = (byte)0xFF;
                            System.arraycopy(emptyPeer,0,optionalData,1,16);
                            break;
                        default:
                            return false;
                    }
                    break;
                case 4:
                    if ( payloadLen < 4)
                        return false;
                    // The count field is kept inside optionalData, so count + 4 bytes are taken
                    // from its start: a count of 10 consumes 14 bytes.
                    int memCount = EndianUtils.readSwappedShort(buf,offset);
                    if ( memCount < 0 || memCount + 4 > payloadLen) {
                        return false;
                    }
                    memCount += 4;
                    optionalData = new byte[memCount];
                    optionalLen = ( memCount );
                    System.arraycopy(buf,offset,optionalData,0,optionalLen);
                    offset += optionalLen;
                    payloadLen -= optionalLen;
                    break;
                case 3:
                    if ( payloadLen < 2)
                        return false;
                    // As in class 4 the length prefix is kept: a length of 5 consumes 7 bytes.
                    int strLen = EndianUtils.readSwappedShort(buf,offset);
                    if ( strLen < 0 || strLen + 2 > payloadLen)
                        return false;
                    strLen += 2;
                    optionalData = new byte[strLen];
                    optionalLen = ( strLen );
                    System.arraycopy(buf,offset,optionalData,0,optionalLen);
                    offset += optionalLen;
                    payloadLen -= optionalLen;
                    break;
            }
        }
        // Whatever is left after the text and extra bytes becomes the payload; nothing left gives
        // a null payload.
        if ( payloadLen != 0 ) {
            payload = new byte[payloadLen];
            System.arraycopy(buf,offset,payload,0,payloadLen);

        }
        else {
            payload = null;
        }
        this.payloadLen = (short)payloadLen;
        return true;
    }

    public int getFrameId() {
        return frameId;
    }

    /**
     * Encodes with no text block but with the payload, so it replaces encoded and clears flag bits
     * 0x0040 and 0x0400 as a side effect.
     */
    public int getEncodedLength() {
        encode(true,true);
        return getEncoded().length;
    }

    /**
     * Needs at least 8 payload bytes, read as a little-endian double.
     */
    public double getPayloadAsDouble() {
        if ( payload == null)
            return 0;
        return EndianUtils.readSwappedDouble(payload,0);
    }

    /**
     * Class 2 reads a little-endian int, class 3 returns the first byte sign-extended, class 7
     * truncates the double toward zero; any other class, or no payload, gives 0.
     */
    public int getPayloadAsInt() {
        if ( payload == null)
            return 0;
        int class_id = (frameId >> 16) & 0xFF;
        switch ( class_id ) {
            case 2: return EndianUtils.readSwappedInteger(payload,0);
            case 3: return payload[0];
            case 7: return ( int)getPayloadAsDouble();
        }
        return 0;
    }

    public String getPayloadAsString() {
        if ( payload == null)
            return "";
        // Decodes with the platform default charset, the same one setPayloadString encodes with.
        return new String(payload);
    }

    public byte[] getPayload() { return payload; }

    /**
     * Replaces the payload with the value's 4 little-endian bytes.
     */
    public void setPayloadInt(int value) {
        this.payloadLen = (short)4;
        this.payload = new byte[4];
        EndianUtils.writeSwappedInteger(payload,0,value);
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public void setPayloadString(String value) {
        if ( value == null )
            value = "";
        this.payloadLen = (short)value.getBytes().length;
        this.payload = new byte[value.getBytes().length];
        System.arraycopy(value.getBytes(),0,this.payload,0,this.payload.length);
    }
}

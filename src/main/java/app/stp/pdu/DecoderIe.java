/*
 * Carries three numeric settings under a type-9 IE with a fixed 21-byte body: a one-byte mode (id
 * 12) and two big-endian ints (ids 13 and 14). Encoding always writes them in that order, while
 * decoding accepts the subfields in any order by peeking at each id, skips unrecognised subfields
 * by their length, and stops once the declared byte count is used up.
 */
package app.stp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class encapsulating the Decoder IE.  It always has the body length of 21.
 *
 * <decoder>  -> TC_DECODER (9) (Byte) / Length 21
 *                 -> TC_DECODER_MODE (12) (Byte)
 *                 -> TC_SIGNAL_LEVEL (13) (Int)
 *                 -> TC_FRAME_OFFSET (14) (Int)
 */
public class DecoderIe extends TransmissionBase {

    public int mode = 0;
    public int level = 0;
    public int offset = 0;

    public DecoderIe() {
        super(9);
    }

    @Override
    public DecoderIe clone() {
        DecoderIe ie = new DecoderIe();
        ie.typeId = this.typeId;
        ie.mode = this.mode;
        ie.level = this.level;
        ie.offset = this.offset;
        return ie;
    }

    public void decode(DataInputStream dataIn) throws IeException, IOException {
        int bytesLeft = IeCodec.readHeader(dataIn, 9);
        // The declared length must be exactly 21, so an IE carrying extra or fewer subfields is
        // rejected before any field is read.
        if (bytesLeft != bodyLength()) {
            throw new IeException(9, "decoder data length mismatch");
        }
        while (bytesLeft > 0) {
            int nextId = IeCodec.peekId(dataIn);
            switch (nextId) {
                case 12:  /* Byte */
                    mode = IeCodec.readByte(dataIn, 12);
                    // A 4-byte tag plus the single value byte.
                    bytesLeft -= 5; //Special for the byte
                    break;
                case 13:  /* Int */
                    level = IeCodec.readIntBigEndian(dataIn, 13);
                    bytesLeft -= 8; //Standard int
                    break;
                case 14:  /* Int */
                    offset = IeCodec.readIntBigEndian(dataIn, 14);
                    bytesLeft -= 8; //Standard Int
                    break;
                default:
                    int skipLength = IeCodec.readHeader(dataIn, nextId);
                    if (dataIn.skipBytes(skipLength) != skipLength) {
                        throw new IeException(nextId, String.format("unable to skip %d bytes of IE %d", skipLength, nextId));
                    }
                    // Each branch must subtract exactly the bytes it consumed, or the loop loses
                    // its place in the stream.
                    bytesLeft -= (4 + skipLength);
                    break;
            }
        }
    }

    public void encode(DataOutputStream dataOut) throws IOException {
        IeCodec.writeHeader(dataOut, 9, bodyLength());
        IeCodec.writeByte(dataOut, 12, mode);
        IeCodec.writeInt(dataOut, 13, level);
        IeCodec.writeInt(dataOut, 14, offset);
    }

    @Override
    public int bodyLength() {
        // 5 for the byte subfield plus 8 for each int subfield: 5 + 8 + 8.
        return 21;  //fixed length
    }

}

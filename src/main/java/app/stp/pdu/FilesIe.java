package app.stp.pdu;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class encapsulating the Files IE.  (Read Only)
 * <files> -> TC_EFILES (37) (Byte) / Length (3 byte)
 *              -> TC_NAME (32) (byte)/  Length (3 byte)/<name string>       File Name
 *              -> (38) (byte)/ Length (3 byte)/<little endian int>          File Size
 *              -> (39) (byte)/ Length (3 byte)/<long>                       Timestamp
 *              -> (40) (byte)/ Length (3 byte)/<raw bytes>                  Digest
 */
public class FilesIe extends TransmissionBase {
    private final String typeName = "IEFiles";

    public String name;
    public int size;
    public long timestamp;
    public byte[] digest = new byte[16];

    public FilesIe() {super(37); }

    /*
     * Calculates the length of the body of this  IE
     */
    @Override
    public int bodyLength() {
        return 4 + name.getBytes().length + 8 + 12 + 20;
    }

    /*
     * Clones this IE
     */
    @Override
    public FilesIe clone()  {
        FilesIe ie = new FilesIe();
        ie.typeId = typeId;
        ie.name = name;
        ie.timestamp = timestamp;
        ie.size = size;
        // make a deep copy of the digest
        System.arraycopy(this.digest, 0, ie.digest, 0, 16);
        return ie;
    }

    /*
     * Parses the contents of this IE
     */
    public void decode(DataInputStream dataIn) throws IeException, IOException {
        AppLog.info(typeName, "decoding...");
        int bytesLeft = IeCodec.readHeader(dataIn, 37);
        while (bytesLeft > 0) {
            int nextId = IeCodec.peekId(dataIn);
            switch (nextId) {
                case 32:
                    name = IeCodec.readString(dataIn, 32);
                    bytesLeft -= (4 + name.getBytes().length);
                    break;
                case 38:
                    size = IeCodec.readInteger(dataIn, 38);
                    bytesLeft -= 8;
                    break;
                case 39:
                    timestamp = IeCodec.readLongBigEndian(dataIn, 39);
                    bytesLeft -= (4 + 8);
                    break;
                case 40:
                    digest = IeCodec.readBytes(dataIn, 40);
                    bytesLeft -= (4 + 16);
                    break;
                default:
                    int skipLength = IeCodec.readHeader(dataIn, nextId);
                    if (dataIn.skipBytes(skipLength) != skipLength) {
                        throw new IeException(nextId, String.format("unable to skip %d bytes of IE %d", skipLength, nextId));
                    }
                    bytesLeft -= (4 + skipLength);
            }
        }
    }
}

/*
 * Holds one file name as a type-11 IE whose body is a single type-16 string subfield, and converts
 * it to and from the tagged binary form through IeCodec.
 */
package app.stp.pdu;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class that encapsulates the AudioFile IE in the audio PDU
 */
public class AudioFileIe extends TransmissionBase {
    private final String typeName = "IEAudioFile";

    public String fileName = "";

    public AudioFileIe() {super(11);}

    @Override
    public int bodyLength() {
        // The 4 covers the inner string's own tag, so a name of "abc" gives a body of 4 + 3 = 7
        // bytes.
        return 4 + fileName.getBytes().length;
    }

    @Override
    public AudioFileIe clone() {
        AudioFileIe ie = new AudioFileIe();
        ie.typeId = this.typeId;
        ie.fileName = this.fileName;
        return ie;
    }

    public void decode(DataInputStream dataIn) throws IeException, IOException {
        AppLog.info(typeName, "decoding");
        // The outer length is discarded here; the inner string tag supplies the byte count that is
        // read.
        IeCodec.readHeader(dataIn, 11);
        fileName = IeCodec.readString(dataIn, 16);
    }

    public void encode(DataOutputStream dataOut) throws IOException {
        AppLog.info(typeName, "encoding");
        IeCodec.writeHeader(dataOut, 11, bodyLength());
        IeCodec.writeString(dataOut, 16, fileName);
    }
}

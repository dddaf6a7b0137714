/*
 * Models one file description as a tagged element. encode writes a header sized by bodyLength,
 * then five sub-elements: id, name, size, flags and status. decode reads the header, then accepts
 * those sub-elements in any order until the declared length is used up. FtsPdu builds these with
 * id 132 for a single file and 133 for list entries, and depends on totalLength matching the bytes
 * decode consumed.
 */
package app.transfer;

import android.annotation.SuppressLint;

import app.log.AppLog;
import app.stp.pdu.IeCodec;
import app.stp.pdu.IeException;
import app.stp.pdu.TransmissionBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * File information element carried in an FTSPDU
 * */
public class FileElement extends TransmissionBase {
    public String fileName;
    public int fileFlags;
    public int fileStatus;
    public long fileSize;
    /**
     * Starts as a fresh random id so a locally built element always has one; decode replaces it
     * only when a 44 sub-element is present.
     */
    public UUID fileId = UUID.randomUUID();
    public long timestamp;

    public FileElement() {
        super(132);

    }

    //for use as list file elements
    public FileElement(int tid) {
        super(tid);

    }

    @Override
    public int bodyLength() {
        // Adds up what encode writes: the name bytes plus a 4-byte string header, 20 for the id,
        // 12 for the size, 8 for the flags and 5 for the status, so the name "a.txt" gives
        // 9+20+12+8+5 = 54.
        int len = fileName.getBytes().length + 4
                + (1 * 20)
                + 12 // length of filesize ELement
                + 8 //Flags
                + 5; //status
        return len;
    }

    @SuppressLint("DefaultLocale")
    public void decode(DataInputStream dis) throws IeException, IOException {

        IeCodec.peekId(dis);
        int headerLength = IeCodec.readHeader(dis, typeId);
        // bytes of the declared length not yet decoded
        int len = headerLength;
        int bytesRead = 0;

        AppLog.debug("FTS",
                String.format("**IE_Transfer: Length: %d", headerLength));
        while ( len > 0 ) {
            int id = IeCodec.peekId(dis);
            // The cast compares only the low byte, so a peeked value of 255 is treated the same as
            // end of stream.
            if ( (byte) id == -1 )
                throw new IeException(typeId, String.format("unexpected end of element with %d bytes remaining ", len));
            switch ( id ) {
            case 41:
                this.fileName = IeCodec.readString(dis, 41);
                len -= (fileName.getBytes().length + 4);
                bytesRead += (fileName.getBytes().length + 4);
                break;
            case 39:
                this.fileSize = IeCodec.readLongBigEndian(dis, 39);
                len -= 12;
                bytesRead += 12;
                break;
            case 44:
                this.fileId = IeCodec.readGuid(dis, 44);
                len -= 20;
                bytesRead += 20;
                break;

            case 89:
                this.fileStatus = IeCodec.readByte(dis, 89);
                len -= 5;
                bytesRead += 5;
                break;
                
            case 45:
                this.fileFlags = IeCodec.readIntBigEndian(dis, 45);
                len -= 8;
                bytesRead += 8;
                break;
            default:
                throw new IeException(typeId, String.format("unknown element id %d ", id));

            }

        }
        AppLog.info("FTS",
                String.format("*** Decoded IE_File: %s with %d bytes remaining ", this.toString(), len));
        // len always equals headerLength minus bytesRead, so the two differ only when the last
        // sub-element ran past the header; with header 30, a 20-byte id leaves len 10, then a
        // 12-byte size drives len to -2 and bytesRead to 32, which throws below.
        if ( headerLength == bytesRead )
            return;
        throw new IeException(typeId, String.format("decoded length %d does not match header length decleration %d ", bytesRead, headerLength));
    }

    public void encode(DataOutputStream dos) throws IOException {
        int len = bodyLength();
        IeCodec.writeHeader(dos, typeId, len);
        IeCodec.writeGuid(dos, 44, fileId);
        IeCodec.writeString(dos, 41, fileName);
        IeCodec.writeLong(dos, 39, fileSize);
        IeCodec.writeInt(dos, 45, fileFlags);
        IeCodec.writeByte(dos, 89, fileStatus);
    }

    public String getFileName() {
        // Falls back to the backslash only when there is no forward slash, so "a/b\c" returns
        // "b\c" while "C:\x\f.txt" returns "f.txt"; a name with neither is returned whole.
        int lastIndex = fileName.lastIndexOf('/');
        if ( lastIndex == -1 )
            lastIndex = fileName.lastIndexOf("\\");
        if ( lastIndex > -1 ) {
            return fileName.substring(lastIndex + 1);
        }
        return fileName;
    }
}

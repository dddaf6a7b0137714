/*
 * Holds one file-transfer record as a tagged element. decode reads tag-prefixed fields until the
 * header's declared length is used up, and encode writes all eight fields after a header whose
 * length comes from bodyLength. The file field links the record to an in-memory file element used
 * for the name and the completion check.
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

/*++++++++++++++++++++++++++++++
Represents a single file transfer
from source -> destination
++++++++++++++++++++++++++++++*/
public class TransferEntry extends TransmissionBase {
    public int fileIndex;
    public int status;
    public int kind;
    public long bytesDone;
    public long bytesTotal;
    public UUID fileId;
    public String fileName = "";
    public UUID id = UUID.randomUUID();
    public UUID destId;
    /**
     * Neither encode nor decode reads or writes this field, so the caller must set it; isComplete
     * reads its fileSize.
     */
    public FileElement file = null;  //reference to associated Scheduled File Entry

    public TransferEntry() {
        super(130);
    }

    public TransferEntry(int type, UUID file, UUID dest) {
        super(type);
        this.fileId = file;
        this.destId = dest;
    }

    public TransferEntry(int type) {
        super(type);

    }

    @SuppressLint("DefaultLocale")
    public void decode(DataInputStream in) throws IeException, IOException {
        int tag = IeCodec.peekId(in);
        // Reading the header consumes the tag and length; headerLength is the body byte count that
        // the loop must consume exactly.
        int headerLength = IeCodec.readHeader(in, typeId);
        AppLog.debug("FTS", String.format("**IE_Transfer: Length: %d", headerLength));
        int length = headerLength;
        int decoded = 0;
        // Fields are matched by tag, so they may arrive in any order, including the order encode
        // writes them. Each case subtracts the field's full encoded size: 20 for a GUID, 8 for an
        // int, 5 for a byte and 12 for a long.
        while (length > 0) {
            tag = IeCodec.peekId(in);
            switch (tag) {
                case 105:
                    id = IeCodec.readGuid(in, tag);
                    length -= 20;
                    decoded += 20;
                    break;

                case 97:
                    fileId = IeCodec.readGuid(in, tag);
                    length -= 20;
                    decoded += 20;
                    break;

                case 98:
                    destId = IeCodec.readGuid(in, tag);
                    length -= 20;
                    decoded += 20;
                    break;

                case 102:
                    status = IeCodec.readByte(in, tag);
                    length -= 5;
                    decoded += 5;
                    break;

                case 114:
                    kind = IeCodec.readByte(in, tag);
                    length -= 5;
                    decoded += 5;
                    break;

                case 101:
                    fileIndex = IeCodec.readIntBigEndian(in, tag);
                    length -= 8;
                    decoded += 8;
                    break;

                case 103:
                    bytesDone = IeCodec.readLongBigEndian(in, tag);
                    length -= 12;
                    decoded += 12;
                    break;

                case 104:
                    bytesTotal = IeCodec.readLongBigEndian(in, tag);
                    length -= 12;
                    decoded += 12;
                    break;


                default: {
                    // an element this entry does not use is skipped
                    int skipLength = IeCodec.readHeader(in, tag);
                    if (in.skipBytes(skipLength) != skipLength)
                        throw new IeException(tag, String.format("unable to skip %d bytes of IE %d", skipLength, tag));
                    // The 4 covers the skipped element's own header, counted on top of its body
                    // length.
                    length -= (4 + skipLength);
                    decoded += (4 + skipLength);
                }
                break;
            }
        }
        AppLog.info("FTS", String.format("*** Decoded IE_Transfer: %s with %d bytes remaining ", this.toString(), length));
        // If a field overruns the declared length, length drops below zero and ends the loop;
        // decoded then exceeds headerLength, so this check throws.
        if (headerLength != decoded) {
            throw new IeException(typeId, String.format("decoded length %d does not match header length decleration %d ", decoded, headerLength));
        }
    }

    public void encode(DataOutputStream out) throws IOException {
        int length = bodyLength();
        IeCodec.writeHeader(out, typeId, length);

        IeCodec.writeGuid(out, 97, fileId);
        IeCodec.writeGuid(out, 105, id);
        IeCodec.writeGuid(out, 98, destId);
        IeCodec.writeInt(out, 101, fileIndex);
        IeCodec.writeByte(out, 102, status);
        IeCodec.writeByte(out, 114, kind);
        IeCodec.writeLong(out, 103, bytesDone);
        IeCodec.writeLong(out, 104, bytesTotal);
    }

    /***
     * get the file name from the corresponding file element
     */
    public String getFileName() {
        // An entry without a linked file element yields a placeholder name instead of failing.
        if (file == null)
            return "Unknown-File";
        return file.getFileName();
    }

    /***
     * check if the file has been completely transferred
     * this checks the bytes Done against the expected file size
     */
    public boolean isComplete() {
            return this.bytesDone == file.fileSize;
    }

    @Override
    public int bodyLength() {
        // Matches what encode writes: three GUIDs of 20 bytes, one int of 8, two bytes of 5 and
        // two longs of 12. That gives 60 + 8 + 10 + 24 = 102 bytes, excluding the header written
        // by writeHeader.
        return 3 * 20 + 8 + 2 * 5 + 2 * 12;
    }
}

/*
 * Builds and parses a type-31 protocol data unit made of a header followed by tagged elements.
 * encode writes a fixed run of scalar elements, then the optional ids, then nested file, request,
 * transfer and attachment elements, and bodyLength must add up exactly those bytes because the
 * header carries that number. decode walks the elements by peeking each id, stores scalars in
 * fields and hands ids 130 to 135 to FileElement, TransferEntry and ScheduledTransmission, which
 * read their own headers. It accepts elements in any order, collects repeats for the list ids and
 * checks the consumed total against the header; toBytes runs encode into a byte array.
 */
package app.transfer;

import android.annotation.SuppressLint;

import app.log.AppLog;
import app.stp.pdu.DestinationListIe;
import app.stp.pdu.IeCodec;
import app.stp.pdu.IeException;
import app.stp.pdu.TransmissionBase;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class FtsPdu extends TransmissionBase {
    public int resultCode;
    public int resultDetail;
    /**
     * The singular fields hold the one-off elements 134 and 130, while the list fields collect
     * repeated 135 and 131 elements in arrival order.
     */
    public ArrayList<ScheduledTransmission> transferRequests;
    public ScheduledTransmission transferRequest;
    public ArrayList<TransferEntry> transfers;
    public TransferEntry transfer;
    public DestinationListIe attachment;

    public int pduCode;
    public UUID messageId; //message ID
    public int version = 1;
    public int transferMode;
    public int kind;
    public int flags;
    public int stpResult;
    public String errorText;
    public long offset;
    public long length;
    public int fromAddress;
    public int toAddress;
    public UUID sourceId;
    public UUID targetId;
    public UUID transferId;
    /**
     * decode fills these one element at a time through appendId; encode writes one 112 or 99
     * element per entry.
     */
    public UUID[] fileIds;
    public UUID[] peerIds;
    public FileElement singleFile;
    public ArrayList<FileElement> files;

    public FtsPdu() {
        super(31);
        // flags starts as a seconds count from IeCodec.currentSecondsSince1950, and decode
        // overwrites it when an 88 element arrives.
        flags = IeCodec.currentSecondsSince1950();
        messageId = UUID.randomUUID();
    }


    @Override
    public int bodyLength() {

        // The 96 base covers the elements encode always writes: four 5-byte bytes (pduCode,
        // transferMode, resultCode, resultDetail), four 8-byte ints (version, flags, fromAddress,
        // toAddress), the 20-byte messageId and two 12-byte longs (offset, length), so 20+32+20+24
        // = 96. sourceId adds its own 20.
        int len = 0;
        if (sourceId != null)
            len += 20 + 96;
        else
            len += 96;

        if (targetId != null)
            len += 20;

        if (transferId != null)
            len += 20;


        // Each id is its own 20-byte element, so three fileIds add 60.
        if (fileIds != null)
            len += (20 * fileIds.length);

        if (peerIds != null)
            len += (20 * peerIds.length);

        // Nested elements count by totalLength, the same amount decode subtracts after a nested
        // element has read its header and body.
        if (singleFile != null)
            len += singleFile.totalLength();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                len += files.get(i).totalLength();
            }
        }
        if (transfers != null) {
            for (int i = 0; i < transfers.size(); i++) {
                len += transfers.get(i).totalLength();
            }
        }
        if (transferRequests != null) {
            for (int i = 0; i < transferRequests.size(); i++) {
                len += transferRequests.get(i).totalLength();
            }
        }
        if (attachment != null)
            len += attachment.totalLength();
        if (transferRequest != null)
            len += transferRequest.totalLength();

        return len;
    }

    @SuppressLint("DefaultLocale")
    public void decode(DataInputStream dis) throws IeException, IOException {

        int bytesRead = 0;
        int headerLength = IeCodec.readHeader(dis, 31);
        AppLog.debug("FTS", String.format(">>FTSPDU decoding %d bytes ", headerLength));
        // bytes of the declared length not yet decoded
        int len = headerLength;
        // Each branch subtracts the size of the element it read: 5 for a byte, 8 for an int, 12
        // for a long, 20 for a GUID, the byte count plus 4 for a string, and totalLength for
        // nested elements.
        while (len > 0) {
            int id = IeCodec.peekId(dis);
            if ((byte) id == -1)
                throw new IeException(typeId, String.format("unexpected end of element with %d bytes remaining ", len));
            switch (id) {
                case 4:
                    // version pairs readInteger here with writeSwappedInt in encode, a different
                    // pair from the other int elements, so a change to one side needs the matching
                    // change on the other.
                    version = IeCodec.readInteger(dis, 4);
                    AppLog.debug("FTS", String.format(">>FTSPDU ....Version = %d ", version));
                    len -= 8;
                    bytesRead += 8;
                    break;
                case 1:
                    this.pduCode = IeCodec.readByte(dis, 1);
                    AppLog.debug("FTS", String.format(">>FTSPDU ....PDUCode = %d ", this.pduCode));
                    len -= 5;
                    bytesRead += 5;
                    break;
                case 88:
                    this.flags = IeCodec.readIntBigEndian(dis, 88);
                    len -= 8;
                    bytesRead += 8;
                    break;
                case 29:
                    this.messageId = IeCodec.readGuid(dis, 29);
                    AppLog.debug("FTS", String.format(">>FTSPDU ....messageID = %s ", messageId));
                    len -= 20;
                    bytesRead += 20;
                    break;
                case 25:
                    // stpResult, errorText and kind are only read here; encode and bodyLength
                    // never emit them.
                    this.stpResult = IeCodec.readByte(dis, 25);
                    AppLog.debug("FTS", String.format(">>FTSPDU ....STPResult = %d ", this.stpResult));
                    len -= 5;
                    bytesRead += 5;
                    break;
                case 27:
                    this.errorText = IeCodec.readString(dis, 27);
                    // A string element counts as its byte count plus the 4-byte header.
                    len -= (errorText.getBytes().length + 4);
                    bytesRead += (errorText.getBytes().length + 4);
                    AppLog.debug("FTS", String.format(">>FTSPDU ....Error { %s }", errorText));
                    break;
                case 98:
                    this.transferId = IeCodec.readGuid(dis, 98);
                    len -= 20;
                    bytesRead += 20;
                    break;
                case 104:
                    this.offset = IeCodec.readLongBigEndian(dis, 104);
                    len -= 12;
                    bytesRead += 12;
                    break;
                case 103:
                    this.length = IeCodec.readLongBigEndian(dis, 103);
                    len -= 12;
                    bytesRead += 12;
                    break;
                case 100:
                    this.fromAddress = IeCodec.readIntBigEndian(dis, 100);
                    len -= 8;
                    bytesRead += 8;
                    break;
                case 101:
                    this.toAddress = IeCodec.readIntBigEndian(dis, 101);
                    len -= 8;
                    bytesRead += 8;
                    break;
                case 97:
                    this.sourceId = IeCodec.readGuid(dis, 97);
                    len -= 20;
                    bytesRead += 20;
                    break;
                case 105:
                    this.targetId = IeCodec.readGuid(dis, 105);
                    len -= 20;
                    bytesRead += 20;
                    break;
                case 132:
                    // The nested element reads its own header, including the id peeked above, so
                    // this branch consumes nothing itself.
                    this.singleFile = new FileElement();
                    singleFile.decode(dis);
                    len -= singleFile.totalLength();
                    bytesRead += singleFile.totalLength();
                    break;
                case 133:
                    FileElement file = new FileElement(133);
                    file.decode(dis);
                    if (files == null) {
                        files = new ArrayList<FileElement>();
                    }
                    files.add(file);
                    AppLog.debug("FTS", String.format(">>STPPDU ....adding File = %s ", file.fileName));
                    len -= file.totalLength();
                    bytesRead += file.totalLength();
                    break;
                case 130:
                    this.transfer = new TransferEntry();
                    transfer.decode(dis);
                    len -= transfer.totalLength();
                    bytesRead += transfer.totalLength();
                    break;
                case 131:
                    // This local shadows the transfer field, so list entries never overwrite the
                    // single 130 element.
                    TransferEntry transfer = new TransferEntry(131);
                    transfer.decode(dis);
                    if (transfers == null) {
                        transfers = new ArrayList<TransferEntry>();
                    }
                    transfers.add(transfer);
                    // fileIndex is logged as its high and low 16-bit halves, so 0x00030005 prints
                    // as 3.5; the request branch logs destination the same way.
                    AppLog.debug("FTS", String.format(">>STPPDU ....adding Transfer to %d.%d ", (transfer.fileIndex >> 16) & 0xffff, (transfer.fileIndex & 0xffff)));
                    len -= transfer.totalLength();
                    bytesRead += transfer.totalLength();
                    break;
                case 134:
                    this.transferRequest = new ScheduledTransmission(134);
                    transferRequest.decode(dis);
                    len -= transferRequest.totalLength();
                    bytesRead += transferRequest.totalLength();
                    break;
                case 135:
                    ScheduledTransmission request = new ScheduledTransmission(135);
                    request.decode(dis);
                    if (transferRequests == null) {
                        transferRequests = new ArrayList<>();
                    }
                    transferRequests.add(request);
                    AppLog.debug("FTS", String.format(">>STPPDU ....adding TransferRequest from %d.%d ", (request.destination >> 16) & 0xffff, (request.destination & 0xffff)));
                    len -= request.totalLength();
                    bytesRead += request.totalLength();

                    break;
                case 89:
                    this.resultCode = IeCodec.readByte(dis, 89);
                    len -= 5;
                    bytesRead += 5;
                    break;
                case 113:
                    this.resultDetail = IeCodec.readByte(dis, 113);
                    len -= 5;
                    bytesRead += 5;
                    break;
                case 102:
                    this.transferMode = IeCodec.readByte(dis, 102);
                    len -= 5;
                    bytesRead += 5;
                    break;
                case 114:
                    this.kind = IeCodec.readByte(dis, 114);
                    len -= 5;
                    bytesRead += 5;
                    break;
                case 112:
                    // Each 112 element grows the array by one and keeps arrival order; 99 does the
                    // same for peerIds.
                    this.fileIds = appendId(fileIds, IeCodec.readGuid(dis, 112));
                    len -= 20;
                    bytesRead += 20;
                    break;
                case 99:
                    this.peerIds = appendId(peerIds, IeCodec.readGuid(dis, 99));
                    len -= 20;
                    bytesRead += 20;
                    break;
                default:
                    throw new IeException(typeId, String.format("unknown element id %d ", id));

            }

        }
        AppLog.info("FTS", String.format("*** Decoded IE_FTSPDU: %s with %d bytes remaining ", this.toString(), len));
        // len always equals headerLength minus bytesRead, so a mismatch means the last element ran
        // past the declared length; 10 bytes left followed by a 20-byte GUID ends with len at -10
        // and throws.
        if (headerLength == bytesRead)
            return;
        throw new IeException(typeId, String.format("decoded length %d does not match header length decleration %d ", bytesRead, headerLength));
    }

    public void encode(DataOutputStream dos) throws IOException {
        // The header length comes from bodyLength, so any element added here must also be counted
        // there, or decode's length check fails on the result.
        IeCodec.writeHeader(dos, 31, this.bodyLength());
        IeCodec.writeByte(dos, 1, pduCode);
        IeCodec.writeSwappedInt(dos, 4, version);
        IeCodec.writeInt(dos, 88, flags);
        IeCodec.writeGuid(dos, 29, messageId);

        IeCodec.writeByte(dos, 102, transferMode);
        IeCodec.writeByte(dos, 89, resultCode);
        IeCodec.writeByte(dos, 113, resultDetail);

        IeCodec.writeLong(dos, 104, offset);
        IeCodec.writeLong(dos, 103, length);

        IeCodec.writeInt(dos, 100, fromAddress);
        IeCodec.writeInt(dos, 101, toAddress);

        // Optional elements are written only when set, matching the conditional terms in
        // bodyLength.
        if (sourceId != null)
            IeCodec.writeGuid(dos, 97, sourceId);
        if (targetId != null)
            IeCodec.writeGuid(dos, 105, targetId);
        if (transferId != null)
            IeCodec.writeGuid(dos, 98, transferId);


        if (fileIds != null) {
            for (int i = 0; i < fileIds.length; i++)
                IeCodec.writeGuid(dos, 112, fileIds[i]);
        }

        if (peerIds != null) {
            for (int i = 0; i < peerIds.length; i++)
                IeCodec.writeGuid(dos, 99, peerIds[i]);
        }
        // The order of nested elements here need not match decode, which accepts elements in any
        // order.
        if (singleFile != null) {
            singleFile.encode(dos);
        }
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).encode(dos);
            }
        }
        if (transferRequests != null) {
            for (int i = 0; i < transferRequests.size(); i++) {
                transferRequests.get(i).encode(dos);
            }
        }
        if (transfers != null) {
            for (int i = 0; i < transfers.size(); i++) {
                transfers.get(i).encode(dos);
            }
        }
        if (attachment != null) {
            attachment.encode(dos);
        }

        if (transferRequest != null) {
            transferRequest.encode(dos);
        }
    }

    private static UUID[] appendId(UUID[] ids, UUID id) {
        // A null array means no element has been seen yet, so the first id gives a one-element
        // array.
        if (ids == null)
            return new UUID[]{id};
        // Copies into an array one slot longer and puts the new id last, so two ids become three
        // with the new one at index 2.
        UUID[] grown = Arrays.copyOf(ids, ids.length + 1);
        grown[ids.length] = id;
        return grown;
    }

    public byte[] toBytes() throws IOException {
        // totalLength only sets the initial buffer size; the stream still grows if encode writes
        // more.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(totalLength());
        DataOutputStream dos = new DataOutputStream(bos);
        encode(dos);
        return bos.toByteArray();
    }

}

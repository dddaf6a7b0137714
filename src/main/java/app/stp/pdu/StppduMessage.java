/*
 * Builds and parses the type-31 PDU that groups a PDU code, version, creation time and message id
 * with an optional set id, extra GUIDs, strings and nested scheduled-transmission and
 * transmission-item IEs. Encoding writes the fixed group first (code, little-endian version,
 * creation time, message id) and then each optional group that is non-null, while bodyLength sums
 * the same pieces so the outer tag's length matches what follows. Decoding reads the outer length
 * and then dispatches on each peeked subfield id in any order, subtracting the bytes each one
 * consumes until the count reaches zero. Error text, result, execution state, extra text and file
 * entries are read by decode but never written by encode.
 */
package app.stp.pdu;

import app.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Class encapsulating the STP PDU IE.
 * The STP PDU can receive several different types of IE.
 */
public class StppduMessage extends TransmissionBase {
    /**
     * Single-value fields that decode overwrites whenever their id appears; encode writes pduCode,
     * version and creationTime on every message.
     */
    public int pduCode = 0;
    public int version = 0;
    /**
     * Seconds since the start of 1950 in UTC.
     */
    public int creationTime = 0;
    public int stpResult = 0;
    public String errorText = "";

    /**
     * Single nested IEs, encoded only when non-null; decode creates them on ids 0 and 6, a repeat
     * replacing the earlier one.
     */
    public TransmissionItem transportInfo = null;
    public ScheduledTransmission stInfo = null;

    /**
     * Lists stay null until decode meets a matching id; encode and bodyLength skip any null list.
     */
    public ArrayList<TransmissionItem> transportInfos = null;
    public ArrayList<ScheduledTransmission> stInfos = null;

    /**
     * When non-null it is written as id 2 and adds 20 bytes to the body.
     */
    public UUID setId = null;
    public ArrayList<UUID> extraIds = null;
    public ArrayList<String> strings = null;
    public ArrayList<FilesIe> files = null;


    /* optional fields */
    public int executionState = -1;  // sentinel value
    public String extraText = "";

    /**
     * Always written as id 29, so it must be non-null before encode; both constructors set it.
     */
    public UUID messageId;

    public StppduMessage(UUID mid) {
        super(31);
        version = 0;
        // Stamped with the current second count from IeCodec.
        creationTime = IeCodec.currentSecondsSince1950();
        messageId = mid;
    }

    /*
     * Calculates the length of the body of this IE
     */
    @Override
    public int bodyLength() {
        // 41 = pduCode byte (4+1) + version (4+4) + creationTime (4+4) + messageId (4+16); a setId
        // adds another 4+16 to give 61.
        int rLength = (setId != null) ? 61 : 41;

        if (stInfo != null){
            rLength += stInfo.totalLength();
        }

        if (stInfos != null) {
            for (ScheduledTransmission sched : stInfos) {
                rLength += sched.totalLength();
            }
        }
        if (transportInfo != null) {
            rLength += transportInfo.totalLength();
        }

        if (transportInfos != null) {
            for (TransmissionItem item : transportInfos) {
                rLength += item.totalLength();
            }
        }

        if (extraIds != null) {
            // Each extra GUID is a 4-byte tag plus 16 bytes.
            rLength += (20 * extraIds.size());
        }

        if (strings != null) {
            for (String str : strings) {
                // Each string is its default-charset byte count plus its 4-byte tag, matching
                // writeString.
                rLength += (str.getBytes().length + 4);
            }
        }

        return rLength;
    }

    /*
    * De-serializes this IE from the binary stream.
    */
    public void decode(DataInputStream dataIn) throws IeException, IOException {
        int bytesLeft = IeCodec.readHeader(dataIn, 31);
        AppLog.debug("STRAN", String.format(">>STPPDU decoding %d bytes ", bytesLeft));
        int nbBytesRead;
        // The loop ends once bytesLeft is zero or below, so every branch must subtract exactly
        // what it consumed or later subfields are read out of step.
        while (bytesLeft > 0) {
            nbBytesRead = 0;
            // Peeking leaves the tag in place because every reader below checks it again.
            int nextId = IeCodec.peekId(dataIn);

            switch (nextId) {
                case 2:  /* GUID */
                    setId = IeCodec.readGuid(dataIn, 2);
                    bytesLeft -= (4 + 16);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....set ID = %s ", setId.toString()));
                    break;

                case 0:
                    stInfo = new ScheduledTransmission();
                    stInfo.decode(dataIn);
                    // Nested IEs report the size they occupied through totalLength() after
                    // decoding.
                    nbBytesRead = stInfo.totalLength();
                    bytesLeft -= nbBytesRead;
                    AppLog.debug("STRAN", String.format(">>STPPDU ....set ST = %s ", stInfo.name));
                    break;

                case 6:
                    transportInfo = new TransmissionItem();
                    transportInfo.decode(dataIn);
                    nbBytesRead = transportInfo.totalLength();
                    bytesLeft -= nbBytesRead;
                    AppLog.debug("STRAN", String.format(">>STPPDU ....set TI : %s ", transportInfo.label));
                    break;

                case 18:
                    // Id 18 entries accumulate in stInfos, which is created on first use; id 19
                    // does the same for transportInfos.
                    ScheduledTransmission nextSt = new ScheduledTransmission(18);
                    nextSt.decode(dataIn);
                    if (stInfos == null)
                        stInfos = new ArrayList<>();
                    stInfos.add(nextSt);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....added ST = %s ", nextSt.name));
                    nbBytesRead = nextSt.totalLength();
                    bytesLeft -= nbBytesRead;
                    break;

                case 19:
                    TransmissionItem item = new TransmissionItem(19);
                    item.decode(dataIn);
                    if (transportInfos == null) {
                        transportInfos = new ArrayList<>();
                    }
                    transportInfos.add(item);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....added TI = %s ", item.label));
                    nbBytesRead = item.totalLength();
                    bytesLeft -= nbBytesRead;
                    break;

                case 20:  /* little endian Int */
                    // The version travels little-endian, unlike the other ints in this PDU.
                    version = IeCodec.readInteger(dataIn, 20);
                    bytesLeft -= 8;
                    AppLog.debug("STRAN", String.format(">>STPPDU ....Version = %d ", version));
                    break;

                case 30:   /* GUID list */
                    UUID listItem = IeCodec.readGuid(dataIn, 30);
                    if (extraIds == null) {
                        extraIds = new ArrayList<>();
                    }
                    extraIds.add(listItem);
                    bytesLeft -= (4 + 16);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....adding ID = %s ", listItem.toString()));
                    break;

                case 22:   /* String list */
                    String strListItem = IeCodec.readString(dataIn, 22);
                    if (strings == null) {
                        strings = new ArrayList<>();
                    }
                    strings.add(strListItem);
                    bytesLeft -= (4 + strListItem.getBytes().length);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....adding String = %s ", strListItem));
                    break;

                case 25:  /* byte */
                    stpResult = IeCodec.readByte(dataIn, 25);
                    bytesLeft -= 5;  //Byte data is a special case (4 byte header)
                    AppLog.debug("STRAN", String.format(">>STPPDU ....STPResult = %d ", stpResult));
                    break;

                case 26:  /* Int */
                    creationTime = IeCodec.readIntBigEndian(dataIn, 26);
                    bytesLeft -= 8;
                    AppLog.debug("STRAN", String.format(">>STPPDU ....creationTime = %d ", creationTime));
                    break;

                case 27:   /* String type */
                    errorText = IeCodec.readString(dataIn, 27);
                    nbBytesRead = errorText.getBytes().length;
                    bytesLeft -= (4 + nbBytesRead);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....Error { %s }", errorText));
                    break;

                case 28:  /* Byte */
                    pduCode = IeCodec.readByte(dataIn, 28);
                    bytesLeft -= 5;  //Special Byte (4 byte length)
                    AppLog.debug("STRAN", String.format(">>STPPDU ....PDUCode = %d ", pduCode));
                    break;

                case 36:   /* String type */
                    extraText = IeCodec.readString(dataIn, 36);
                    nbBytesRead = extraText.getBytes().length;
                    bytesLeft -= (4 + nbBytesRead);
                    break;
                case 23:  /* Byte */
                    executionState = IeCodec.readByte(dataIn, 23);
                    bytesLeft -= 5;  //Special Byte (4 byte length)
                    AppLog.debug("STRAN", String.format(">>STPPDU ....ExecutionState = %d ", executionState));
                    break;

                case 37:
                    // Each file entry parses its own nested subfields and is appended to files.
                    FilesIe file = new FilesIe();
                    file.decode(dataIn);
                    if (files == null){
                        files = new ArrayList<>();
                    }
                    files.add(file);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....adding File = %s ", file.name));
                    nbBytesRead = file.totalLength();
                    bytesLeft -= nbBytesRead;
                    break;

                case 29:  /* GUID */
                    messageId = IeCodec.readGuid(dataIn, 29);
                    bytesLeft -= (4 + 16);
                    AppLog.debug("STRAN", String.format(">>STPPDU ....messageID = %s ", messageId));
                    break;

                default:
                    // Unrecognised ids are skipped whole by their length so they do not stop
                    // decoding; a short skip throws.
                    int skipLength = IeCodec.readHeader(dataIn, nextId);
                    if (dataIn.skipBytes(skipLength) != skipLength) {
                        throw new IeException(nextId, String.format("unable to skip %d bytes of IE %d", skipLength, nextId));
                    }
                    bytesLeft -= (4 + skipLength);
                    break;
                }
        }
        AppLog.debug("STRAN", ">>STPPDU Finished Decoding.<<---------------");
    }

    /*
     * Writes this STPPDU IE to the binary stream
     */
    public void encode(DataOutputStream dataOut) throws IOException
    {
        // The length must be known before any body byte is written, so bodyLength has to count
        // exactly what the following calls emit.
        IeCodec.writeHeader(dataOut, 31, bodyLength());
        IeCodec.writeByte(dataOut, 28, pduCode);
        // Written little-endian so that decode's readInteger on id 20 reads it back.
        IeCodec.writeSwappedInt(dataOut, 20, version);
        IeCodec.writeInt(dataOut, 26, creationTime);
        IeCodec.writeGuid(dataOut, 29, messageId);

        // Optional groups follow in a fixed order, though decode accepts any order.
        if (setId != null) {
            IeCodec.writeGuid(dataOut, 2, setId);
        }
        if (extraIds != null) {
            for (UUID guid : extraIds) {
                IeCodec.writeGuid(dataOut, 30, guid);
            }
        }

        if (stInfo != null) {
            stInfo.encode(dataOut);
        }
        if (stInfos != null){
            for (ScheduledTransmission sched : stInfos) {
                sched.encode(dataOut);
            }
        }
        if (transportInfo != null) {
            transportInfo.encode(dataOut);
        }
        if (transportInfos != null) {
            for (TransmissionItem item : transportInfos) {
                item.encode(dataOut);
            }
        }
        if (strings != null) {
            for (String str : strings) {
                IeCodec.writeString(dataOut, 22, str);
            }
        }
    }

    public byte[] toBytes() throws IOException {
        // totalLength() only sizes the initial buffer; the stream grows if more is written.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(this.totalLength());
        encode(new DataOutputStream(buffer));
        return buffer.toByteArray();
    }

    /**
     * Same as the other constructor but with a fresh random message id.
     */
    public StppduMessage() {
        super(31);
        version = 0;
        creationTime = IeCodec.currentSecondsSince1950();
        messageId = UUID.randomUUID();
    }
}

package app.stp.pdu;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Class encapsulating a Destination List IE
 * <destlist> -> TC_DESTINATION_LIST(35) (byte)    -> Length (3 byte)
 *              -> TC_ID (2)(byte)                    -> DestinationListID (GUID as 16 raw bytes)
 *              -> TC_NAME (32)(byte)                 -> String
 *              -> TC_ATL_ID (34)(byte)               -> AssetID: (4 bytes)
 *                                                       Upper two bytes and lower two bytes form the asset id
 *              ...
 *                                                       More AssetIDs
 *              ...
 *              ...
 */
public class DestinationListIe extends TransmissionBase {
    private final String typeName = "IEDestinationList";

    public UUID listId = UUID.randomUUID();
    public String listName = "";
    public ArrayList<Integer> assetIds = new ArrayList<>();

    public DestinationListIe() {
        super(35);
    }

    /*
     * Calculates the length of the body of this IE
     */
    @Override
    public int bodyLength() {
        // tc_id header is 4 bytes, list id is 16 bytes (GUID)
        // tc_destt_name_id header is 4 bytes, name length variable
        // for each asset tc_atlid header is 4 bytes, assetId is 4 bytes
        return 4 + 16 + 4 + listName.getBytes().length + (8 * assetIds.size());
    }

    /*
     * Parses the contents of this IE
     */
    public void decode(DataInputStream dataIn) throws IeException, IOException {
        int bytesLeft = IeCodec.readHeader(dataIn, 35);
        AppLog.info(typeName, String.format("Destination List of Length %d bytes ", bytesLeft));
        assetIds.clear();
        while (bytesLeft > 0) {
            int nextId = IeCodec.peekId(dataIn);
            switch (nextId) {
                case 2:    /* GUID */
                    listId = IeCodec.readGuid(dataIn, 2);
                    bytesLeft -= (4 + 16);
                    AppLog.debug("STRAN", String.format("Destination List ID: %s ", listId.toString()));
                    break;

                case 32:  /* String type */
                    listName = IeCodec.readString(dataIn, 32);
                    bytesLeft -= (4 + listName.getBytes().length);
                    AppLog.debug("STRAN", String.format("Destination List Name: %s ", listName));
                    break;

                case 34:
                    int assetId = IeCodec.readIntBigEndian(dataIn, 34);
                    bytesLeft -= (4 + 4);
                    AppLog.debug("STRAN", String.format("\t\tassetID: %d.%d",
                            (assetId >> 16) & 0xFFFF, assetId & 0xFFFF));
                    assetIds.add(assetId);
                    break;

                default:  /* unknown subfield: reported and skipped */
                    int len = IeCodec.peekLength(dataIn);
                    AppLog.error("STRAN", String.format("Encountered an unknown IE: %d of Length %d bytes ", nextId, len));
                    int skipLength = IeCodec.readHeader(dataIn, nextId);
                    if (dataIn.skipBytes(skipLength) != skipLength) {
                        throw new IeException(nextId, String.format("unable to skip %d bytes of IE %d", skipLength, nextId));
                    }
                    bytesLeft -= (4 + skipLength);
            }
        }
    }

    /*
     * Writes this IE to the binary stream
     */
    public void encode(DataOutputStream dataOut) throws IOException {
        IeCodec.writeHeader(dataOut, 35, bodyLength());
        IeCodec.writeGuid(dataOut, 2, listId);
        IeCodec.writeString(dataOut, 32, listName);
        for (int i = 0; i < assetIds.size(); ++i) {
            IeCodec.writeInt(dataOut, 34, assetIds.get(i));
        }
    }

    public int[] getAssetIds(){
        //convert an ArrayList<Integer> to int[].
        int[] intArray = new int[assetIds.size()];
        for (int i = 0; i < assetIds.size(); i++) {
            intArray[i] = assetIds.get(i);
        }
        return intArray;
    }

    public void setAssetIds(int [] assetids){
        assetIds.clear();
        for (int i =0; i < assetids.length; ++i)
            this.assetIds.add(assetids[i]);
    }
}

/*
 * Wraps an optional protobuf PDU in a 16-byte little-endian header of total length, type (0x3a by
 * default), session id and a has-PDU flag, with the encoded PDU as payload. parse fills the fields
 * and payload from received bytes, getPdu decodes that payload, and toBytes rebuilds the header
 * from the current payload.
 */
package app.settings;

import com.cyrevia.rioslite.pb.Rioslite;

import org.apache.commons.io.EndianUtils;

public class PduEnvelope {
    public int totalLength = 16;
    public int type = 0x3a;
    public int sessionId = 0;

    public int hasPdu = 0;

    public byte[] payload = new byte[0];

    public PduEnvelope() {

    }

    public void parse(byte[] bytes) {
        totalLength = EndianUtils.readSwappedInteger(bytes, 0);
        type = EndianUtils.readSwappedInteger(bytes, 4);
        sessionId = EndianUtils.readSwappedInteger(bytes, 8);
        hasPdu = EndianUtils.readSwappedInteger(bytes, 12);
        // With a totalLength of 16 or less, payload keeps its earlier value, which is an empty
        // array on a fresh object.
        if (totalLength > 16) {
            int payloadLength = totalLength - 16;
            payload = new byte[payloadLength];
            System.arraycopy(bytes, 16, payload, 0, payloadLength);
        }

    }

    public Rioslite.RIOSLitePdu getPdu() {
        // Only flag value 1 means a PDU is present; any other value returns null. A payload that
        // cannot be decoded raises IllegalStateException carrying the parser's error.
        if (hasPdu == 1) {
            try {
                return Rioslite.RIOSLitePdu.parseFrom(payload);

            } catch(Exception ex) {
                throw new IllegalStateException("Malformed PDU payload", ex);


            }
        }
        return null;
    }
    public byte[] toBytes() {
        // Recomputed from the payload, so a 20-byte payload gives 36 regardless of any parsed
        // value.
        totalLength = payload.length + 16;
        byte[] result = new byte[totalLength];
        EndianUtils.writeSwappedInteger(result, 0, totalLength);
        EndianUtils.writeSwappedInteger(result, 4, type);
        EndianUtils.writeSwappedInteger(result, 8, sessionId);
        EndianUtils.writeSwappedInteger(result, 12, hasPdu);
        System.arraycopy(payload, 0, result, 16, payload.length);
        return result;
    }

}

package siteserver;

import app.stp.pdu.IeCodec;
import app.stp.pdu.ScheduledTransmission;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The scheduled-transmission part of the site server stand-in (the real scheduler plays audio to
 * radios and is not rebuilt here): it keeps the schedules and the library items the clients send
 * as STP PDUs (message type 42) and answers each request with its code + 128. Status (0) gets all
 * schedules and items (128), create/update/delete of a schedule (4/5/6) get 132/133/134, an item
 * sent (7) or updated (8) gets 135/136, removed (9) 137, a sync (10) gets the site's audio file
 * names (138); play/start (1/2) get 129/130. Changes also go to every client as notifications:
 * schedule changed (64) or removed (65), item added or updated (66) or removed (67).
 */
class StranServer {
    static final int STP_PDU = 42;

    private final SiteServer server;
    private final Map<UUID, ScheduledTransmission> schedules = new LinkedHashMap<>();
    private final Map<UUID, TransmissionItem> items = new LinkedHashMap<>();
    /** Audio file names of the site ("audio NAME" lines of the site file), backslash separated. */
    final List<String> audioFiles = new ArrayList<>();

    StranServer(SiteServer server) {
        this.server = server;
    }

    private static byte[] frame(byte[] body) {
        return SiteServer.frame(STP_PDU, body);
    }

    private static StppduMessage reply(StppduMessage req) {
        StppduMessage r = new StppduMessage(req.messageId);
        r.pduCode = req.pduCode + 128;
        r.stpResult = 0;
        return r;
    }

    private void notifyAll(StppduMessage m) throws IOException {
        server.broadcast(frame(m.toBytes()), null);
    }

    synchronized void onPdu(SiteServer.Client from, byte[] m) throws Exception {
        StppduMessage req = new StppduMessage();
        req.decode(new DataInputStream(new ByteArrayInputStream(m, 8, m.length - 8)));
        StppduMessage r = reply(req);
        StppduMessage note = null;
        switch (req.pduCode) {
            case 0: {
                // schedules as list entries (IE 18), items as list entries (IE 19)
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                for (ScheduledTransmission st : schedules.values()) list.write(retyped(ieBytes(st), 18));
                for (TransmissionItem ti : items.values()) list.write(retyped(ieBytes(ti), 19));
                from.send(frame(withElements(r, list.toByteArray())));
                return;
            }
            case 4:
                schedules.put(req.stInfo.id, req.stInfo);
                break;
            case 5:
                if (schedules.containsKey(req.stInfo.id)) {
                    schedules.put(req.stInfo.id, req.stInfo);
                    note = new StppduMessage();
                    note.pduCode = 64;
                    note.stInfo = req.stInfo;
                } else {
                    r.stpResult = 1;
                }
                break;
            case 6:
                r.setId = req.setId;
                if (schedules.remove(req.setId) != null) {
                    note = new StppduMessage();
                    note.pduCode = 65;
                    note.setId = req.setId;
                } else {
                    r.stpResult = 1;
                }
                break;
            case 7:
            case 8:
                items.put(req.transportInfo.scheduleId, req.transportInfo);
                note = new StppduMessage();
                note.pduCode = 66;
                note.transportInfo = req.transportInfo;
                break;
            case 9: {
                if (items.remove(req.setId) != null) {
                    note = new StppduMessage();
                    note.pduCode = 67;
                    note.setId = req.setId;
                } else {
                    r.stpResult = 1;
                }
                break;
            }
            case 1:
            case 2:
                r.setId = req.setId;
                if (!schedules.containsKey(req.setId)) r.stpResult = 1;
                break;
            case 10:
                from.send(frame(withElements(r, audioFileElements())));
                return;
            default:
                r.stpResult = 1;
                r.errorText = "unknown request " + req.pduCode;
                break;
        }
        from.send(frame(r.toBytes()));
        if (note != null) notifyAll(note);
    }

    private static byte[] ieBytes(ScheduledTransmission st) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        st.encode(new DataOutputStream(out));
        return out.toByteArray();
    }

    private static byte[] ieBytes(TransmissionItem ti) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ti.encode(new DataOutputStream(out));
        return out.toByteArray();
    }

    /** The same element under another element id (the 4th header byte). */
    private static byte[] retyped(byte[] ie, int type) {
        ie[3] = (byte) type;
        return ie;
    }

    /** One Files IE (37) per audio file name. */
    private byte[] audioFileElements() throws IOException {
        ByteArrayOutputStream files = new ByteArrayOutputStream();
        DataOutputStream fd = new DataOutputStream(files);
        for (String name : audioFiles) {
            IeCodec.writeHeader(fd, 37, 4 + name.getBytes().length + 8 + 12 + 20);
            IeCodec.writeString(fd, 32, name);
            IeCodec.writeSwappedInt(fd, 38, 0);
            IeCodec.writeLong(fd, 39, 0);
            IeCodec.writeTag(fd, 40, 16);
            fd.write(new byte[16]);
        }
        return files.toByteArray();
    }

    /** A reply's STP PDU fields followed by the given elements. */
    private static byte[] withElements(StppduMessage r, byte[] elements) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        IeCodec.writeHeader(d, 31, r.bodyLength() + elements.length);
        IeCodec.writeByte(d, 28, r.pduCode);
        IeCodec.writeSwappedInt(d, 20, r.version);
        IeCodec.writeInt(d, 26, r.creationTime);
        IeCodec.writeGuid(d, 29, r.messageId);
        d.write(elements);
        return out.toByteArray();
    }
}

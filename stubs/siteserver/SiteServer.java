package siteserver;

import app.settings.ControlHeader;
import app.settings.Frame;
import app.settings.PduEnvelope;

import com.cyrevia.rios.sw.SW;
import com.cyrevia.rios.udb.Userdb;
import com.cyrevia.rioslite.pb.Rioslite;

import org.apache.commons.io.EndianUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the site server (the real one commands radios and other machines and is not
 * rebuilt here). A plain program that listens on loopback, reads a small site file (users and
 * PINs, ports, groups), accepts the app's logon, sends the user's views, the port frames and group
 * records, answers keep-alives, applies group and channel commands and sends the result to every
 * client, acks PTT and relays audio, positions, chat and map messages between the connected
 * clients; an alert (port frame 131077) goes out with the port's mode (131366).
 * Provisioning (the app's UDP discovery and the profile download) is in Provisioning.java, file
 * transfers in FileTransfers.java.
 *
 * Site file lines ('#' starts a comment):
 *   site ID NAME...
 *   user NAME PIN PORTINDEX [PHONE]   (PHONE: the number provisioning answers for)
 *   port INDEX SHORTNAME TITLE... [@ LAT LON]
 *   group INDEX NAME PORTINDEX...
 *   channel INDEX NAME PORTINDEX...   (a channel, SW net: a type-7 group)
 *   audio NAME   (an audio file of the scheduler, backslash separated path)
 *
 * Usage: SiteServer PORT SITEFILE
 */
public class SiteServer {

    static final int LOGON_REQUEST = 1, LOGON_RESULT = 2, NET_ENTRY = 4, FRAMES = 5, AUDIO = 10,
            LO_DATA = 14, KEEPALIVE = 32, PING = 39, PDU = 58, TX_ACK = 65;
    static final int API_SW = 0x05000000, API_UDB = 0x03000000;

    public static class User {
        String name, pin, phone = "";
        int portIndex;
    }

    public static class PortDef {
        int index;
        String shortName, title;
        double lat, lon;
        boolean hasOrigin;
    }

    /** A group (type-4 record) or, with type 7, a channel (SW net). */
    public static class Group {
        int id, type;
        String name;
        boolean isPrivate;
        int parentId, ownerId;
        final List<Integer> members = new ArrayList<>();
    }

    int siteId = 1;
    String siteName = "Site";
    final Map<String, User> users = new LinkedHashMap<>();
    final List<PortDef> ports = new ArrayList<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final List<Client> clients = new ArrayList<>();
    private int nextGroup = 0x100;
    private int nextSession = 1;
    private ServerSocket server;
    private Thread acceptThread;
    final ChatRooms chat = new ChatRooms(this);
    final StranServer stran = new StranServer(this);
    final FileTransfers fts = new FileTransfers(this);

    public static SiteServer load(File siteFile) throws IOException {
        SiteServer s = new SiteServer();
        try (BufferedReader r = new BufferedReader(new FileReader(siteFile))) {
            String line;
            while ((line = r.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) line = line.substring(0, hash);
                String[] w = line.trim().split("\\s+");
                if (w.length < 2) continue;
                switch (w[0]) {
                    case "site":
                        s.siteId = Integer.parseInt(w[1]);
                        s.siteName = join(w, 2, w.length);
                        break;
                    case "user": {
                        User u = new User();
                        u.name = w[1];
                        u.pin = w[2];
                        u.portIndex = Integer.parseInt(w[3]);
                        if (w.length > 4) u.phone = w[4];
                        s.users.put(u.name, u);
                        break;
                    }
                    case "port": {
                        PortDef p = new PortDef();
                        p.index = Integer.parseInt(w[1]);
                        p.shortName = w[2];
                        int at = Arrays.asList(w).indexOf("@");
                        p.title = join(w, 3, at < 0 ? w.length : at);
                        if (at > 0) {
                            p.hasOrigin = true;
                            p.lat = Double.parseDouble(w[at + 1]);
                            p.lon = Double.parseDouble(w[at + 2]);
                        }
                        s.ports.add(p);
                        break;
                    }
                    case "group":
                    case "channel": {
                        Group g = new Group();
                        g.id = (s.siteId << 16) | Integer.parseInt(w[1]);
                        g.type = w[0].equals("channel") ? 7 : 1;
                        g.name = w[2];
                        for (int i = 3; i < w.length; i++) g.members.add((s.siteId << 16) | Integer.parseInt(w[i]));
                        s.groups.put(g.id, g);
                        break;
                    }
                    case "audio":
                        s.stran.audioFiles.add(w[1]);
                        break;
                    default:
                        break;
                }
            }
        }
        return s;
    }

    static String join(String[] w, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (b.length() > 0) b.append(' ');
            b.append(w[i]);
        }
        return b.toString();
    }

    int assetOf(int portIndex) {
        return (siteId << 16) | portIndex;
    }

    /** Listens on 127.0.0.1; port 0 takes a free port. Returns the port listened on. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "SiteServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        fts.stop();
        dropClients();
    }

    /** Closes every client connection, as a server restart would. */
    public void dropClients() {
        List<Client> all;
        synchronized (clients) {
            all = new ArrayList<>(clients);
            clients.clear();
        }
        for (Client c : all) c.close();
    }

    public int clientCount() {
        synchronized (clients) {
            return clients.size();
        }
    }

    /** Messages of a type received so far from all clients. */
    public synchronized int received(int type) {
        Integer n = receivedCounts.get(type);
        return n == null ? 0 : n;
    }

    private final Map<Integer, Integer> receivedCounts = new LinkedHashMap<>();

    private synchronized void count(int type) {
        receivedCounts.put(type, received(type) + 1);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Client c = new Client(s);
                synchronized (clients) {
                    clients.add(c);
                }
                Thread t = new Thread(c, "SiteServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------ messages

    static byte[] frame(int type, byte[] body) {
        byte[] b = new byte[8 + body.length];
        EndianUtils.writeSwappedInteger(b, 0, b.length);
        EndianUtils.writeSwappedInteger(b, 4, type);
        System.arraycopy(body, 0, b, 8, body.length);
        return b;
    }

    /** One port frame in a type-5 bundle: port id, frame length, frame id, flags 0, payload. */
    static byte[] portFrame(int portId, int frameId, byte[] payload) {
        byte[] b = new byte[22 + payload.length];
        EndianUtils.writeSwappedInteger(b, 0, b.length);
        EndianUtils.writeSwappedInteger(b, 4, FRAMES);
        EndianUtils.writeSwappedInteger(b, 8, portId);
        EndianUtils.writeSwappedInteger(b, 12, 6 + payload.length);
        EndianUtils.writeSwappedInteger(b, 16, frameId);
        EndianUtils.writeSwappedShort(b, 20, (short) 0);
        System.arraycopy(payload, 0, b, 22, payload.length);
        return b;
    }

    static byte[] intPayload(int v) {
        byte[] p = new byte[4];
        EndianUtils.writeSwappedInteger(p, 0, v);
        return p;
    }

    static byte[] doublePayload(double v) {
        byte[] p = new byte[8];
        EndianUtils.writeSwappedDouble(p, 0, v);
        return p;
    }

    /** A type-4 group record with the given operation (0 update, 4 rename). */
    static byte[] groupRecord(Group g, int op) {
        int n = g.members.size();
        byte[] b = new byte[149 + 8 * n];
        EndianUtils.writeSwappedInteger(b, 0, b.length);
        EndianUtils.writeSwappedInteger(b, 4, NET_ENTRY);
        EndianUtils.writeSwappedInteger(b, 8, g.id);
        b[16] = (byte) g.type;
        byte[] name = g.name.getBytes();
        System.arraycopy(name, 0, b, 17, Math.min(name.length, 127));
        b[145] = (byte) op;
        b[147] = (byte) n;
        for (int i = 0; i < n; i++) {
            int off = 149 + 8 * i;
            EndianUtils.writeSwappedShort(b, off, (short) 2);
            EndianUtils.writeSwappedInteger(b, off + 4, g.members.get(i));
        }
        return b;
    }

    SW.Net toNet(Group g) {
        SW.Net.Builder nb = SW.Net.newBuilder().setNetId(g.id).setName(g.name).setNetEnabled(true)
                .setNetType(SW.NetType.NT_CHANNEL).setParentNetId(g.parentId).setNetOwnerId(g.ownerId)
                .setIsPrivate(g.isPrivate);
        for (int m : g.members) {
            nb.addNetMembers(SW.NetMember.newBuilder().setNetMemberType(SW.NetMemberType.NMT_PORT)
                    .setSiteID((m >> 16) & 0xFFFF).setPortIndex(m & 0xFFFF).setPriority(0).setSubID("").build());
        }
        return nb.build();
    }

    static byte[] pbApi(int sessionId, int apiId, byte[] body) {
        byte[] b = new byte[28 + body.length];
        EndianUtils.writeSwappedInteger(b, 0, b.length);
        EndianUtils.writeSwappedInteger(b, 4, LO_DATA);
        EndianUtils.writeSwappedInteger(b, 8, sessionId);
        EndianUtils.writeSwappedInteger(b, 12, 1);
        EndianUtils.writeSwappedInteger(b, 16, 0x20);
        EndianUtils.writeSwappedInteger(b, 20, body.length + 4);
        EndianUtils.writeSwappedInteger(b, 24, apiId);
        System.arraycopy(body, 0, b, 28, body.length);
        return b;
    }

    /** The user database's answer to a logon: the user's views, all of the app's lists (users and channels too). */
    static Userdb.UDBOperation views() {
        Userdb.RIOSLiteViews v = Userdb.RIOSLiteViews.newBuilder().setAssetListView(true).setChatRoomsView(true)
                .setFileTransView(true).setGroupListView(true).setMapGroupView(true).setVideoFeedsView(true)
                .setCameraView(true).setVoipListView(true).setChannelListView(true).build();
        return Userdb.UDBOperation.newBuilder().setUDBCommand(Userdb.UDBCommandCode.UDB_USER_ACCESS)
                .addGroups(Userdb.AccessRightsGroup.newBuilder().setRIOSLiteAccess(v)).build();
    }

    void broadcast(byte[] m, Client except) {
        List<Client> all;
        synchronized (clients) {
            all = new ArrayList<>(clients);
        }
        for (Client c : all) {
            if (c != except && c.loggedOn) c.send(m);
        }
    }

    void sendChannel(SW.SwOperationType op, Group g) {
        byte[] body = SW.SwMessage.newBuilder().setOpType(op).setNet(toNet(g)).build().toByteArray();
        broadcast(pbApi(0, API_SW, body), null);
    }

    /** A group command (type-4 record from a client): op 0 create, 1 delete, 2 add, 3 remove, 4 rename. */
    synchronized void onGroupCommand(byte[] m) {
        int netId = EndianUtils.readSwappedInteger(m, 8);
        int type = m[16] & 0xFF;
        int end = 17;
        while (end < 145 && m[end] != 0) end++;
        String name = new String(m, 17, end - 17);
        int op = m[145];
        int n = m[147] & 0xFF;
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(EndianUtils.readSwappedInteger(m, 149 + 8 * i + 4));
        Group g = groups.get(netId);
        switch (op) {
            case 0:
                g = new Group();
                g.id = (siteId << 16) | nextGroup++;
                g.type = type == 0 ? 1 : type;
                g.name = name.isEmpty() ? "Group " + (g.id & 0xFFFF) : name;
                g.members.addAll(list);
                groups.put(g.id, g);
                broadcast(groupRecord(g, 0), null);
                break;
            case 2:
                if (g == null) return;
                for (int a : list) if (!g.members.contains(a)) g.members.add(a);
                broadcast(groupRecord(g, 0), null);
                break;
            case 1:
                if (g != null) g.members.clear();
                // fall through: a group without members is deleted, and the clients drop it
            case 3:
                if (g == null) return;
                g.members.removeAll(list);
                if (g.members.isEmpty()) groups.remove(g.id);
                broadcast(groupRecord(g, 0), null);
                break;
            case 4:
                if (g == null) return;
                g.name = name;
                broadcast(groupRecord(g, 4), null);
                break;
            default:
                break;
        }
    }

    /** A channel command (SW message through PB API 0x05000000). */
    synchronized void onSwCommand(SW.SwMessage sw) {
        SW.Net net = sw.getNet();
        Group g = groups.get(net.getNetId());
        switch (sw.getOpType()) {
            case OP_ADDNET:
                g = new Group();
                g.id = (siteId << 16) | nextGroup++;
                g.type = 7;
                g.name = net.getName();
                g.isPrivate = net.getIsPrivate();
                g.parentId = net.getParentNetId();
                g.ownerId = net.getNetOwnerId();
                for (SW.NetMember nm : net.getNetMembersList()) g.members.add((nm.getSiteID() << 16) | nm.getPortIndex());
                groups.put(g.id, g);
                sendChannel(SW.SwOperationType.OP_ADDNET, g);
                break;
            case OP_ADDMB:
                if (g == null) return;
                for (SW.NetMember nm : net.getNetMembersList()) {
                    int a = (nm.getSiteID() << 16) | nm.getPortIndex();
                    if (!g.members.contains(a)) g.members.add(a);
                }
                sendChannel(SW.SwOperationType.OP_ADDMB, g);
                break;
            case OP_DELMB:
                if (g == null) return;
                for (SW.NetMember nm : net.getNetMembersList()) g.members.remove(Integer.valueOf((nm.getSiteID() << 16) | nm.getPortIndex()));
                sendChannel(SW.SwOperationType.OP_DELMB, g);
                break;
            default:
                break;
        }
    }

    /** The clients that should hear a transmission to this destination (a group or a port). */
    List<Client> audience(int destination, Client from) {
        Group g;
        synchronized (this) {
            g = groups.get(destination);
        }
        List<Client> out = new ArrayList<>();
        synchronized (clients) {
            for (Client c : clients) {
                if (c == from || !c.loggedOn) continue;
                if (g != null ? g.members.contains(c.asset) : (destination == c.asset || destination == 0)) out.add(c);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ one client

    class Client implements Runnable {
        final Socket socket;
        final OutputStream out;
        boolean loggedOn;
        int asset, session;
        String user = "";

        Client(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
        }

        synchronized void send(byte[] m) {
            try {
                out.write(m);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (clients) {
                clients.remove(this);
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    int len = EndianUtils.readSwappedInteger(head, 0);
                    if (len < 8 || len > 16 * 1024 * 1024) throw new IOException("bad length " + len);
                    byte[] m = Arrays.copyOf(head, len);
                    in.readFully(m, 8, len - 8);
                    int type = EndianUtils.readSwappedInteger(m, 4);
                    count(type);
                    handle(type, m);
                }
            } catch (EOFException | SocketException e) {
                // closed
            } catch (Exception e) {
                System.err.println("SiteServer: " + e);
            }
            close();
        }

        void handle(int type, byte[] m) throws Exception {
            if (type == LOGON_REQUEST) {
                logon(m);
                return;
            }
            if (!loggedOn) return;
            switch (type) {
                case KEEPALIVE:
                case PING:
                    send(frame(type, Arrays.copyOfRange(m, 8, m.length)));
                    break;
                case PDU: {
                    PduEnvelope env = new PduEnvelope();
                    env.parse(m);
                    Rioslite.RIOSLitePdu pdu = env.getPdu();
                    if (pdu == null) break;
                    if (pdu.getPduType() == Rioslite.PduType.KEEP_ALIVE_REQ) {
                        PduEnvelope resp = new PduEnvelope();
                        resp.sessionId = session;
                        resp.hasPdu = 1;
                        resp.payload = Rioslite.RIOSLitePdu.newBuilder().setPduType(Rioslite.PduType.KEEP_ALIVE_RESP)
                                .setAssetID(asset).build().toByteArray();
                        send(resp.toBytes());
                    } else if (pdu.getPduType() == Rioslite.PduType.SESSION_STOP) {
                        // the session ends; the client closes the connection
                        loggedOn = false;
                    }
                    break;
                }
                case NET_ENTRY:
                    onGroupCommand(m);
                    break;
                case StranServer.STP_PDU:
                    stran.onPdu(this, m);
                    break;
                case FileTransfers.FTS:
                    fts.onPdu(this, m);
                    break;
                case LO_DATA: {
                    int apiId = EndianUtils.readSwappedInteger(m, 24);
                    if (apiId == API_SW) {
                        onSwCommand(SW.SwMessage.parseFrom(Arrays.copyOfRange(m, 28, m.length)));
                    } else if (apiId == ChatRooms.API_CHAT) {
                        chat.onPdu(this, Arrays.copyOfRange(m, 28, m.length));
                    } else {
                        broadcast(m, this);
                    }
                    break;
                }
                case TX_ACK: {
                    ControlHeader h = new ControlHeader(m);
                    h.status = 1;
                    send(h.toBytes());
                    break;
                }
                case AUDIO: {
                    int destination = EndianUtils.readSwappedInteger(m, 9);
                    for (Client c : audience(destination, this)) c.send(m);
                    break;
                }
                case FRAMES: {
                    // port state from a client (alerts, connect requests) goes to every client
                    int pos = 8;
                    while (pos + 8 <= m.length) {
                        int portId = EndianUtils.readSwappedInteger(m, pos);
                        int flen = EndianUtils.readSwappedInteger(m, pos + 4);
                        Frame f = Frame.parse(m, flen, pos + 8);
                        if (f != null) {
                            byte[] payload = f.getPayload() == null ? new byte[0] : f.getPayload();
                            // an alert raised (1) or cleared (0) is the port's mode, which the alert screen shows
                            if (f.getFrameId() == 131077) broadcast(portFrame(portId, 131366, payload), null);
                            broadcast(portFrame(portId, f.getFrameId(), payload), null);
                        }
                        pos += 8 + flen;
                    }
                    break;
                }
                default:
                    // positions, video, snapshots, chat text and schedule PDUs; a position
                    // (media subtype 5 record, 8 or 9 locations) goes out with its sender's asset id in the offset field
                    if ((type == 49 || type == 52) && m.length > 24 && (m[21] == 5 || m[21] == 8 || m[21] == 9)) EndianUtils.writeSwappedInteger(m, 12, asset);
                    broadcast(m, this);
                    break;
            }
        }

        void logon(byte[] m) {
            int end = 32;
            while (end < 96 && m[end] != 0) end++;
            String name = new String(m, 32, end - 32);
            end = 96;
            while (end < 160 && m[end] != 0) end++;
            String pin = new String(m, 96, end - 96);
            User u = users.get(name);
            int code = u == null ? 1 : (u.pin.equals(pin) ? 0 : 3);
            byte[] r = new byte[48];
            EndianUtils.writeSwappedInteger(r, 0, 48);
            EndianUtils.writeSwappedInteger(r, 4, LOGON_RESULT);
            if (code == 0) {
                synchronized (SiteServer.this) {
                    session = nextSession++;
                }
                asset = assetOf(u.portIndex);
                user = name;
                EndianUtils.writeSwappedInteger(r, 8, session);
                EndianUtils.writeSwappedInteger(r, 12, 1);
                EndianUtils.writeSwappedInteger(r, 20, asset);
                EndianUtils.writeSwappedInteger(r, 24, 44);
                EndianUtils.writeSwappedInteger(r, 28, siteId);
            }
            EndianUtils.writeSwappedInteger(r, 16, code);
            send(r);
            if (code != 0) return;
            loggedOn = true;
            send(pbApi(session, API_UDB, views().toByteArray()));
            for (PortDef p : ports) {
                int id = assetOf(p.index);
                send(portFrame(id, 65538, p.title.getBytes()));
                send(portFrame(id, 65541, p.shortName.getBytes()));
                send(portFrame(id, 131084, intPayload(1)));
                send(portFrame(id, 131075, intPayload(1)));
                send(portFrame(id, 131370, intPayload(1)));  // a chat member (alias) of the site
                if (p.hasOrigin) {
                    send(portFrame(id, 459273, doublePayload(p.lat)));
                    send(portFrame(id, 459274, doublePayload(p.lon)));
                    send(portFrame(id, 131585, intPayload(1)));  // a scale: the app places a port at its origin only with one
                }
            }
            List<Group> all;
            synchronized (SiteServer.this) {
                all = new ArrayList<>(groups.values());
            }
            for (Group g : all) {
                if (g.type == 7) {
                    send(pbApi(session, API_SW, SW.SwMessage.newBuilder().setOpType(SW.SwOperationType.OP_ADDNET).setNet(toNet(g)).build().toByteArray()));
                } else {
                    send(groupRecord(g, 0));
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SiteServer PORT SITEFILE");
            System.exit(2);
        }
        SiteServer s = load(new File(args[1]));
        int port = s.start(Integer.parseInt(args[0]));
        new Provisioning(s, port).start(5955, 5956, 5916);
        System.out.println("Site server stand-in for site " + s.siteId + " (" + s.siteName + ") listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

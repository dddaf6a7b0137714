package siteserver;

import app.transfer.FtsPdu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The file-transfer part of the site server stand-in (stubs/siteserver/SiteServer.java; the real
 * transfer service is not rebuilt here). It keeps the requests the clients send as FTS PDUs
 * (message type 44): a request (pduCode 1) is acked to its sender (11) and offered, as sent, to
 * its destinations. The sender then uploads each file with POST over HTTP on 127.0.0.1:5917 (the
 * port the app's code fixes), which is kept in memory; once a file is whole its destinations get
 * its status (12, ready), once all are, the request's status (13, ready). A destination downloads
 * a file with GET and "range=FROM,TO" (TO excluded) and sends its transfer state (8), which goes
 * to the request's sender. Other FTS PDUs go to the other clients as they are. Port 5917 is opened
 * at the first request (every session test starts a site server: a fixed port for all would
 * clash); while another program holds it, no files are stored or served.
 */
class FileTransfers {
    static final int FTS = 44, HTTP_PORT = 5917;

    /** A request as the site keeps it: its sender, destinations and files (sizes and the stored data). */
    private static class Request {
        UUID id;
        int sender;
        final List<Integer> destinations = new ArrayList<>();
        final Map<UUID, Long> sizes = new LinkedHashMap<>();
        final Map<UUID, byte[]> stored = new HashMap<>();
    }

    private final SiteServer server;
    private final Map<UUID, Request> requests = new HashMap<>();
    private volatile HttpServer http;

    FileTransfers(SiteServer server) {
        this.server = server;
    }

    /** The elements of part of a PDU: each a 4-byte head (value length << 8 | id) and its value. */
    private static Map<Integer, List<byte[]>> elements(byte[] b, int from, int to) {
        Map<Integer, List<byte[]>> out = new HashMap<>();
        ByteBuffer buf = ByteBuffer.wrap(b, from, to - from);
        while (buf.remaining() >= 4) {
            int head = buf.getInt();
            byte[] value = new byte[(head >> 8) & 0x7FFFFF];
            buf.get(value);
            out.computeIfAbsent(head & 0xFF, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    private static Map<Integer, List<byte[]>> elements(byte[] value) {
        return elements(value, 0, value.length);
    }

    private static UUID guid(byte[] v) {
        ByteBuffer b = ByteBuffer.wrap(v);
        return new UUID(b.getLong(), b.getLong());
    }

    /** A GUID as the app's URLs write it: 32 hex digits. */
    private static UUID guid(String hex) {
        return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16));
    }

    synchronized void onPdu(SiteServer.Client from, byte[] m) throws IOException {
        Map<Integer, List<byte[]>> pdu = elements(m, 12, m.length);  // after the message head and the PDU's own
        int code = pdu.get(1).get(0)[0];
        Request known = pdu.containsKey(97) ? requests.get(guid(pdu.get(97).get(0))) : null;
        if (code == 1 && pdu.containsKey(134)) {
            Map<Integer, List<byte[]>> req = elements(pdu.get(134).get(0));
            Request r = new Request();
            r.id = guid(req.get(97).get(0));
            r.sender = from.asset;
            for (byte[] file : req.getOrDefault(133, new ArrayList<>())) {
                Map<Integer, List<byte[]>> f = elements(file);
                r.sizes.put(guid(f.get(44).get(0)), ByteBuffer.wrap(f.get(39).get(0)).getLong());
            }
            for (byte[] asset : elements(req.get(35).get(0)).getOrDefault(34, new ArrayList<>())) {
                r.destinations.add(ByteBuffer.wrap(asset).getInt());
            }
            requests.put(r.id, r);
            openHttp();
            FtsPdu ack = new FtsPdu();
            ack.pduCode = 11;
            ack.sourceId = r.id;
            from.send(SiteServer.frame(FTS, ack.toBytes()));
            for (int d : r.destinations) sendTo(d, m);
        } else if (code == 8 && known != null) {
            sendTo(known.sender, m);
        } else {
            server.broadcast(m, from);
        }
    }

    private void sendTo(int asset, byte[] m) {
        for (SiteServer.Client c : server.audience(asset, null)) c.send(m);
    }

    private void tellDestinations(Request r, FtsPdu pdu) throws IOException {
        for (int d : r.destinations) sendTo(d, SiteServer.frame(FTS, pdu.toBytes()));
    }

    private void openHttp() {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
        } catch (IOException e) {
            System.err.println("SiteServer: file transfers: port " + HTTP_PORT + ": " + e);
            return;
        }
        http.createContext("/", this::onHttp);
        http.start();
    }

    void stop() {
        HttpServer h = http;
        if (h != null) h.stop(0);
    }

    /** "/src=PORT;guid=REQUEST&tid=..&fid=FILE&rid=..&range=FROM,TO" (GET) or "..&ftsclient=1" (POST). */
    private void onHttp(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String part : ex.getRequestURI().getPath().substring(1).split("[;&]")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) q.put(kv[0], kv[1]);
        }
        byte[] body;
        if ("POST".equals(ex.getRequestMethod())) {
            body = upload(guid(q.get("guid")), guid(q.get("fid")), ex.getRequestBody().readAllBytes());
        } else {
            body = download(guid(q.get("guid")), guid(q.get("fid")), q.get("range").split(","));
        }
        int code = body == null ? 404 : 200;
        if (body == null) body = "not found".getBytes();
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Keeps an uploaded file; when it is whole its destinations hear it is ready, and of the request once all are. */
    private synchronized byte[] upload(UUID request, UUID file, byte[] data) throws IOException {
        Request r = requests.get(request);
        if (r == null || !r.sizes.containsKey(file)) return null;
        r.stored.put(file, data);
        if (data.length != r.sizes.get(file)) return "INCOMPLETE".getBytes();
        FtsPdu status = new FtsPdu();
        status.pduCode = 12;
        status.sourceId = r.id;
        status.transferId = file;
        status.resultCode = 2;
        tellDestinations(r, status);
        for (UUID f : r.sizes.keySet()) {
            if (!r.stored.containsKey(f) || r.stored.get(f).length != r.sizes.get(f)) return "OK".getBytes();
        }
        FtsPdu ready = new FtsPdu();
        ready.pduCode = 13;
        ready.sourceId = r.id;
        ready.resultDetail = 2;
        tellDestinations(r, ready);
        return "OK".getBytes();
    }

    private synchronized byte[] download(UUID request, UUID file, String[] range) {
        Request r = requests.get(request);
        byte[] data = r == null ? null : r.stored.get(file);
        if (data == null) return null;
        int to = Math.min(Integer.parseInt(range[1]), data.length);
        return Arrays.copyOfRange(data, Math.min(Integer.parseInt(range[0]), to), to);
    }
}

package siteserver;

import com.cyrevia.rios.config.RiosConfig;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;

/**
 * Provisioning part of the site server stand-in (stubs/siteserver/SiteServer.java): answers the
 * app's UDP discovery "RSP|phone|ip" (received on every address at the port it is given, 5955 for
 * the app) on the sender's port 5956 with the URL of the phone's profile, and serves that profile
 * over HTTP on loopback (port 5916 for the app), as /PHONE/prov.rsp and as /udb/getrsp/USER/PHONE:
 * base64 of a user profile holding the site list (this site at 127.0.0.1 and the server's port)
 * and a client key package made with the JDK's keytool, protected by the user's PIN.
 */
public class Provisioning {
    private final SiteServer site;
    private final int sitePort;
    private DatagramSocket udp;
    private HttpServer http;

    public Provisioning(SiteServer site, int sitePort) {
        this.site = site;
        this.sitePort = sitePort;
    }

    /** Starts the HTTP server on httpPort of loopback and the UDP responder on udpPort. */
    public void start(int udpPort, final int replyPort, int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                SiteServer.User u = null;
                for (SiteServer.User each : site.users.values()) {
                    if (!each.phone.isEmpty() && (path.equals("/" + each.phone + "/prov.rsp")
                            || path.equals("/udb/getrsp/" + each.name + "/" + each.phone))) u = each;
                }
                byte[] body;
                int code;
                if (u == null) {
                    code = 404;
                    body = "not found".getBytes();
                } else {
                    try {
                        code = 200;
                        body = Base64.getEncoder().encode(profile(u).toByteArray());
                    } catch (Exception e) {
                        code = 500;
                        body = e.toString().getBytes();
                    }
                }
                ex.sendResponseHeaders(code, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        http.start();
        udp = new DatagramSocket(udpPort);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1500];
                while (!udp.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        String[] req = new String(p.getData(), 0, p.getLength()).split("\\|");
                        if (req.length < 2 || !req[0].equals("RSP") || userByPhone(req[1]) == null) continue;
                        byte[] reply = String.format("http://127.0.0.1:%d/%s/prov.rsp", http.getAddress().getPort(), req[1]).getBytes();
                        udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), replyPort));
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "SiteServer-provisioning");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (udp != null) udp.close();
        if (http != null) http.stop(0);
    }

    SiteServer.User userByPhone(String phone) {
        for (SiteServer.User u : site.users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    RiosConfig.RIOSUserProfile profile(SiteServer.User u) throws Exception {
        RiosConfig.RIOSLiteSite s = RiosConfig.RIOSLiteSite.newBuilder()
                .setSiteName(site.siteName).setSiteID(site.siteId).setSiteIP("127.0.0.1").setSitePort(sitePort)
                .setClientName(u.name).setIsActive(true).setVPNServerIP("").setVPNSubnet("").setVPNCACert("")
                .setVPNGroupName("").setRiosPin(u.pin).setIsVPN(false).setVPNType("NONE").build();
        RiosConfig.RIOSSiteList list = RiosConfig.RIOSSiteList.newBuilder()
                .setLogonSiteID(site.siteId).setNumSites(1).addSiteList(s).build();
        return RiosConfig.RIOSUserProfile.newBuilder()
                .setProfileName(u.name).setEncodingType(0).setSitelistBuffer(list.toByteString())
                .setClientCertName(u.name + ".p12").setClientCertData(ByteString.copyFrom(keyPackage(u)))
                .build();
    }

    /**
     * A PKCS#12 package with a new key pair under the user's name, protected by the PIN (keytool
     * wants a longer password, so the package is written again with the PIN).
     */
    static byte[] keyPackage(SiteServer.User u) throws Exception {
        File f = File.createTempFile("client", ".p12");
        f.delete();
        String pass = "made-by-keytool";
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", u.name, "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + u.name, "-validity", "365", "-storetype", "PKCS12", "-keystore", f.getPath(),
                "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore made = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(f)) {
            made.load(in, pass.toCharArray());
        }
        f.delete();
        KeyStore out = KeyStore.getInstance("PKCS12");
        out.load(null, null);
        out.setKeyEntry(u.name, made.getKey(u.name, pass.toCharArray()), u.pin.toCharArray(), made.getCertificateChain(u.name));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        out.store(b, u.pin.toCharArray());
        return b.toByteArray();
    }
}

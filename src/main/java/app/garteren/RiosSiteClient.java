package app.garteren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.AudioFrameInfo;
import app.settings.CameraPacket;
import app.settings.ChatItem;
import app.settings.ChatSession;
import app.settings.ControlHeader;
import app.settings.FileUtils;
import app.settings.Frame;
import app.settings.LoDataMessage;
import app.settings.LogonResult;
import app.settings.NetAddress;
import app.settings.NetEntry;
import app.settings.Network2;
import app.settings.PduEnvelope;
import app.settings.Port;
import app.settings.PositionRecord;
import app.settings.SiteConfig;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;
import app.transfer.FtsPdu;

import com.cyrevia.chat.Chat;
import com.google.protobuf.ExtensionRegistryLite;
import com.cyrevia.chat.Api;
import com.cyrevia.rios.sw.SW;
import com.cyrevia.rioslite.ConfigController;
import com.cyrevia.rioslite.ConnectionLossReceiver;
import com.cyrevia.rioslite.DeviceStateReceiver;
import com.cyrevia.rioslite.FrameListener;
import com.cyrevia.rioslite.LocationReporter;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.RIOSLiteService;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.rioslite.pb.Rioslite;
import com.cyrevia.sound.AudioStreamReceiver;
import com.cyrevia.sound.SoundEngine;

import org.apache.commons.io.EndianUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The session with one site: it owns the site's socket and writer, logs on, reassembles and
 * dispatches what the site sends, keeps the session alive, runs PTT, and posts events to the
 * service (notifyService/postToService) and to the screen that is attached (notifyUiHandler).
 * Messages are framed both ways as int32 LE total length, int32 LE type, then the body.
 */
public class RiosSiteClient {

    // Message types on the site connection
    public static final int MSG_LOGON_REQUEST = 1;
    public static final int MSG_LOGON_RESULT = 2;
    public static final int MSG_NET_ENTRY = 4;
    public static final int MSG_FRAMES = 5;
    public static final int MSG_AUDIO = 10;
    public static final int MSG_LO_DATA = 14;
    public static final int MSG_KEEPALIVE = 32;
    public static final int MSG_PING = 39;
    public static final int MSG_STP_PDU = 42;
    public static final int MSG_FTS_PDU = 44;
    public static final int MSG_MEDIA = 49;
    public static final int MSG_MEDIA_HEARTBEAT = 52;
    public static final int MSG_PDU_ENVELOPE = 58;
    public static final int MSG_TX_ACK = 65;

    // PB API ids carried in LO data (loid 0x20)
    public static final int API_SW = 0x05000000;
    public static final int API_CHAT = 0x18000000;
    public static final int API_MAP = 0x1A000000;
    public static final int API_UDB = 0x03000000;

    /** Application id sent in the logon request. */
    public static final int APPLICATION_ID = 7;
    static final int LOGON_RECORD_SIZE = 16 + 16 + 64 + 64;
    static final int MAX_MESSAGE = 4 * 1024 * 1024;

    // ---- statics shared by every session: the logon (current) session and its port
    private static RiosSiteClient currentSite;
    public static Port logonPort = new Port("", "", 0);
    public static int sessionSeq = 0;
    public static TransmissionController sharedBuffer = new TransmissionController();
    private static String pushToken = "";
    private static String appVersion = "";
    private static int audioQueued = 0;

    // ---- this session
    public SiteConfig siteConfig;
    public ChannelController channelController;
    public ConfigController udbHandler;
    public long sentBytes = 0;
    public long receivedBytes = 0;
    public int txCount = 0;
    public int txAckCount = 0;
    public int txChannelId = 0;
    public String serverCaps = "";

    private final RIOSLiteService service;
    private final Handler serviceHandler;
    private final ConnectionController controller;
    private LocationReporter loginProxy;
    private volatile Handler uiCallback;
    private RemoteSocketImpl socket;
    private final PacketWriter writer;
    private final TalkGroupRegistry netsStore;

    private final ConnectionController.LogonInfo logonInfo = new ConnectionController.LogonInfo();
    private UUID clientGuid = new UUID(0, 0);
    private PrivateKey privateKey;
    private X509Certificate[] certificates;

    private byte[] pending = new byte[16384];
    private int pendingLength = 0;

    private volatile boolean logonComplete = false;
    private volatile boolean resetting = false;
    private volatile boolean serverReady = false;
    private volatile boolean locked = false;
    private volatile boolean connectionLossAlarm = false;
    private volatile boolean muted = false;
    private boolean txSecondary = false;
    private boolean debugLogging = false;
    private int logonStage = 0;
    private int sessionId = 0;
    private int connectFailures = 0;
    private int reconnectCount = 0;
    private int idleState = 0;
    private Exception lastError;
    private final StringBuilder debugLog = new StringBuilder();
    private ArrayList<String> pendingLogs = new ArrayList<>();

    private NetEntry voxGroup;
    private Port txPort;
    private int[] gpsTracked = new int[0];
    private int pendingAcks = 0;
    private CameraPacket txInfo;
    private FrameListener cameraCallback;

    private volatile int keepAlivesUnanswered = 0;
    private volatile long keepAliveSentAt = 0;
    private volatile long keepAliveAnsweredAt = 0;
    private boolean keepAlivePending = false;
    private int shortClicks = 0;

    // transmission acks asked for and received; the ack may come back before the check is set
    private volatile int txAcksRequested = 0;
    private volatile int txAcksReceived = 0;
    private final Runnable txCheck = new Runnable() {
        @Override
        public void run() {
            if (txAcksReceived < txAcksRequested) {
                AppLog.warn("TXACK", "Transmission Ack not received in time.");
                notifyService(65, null);
            }
        }
    };
    private final Runnable connectionLossCheck = new Runnable() {
        @Override
        public void run() {
            postToService(76, RiosSiteClient.this);
        }
    };
    private final Runnable delayedPttDown = new Runnable() {
        @Override
        public void run() {
            postToService(71, null);
        }
    };

    public RiosSiteClient(RIOSLiteService service, SiteConfig config, Handler handler, ConnectionController controller, LocationReporter listener) {
        this.service = service;
        this.serviceHandler = handler;
        this.controller = controller;
        this.loginProxy = listener;
        this.siteConfig = config;
        this.socket = new RemoteSocketImpl(this, config);
        this.writer = new PacketWriter(this);
        this.netsStore = new TalkGroupRegistry(0, "", "");
        this.channelController = new ChannelController(this);
        this.udbHandler = new ConfigController(this);
    }

    // ------------------------------------------------------------------ statics

    /** The logon session: the one whose site is the logon site. */
    public static RiosSiteClient getLogonSite() {
        return currentSite;
    }

    public static RiosSiteClient getCurrent() {
        return currentSite;
    }

    public static RiosSiteClient getInstance() {
        return currentSite;
    }

    public static RiosSiteClient getActive() {
        return currentSite;
    }

    public static RiosSiteClient getLogonClient() {
        return currentSite;
    }

    public static void setCurrentSite(RiosSiteClient site) {
        currentSite = site;
    }

    public static int getLogonSiteId() {
        return SiteListManager.getLogonSiteId();
    }

    /** This client's own port (asset) id, given by the site at logon. */
    public static int getAssetId() {
        return logonPort.portId;
    }

    public static int getEmergencyCode() {
        return getAssetId();
    }

    /** The chat member id of this client: its asset id written as site.port. */
    public static String getChatMemberId() {
        return String.format(Locale.US, "%d.%d", (getAssetId() >> 16) & 0xFFFF, getAssetId() & 0xFFFF);
    }

    public static void setPushToken(String token) {
        pushToken = token == null ? "" : token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public static void noteAudioQueued() {
        audioQueued++;
    }

    /** Posts an event to the service's handler. */
    public static void notifyService(int what, Object obj) {
        RIOSLiteService svc = RIOSLiteService.getInstance();
        if (svc != null) {
            Message.obtain(svc.getHandler(), what, obj).sendToTarget();
        }
    }

    /** Posts an event to the screen attached to the logon session, or to the service when none is. */
    public static void notifyActivity(int what, Object obj) {
        RiosSiteClient site = currentSite;
        if (site != null && site.uiCallback != null) {
            site.notifyUiHandler(what, obj);
        } else {
            notifyService(what, obj);
        }
    }

    // ------------------------------------------------------------------ events

    public void setUiCallback(Handler handler) {
        uiCallback = handler;
    }

    public void notifyUiHandler(int what, Object obj) {
        Handler h = uiCallback;
        if (h != null) {
            Message.obtain(h, what, obj).sendToTarget();
        }
    }

    public void postToService(int what, Object obj) {
        if (serviceHandler != null) {
            Message.obtain(serviceHandler, what, obj).sendToTarget();
        } else {
            notifyService(what, obj);
        }
    }

    public void notifyConnectionState(RemoteSocket.ConnectionState state) {
        notifyUiHandler(8, this);
    }

    public void notifyRefresh() {
        postToService(86, null);
    }

    public boolean isDebugLogging() {
        return debugLogging;
    }

    public void logDebug(String text) {
        AppLog.debug("RIOSSite", text);
        synchronized (debugLog) {
            if (debugLogging) {
                debugLog.append(text).append('\n');
            }
        }
    }

    public void openLogFile() {
        synchronized (debugLog) {
            debugLogging = true;
            debugLog.setLength(0);
        }
    }

    public void closeLogFile() {
        synchronized (debugLog) {
            if (debugLogging && debugLog.length() > 0) {
                try {
                    File f = new File(RIOSLiteApp.getInstance().getFilesDir(), "session.log");
                    FileOutputStream fos = new FileOutputStream(f, true);
                    try {
                        fos.write(debugLog.toString().getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    AppLog.error("RIOSSite", e.toString());
                }
            }
            debugLogging = false;
            debugLog.setLength(0);
        }
    }

    /** Writes the current connection state to the log. */
    public void logConnError() {
        AppLog.info("RIOSSite", String.format("%s: %s logon=%s", toString(), getConnectionStatus(), logonComplete));
    }

    public void logRemote(String type, String text) {
        if (!isConnected()) return;
        Rioslite.LiteLogEvent ev = Rioslite.LiteLogEvent.newBuilder()
                .setLevel(Rioslite.TLogCategory.LOG_RLT_VALUE)
                .setLogMessage(text)
                .setUserId(logonInfo.user)
                .setLogType(type)
                .build();
        sendPdu(Rioslite.RIOSLitePdu.newBuilder()
                .setPduType(Rioslite.PduType.LOG_MESSAGE)
                .setAssetID(getAssetId())
                .setLogEvent(ev));
    }

    public void setPendingLogs(String[] logs) {
        pendingLogs = new ArrayList<>(Arrays.asList(logs));
    }

    public ArrayList<String> getPendingLogs() {
        return pendingLogs;
    }

    /** Shows the connection-loss (or restored) alert screen. */
    public void broadcastAlert(int type) {
        Context ctx = RIOSLiteApp.getInstance().getApplicationContext();
        Intent i = new Intent(ConnectionLossReceiver.connectionLossAction);
        i.setPackage(ctx.getPackageName());
        i.putExtra("AlertType", type);
        ctx.sendBroadcast(i);
    }

    public void setConnectionLossAlarm(boolean raised, int type) {
        connectionLossAlarm = raised;
    }

    // ------------------------------------------------------------------ site

    public void attachSite(SiteConfig config) {
        siteConfig = config;
        config.owner = this;
        socket.applySettings(config);
    }

    public int getSiteId() {
        return siteConfig.siteId;
    }

    public String getSiteName() {
        return siteConfig.siteName;
    }

    public String getSiteDescriptor() {
        return String.format(Locale.US, "%s [%s]", siteConfig.siteName, getConnectionState());
    }

    public boolean isActiveSite() {
        return this == currentSite;
    }

    public boolean isLocalSite() {
        return siteConfig.siteId == getLogonSiteId();
    }

    public String getUsername() {
        return logonInfo.user;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public RIOSLiteService getRioService() {
        return service;
    }

    public NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) RIOSLiteApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public String getNetworkName() {
        NetworkInfo ni = getNetworkInfo();
        return ni == null ? "none" : ni.getTypeName();
    }

    public String getNetworkDescription() {
        return String.format(Locale.US, "%s %s:%d %s", getNetworkName(), siteConfig.siteIp, siteConfig.sitePort, getConnectionState());
    }

    /** Stores the credentials this session logs on with; the user id defaults to the site's client name. */
    public void setLogonInfo(String user, String password) {
        logonInfo.user = (user == null || user.isEmpty()) ? siteConfig.getClientName() : user;
        logonInfo.password = password;
    }

    public ConnectionController.LogonInfo getLogonInfo() {
        return logonInfo;
    }

    public void setCredentials(PrivateKey key, X509Certificate[] chain) {
        privateKey = key;
        certificates = chain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public void setLoginProxy(LocationReporter proxy) {
        loginProxy = proxy;
    }

    public boolean supportsFeature44() {
        return serverCaps.contains("44");
    }

    // ------------------------------------------------------------------ connection

    public RemoteSocketImpl getSocketClient() {
        return socket;
    }

    public PacketWriter getWriter() {
        return writer;
    }

    public TalkGroupRegistry getNetsStore() {
        return netsStore;
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    /** True while the socket is connecting or connected: the session needs no new connect. */
    public boolean isConnecting() {
        RemoteSocket.ConnectionState s = socket.getState();
        return s == RemoteSocket.ConnectionState.CONNECTING || s == RemoteSocket.ConnectionState.CONNECTED;
    }

    public boolean isLogonComplete() {
        return logonComplete;
    }

    /** True while a connection-loss alarm is raised and not yet answered by a new logon. */
    public boolean isConnectionLossAlarm() {
        return connectionLossAlarm;
    }

    public RemoteSocket.ConnectionState getConnectionStatus() {
        return socket.getState();
    }

    public RemoteSocket.ConnectionState getSocketState() {
        return socket.getState();
    }

    public String getConnectionState() {
        if (logonComplete) return "Logged On";
        return socket.getState().toString();
    }

    public String getLogonStageName() {
        switch (logonStage) {
            case 1:
                return "Connected";
            case 2:
                return "Logging On";
            case 4:
                return "Logged On";
            default:
                return "Offline";
        }
    }

    public Exception getLastError() {
        return lastError;
    }

    /** Connects the socket; the logon request follows in onClientConnected. */
    public boolean connectSocket(int timeoutMs, UUID guid) {
        clientGuid = guid;
        pendingLength = 0;
        boolean ok = socket.connect(timeoutMs);
        if (!ok) {
            connectFailures++;
            lastError = new IOException(socket.getErrorMessage());
        } else {
            connectFailures = 0;
            logonStage = 1;
        }
        return ok;
    }

    /** Delay before the next connect attempt, 0 for the first, -1 to stop trying. */
    public int getConnectDelay() {
        if (connectFailures == 0) return 0;
        int attempts = AppSettings.readReconnectAttempts(RIOSLiteApp.getInstance());
        if (attempts >= 0 && connectFailures > attempts) return -1;
        return socket.getRetryDelay();
    }

    public void onClientConnected() {
        resetting = false;
        sendLogonRequest();
        logonStage = 2;
        notifyUiHandler(8, this);
    }

    public void onClientReset() {
        closeSite();
        logonComplete = false;
        logonStage = 0;
    }

    public void closeSite() {
        resetting = true;
        socket.disconnect();
        writer.reset();
        logonComplete = false;
        logonStage = 0;
        resetting = false;
    }

    /** Drops the connection; the controller connects again and logs on anew. */
    public void resetConnection(String reason, boolean notify) {
        AppLog.warn("KEEP-ALIVE", String.format("Reset connection of %s: %s", toString(), reason));
        logDebug("Reset: " + reason);
        lastError = new IOException(reason);
        boolean wasLoggedOn = logonComplete;
        setResetting(true);
        clearTransmitTimer();
        if (SoundEngine.getInstance() != null && SoundEngine.getInstance().isTransmitting()) {
            SoundEngine.getInstance().setTransmit(false, SoundEngine.getInstance().getVoxMode());
        }
        socket.disconnect();
        writer.reset();
        txAcksRequested = txAcksReceived = 0;
        logonComplete = false;
        serverReady = false;
        logonStage = 0;
        keepAlivesUnanswered = 0;
        reconnectCount++;
        setResetting(false);
        if (wasLoggedOn && AppSettings.getConnectFailAlert() > 0 && serviceHandler != null) {
            serviceHandler.removeCallbacks(connectionLossCheck);
            serviceHandler.postDelayed(connectionLossCheck, AppSettings.getConnectFailAlert() * 1000L);
        }
        if (notify) {
            notifyUiHandler(8, this);
            notifyUiHandler(37, null);
        }
    }

    public void requestRestart() {
        resetConnection("Restart requested", true);
    }

    public void requestLogoff() {
        if (isConnected() && supportsFeature44()) {
            sendSessionStop();
        }
        postToService(25, true);
    }

    public void sendSessionStop() {
        sendPdu(Rioslite.RIOSLitePdu.newBuilder()
                .setPduType(Rioslite.PduType.SESSION_STOP)
                .setAssetID(getAssetId()));
        writer.flushQueues();
    }

    public boolean isResetting() {
        return resetting;
    }

    public void setResetting(boolean value) {
        resetting = value;
    }

    public boolean isServerReady() {
        return serverReady;
    }

    public void setServerReady(boolean value) {
        serverReady = value;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    public void setConnected(boolean value) {
        serverReady = value;
    }

    public int getIdleState() {
        return idleState;
    }

    public void setIdleState(int state) {
        idleState = state;
    }

    public void onPowerChange(boolean on) {
        if (on) {
            connectFailures = 0;
            idleState = 0;
        }
    }

    // ------------------------------------------------------------------ logon

    /**
     * Logon request: length, type 1, application id, audio codec, client GUID (16 bytes), user id
     * and password (64 bytes each, zero padded).
     */
    void sendLogonRequest() {
        byte[] b = new byte[LOGON_RECORD_SIZE];
        EndianUtils.writeSwappedInteger(b, 0, LOGON_RECORD_SIZE);
        EndianUtils.writeSwappedInteger(b, 4, MSG_LOGON_REQUEST);
        EndianUtils.writeSwappedInteger(b, 8, APPLICATION_ID);
        EndianUtils.writeSwappedInteger(b, 12, AppSettings.getAudioCodec());
        EndianUtils.writeSwappedLong(b, 16, clientGuid.getMostSignificantBits());
        EndianUtils.writeSwappedLong(b, 24, clientGuid.getLeastSignificantBits());
        putString(b, 32, 64, logonInfo.user);
        putString(b, 96, 64, logonInfo.password);
        sendBytes(b);
    }

    static void putString(byte[] b, int offset, int max, String s) {
        if (s == null) return;
        byte[] sb = s.getBytes();
        System.arraycopy(sb, 0, b, offset, Math.min(sb.length, max - 1));
    }

    private void onLogonResult(byte[] m) {
        LogonResult r = new LogonResult();
        r.length = EndianUtils.readSwappedInteger(m, 0);
        r.type = EndianUtils.readSwappedInteger(m, 4);
        r.sessionId = EndianUtils.readSwappedInteger(m, 8);
        r.flags = EndianUtils.readSwappedInteger(m, 12);
        r.code = EndianUtils.readSwappedInteger(m, 16);
        r.reserved1 = EndianUtils.readSwappedInteger(m, 20);
        r.reserved2 = EndianUtils.readSwappedInteger(m, 24);
        r.reserved3 = EndianUtils.readSwappedInteger(m, 28);
        r.reserved4 = EndianUtils.readSwappedInteger(m, 32);
        r.reserved5 = EndianUtils.readSwappedInteger(m, 36);
        r.reserved6 = EndianUtils.readSwappedInteger(m, 40);
        r.reserved7 = EndianUtils.readSwappedInteger(m, 44);
        if (r.code == 0 && r.flags != 0) {
            sessionId = r.sessionId;
            // reserved1 carries this client's port (asset) id
            logonPort = new Port(logonInfo.user, logonInfo.user, r.reserved1);
            Port.selectedPortId = r.reserved1;  // the local port: file transfers, own chat lines
            serverCaps = Integer.toString(r.reserved2);
            logonComplete = true;
            logonStage = 4;
            serverReady = true;
            keepAliveAnsweredAt = System.currentTimeMillis();
            if (serviceHandler != null) serviceHandler.removeCallbacks(connectionLossCheck);
            channelController.restoreSelection();
            notifyUiHandler(30, null);
            notifyUiHandler(20, null);
        } else {
            AppLog.warn("RIOSSite", "Logon refused: " + r.getMessage());
        }
        notifyService(12, r);
        notifyUiHandler(12, r);
    }

    // ------------------------------------------------------------------ reading

    /**
     * Reads what the socket has and dispatches every complete message. A read timeout is normal and
     * reaches the caller as SocketTimeoutException.
     */
    public void readIncoming() throws Exception {
        if (!socket.readData()) {
            return;
        }
        int n = socket.getBytesRead();
        receivedBytes += n;
        if (pendingLength + n > pending.length) {
            pending = Arrays.copyOf(pending, Math.max(pending.length * 2, pendingLength + n));
        }
        System.arraycopy(socket.getBuffer(), 0, pending, pendingLength, n);
        pendingLength += n;
        int pos = 0;
        while (pendingLength - pos >= 8) {
            int len = EndianUtils.readSwappedInteger(pending, pos);
            if (len < 8 || len > MAX_MESSAGE) {
                pendingLength = 0;
                throw new ConnectionException(String.format(Locale.US, "Site %s bad message length %d", toString(), len), true);
            }
            if (pendingLength - pos < len) break;
            byte[] m = Arrays.copyOfRange(pending, pos, pos + len);
            pos += len;
            try {
                dispatchIncoming(m);
            } catch (Exception e) {
                AppLog.error("RIOSSite", "Error handling message type " + EndianUtils.readSwappedInteger(m, 4) + ": " + e);
                e.printStackTrace();
            }
        }
        if (pos > 0) {
            System.arraycopy(pending, pos, pending, 0, pendingLength - pos);
            pendingLength -= pos;
        }
    }

    void dispatchIncoming(byte[] m) throws Exception {
        int type = EndianUtils.readSwappedInteger(m, 4);
        switch (type) {
            case MSG_LOGON_RESULT:
                onLogonResult(m);
                break;
            case MSG_NET_ENTRY: {
                NetEntry entry = parseNetEntry(m);
                postToService(2, entry);
                notifyUiHandler(2, entry);
                break;
            }
            case MSG_FRAMES:
                onFrames(m);
                break;
            case MSG_AUDIO:
                onAudio(m);
                break;
            case MSG_LO_DATA:
                onLoData(m);
                break;
            case MSG_MEDIA:
            case MSG_MEDIA_HEARTBEAT: {
                CameraPacket cp = new CameraPacket(m);
                if (cp.getSubType() == 5 || cp.getSubType() == 8 || cp.getSubType() == 9) {
                    // positions
                    postToService(21, cp);
                    notifyUiHandler(21, cp);
                } else {
                    // video frames, snapshots and their SDP; images and SDP also update the feeds
                    if (cp.getSubType() == 2 || cp.getSubType() == 3) postToService(22, cp);
                    notifyUiHandler(28, cp);
                }
                break;
            }
            case MSG_PDU_ENVELOPE: {
                PduEnvelope env = new PduEnvelope();
                env.parse(m);
                onPdu(env.getPdu());
                break;
            }
            case MSG_TX_ACK:
                txAcksReceived++;
                txCount = 0;
                if (AppSettings.getTransmitAckTone()) SoundEngine.getInstance().playTransmitStartTone();
                break;
            case MSG_FTS_PDU: {
                FtsPdu pdu = new FtsPdu();
                pdu.decode(new DataInputStream(new ByteArrayInputStream(m, 8, m.length - 8)));
                postToService(44, pdu);
                notifyUiHandler(44, pdu);  // an open request screen starts its upload on the ack (11)
                break;
            }
            case MSG_STP_PDU: {
                StppduMessage pdu = new StppduMessage();
                pdu.decode(new DataInputStream(new ByteArrayInputStream(m, 8, m.length - 8)));
                postToService(42, pdu);
                notifyUiHandler(42, pdu);  // the STRAN screens read the reply once the service has applied it
                break;
            }
            case MSG_KEEPALIVE:
            case MSG_PING:
                keepAliveAnswered();
                break;
            default:
                AppLog.warn("RIOSSite", "Unhandled message type " + type);
        }
    }

    /** A type-4 record: header, type at 16, name at 17 (128 bytes), op at 145, members of 8 bytes from 149. */
    static NetEntry parseNetEntry(byte[] m) {
        NetEntry e = new NetEntry();
        e.size = EndianUtils.readSwappedInteger(m, 0);
        e.netId = EndianUtils.readSwappedInteger(m, 8);
        e.flags = EndianUtils.readSwappedInteger(m, 12);
        e.type = m[16] & 0xFF;
        int end = 17;
        while (end < 145 && m[end] != 0) end++;
        e.name = new String(m, 17, end - 17);
        e.flags1 = m[145];
        e.flags2 = m[146];
        e.memberCount = m[147];
        e.flags3 = m[148];
        int count = e.memberCount & 0xFF;
        e.members = new NetAddress[count];
        for (int i = 0; i < count; i++) {
            int off = 149 + i * 8;
            NetAddress a = new NetAddress(EndianUtils.readSwappedInteger(m, off + 4));
            a.netMemberType = EndianUtils.readSwappedShort(m, off);
            a.priority = EndianUtils.readSwappedShort(m, off + 2);
            e.members[i] = a;
        }
        return e;
    }

    /** A type-5 bundle: per frame the port id, the frame length, then the encoded frame. */
    private void onFrames(byte[] m) {
        int pos = 8;
        while (pos + 8 <= m.length) {
            int portId = EndianUtils.readSwappedInteger(m, pos);
            int len = EndianUtils.readSwappedInteger(m, pos + 4);
            pos += 8;
            if (len < 0 || pos + len > m.length) break;
            Frame f = Frame.parse(m, len, pos);
            pos += len;
            if (f != null) {
                f.reserved = portId;
                postToService(29, f);
                notifyUiHandler(29, f);
            }
        }
    }

    private void onAudio(byte[] m) {
        AudioFrameInfo block = new AudioFrameInfo();
        block.streamId = EndianUtils.readSwappedInteger(m, 0);
        block.codec = m[8];
        block.timestamp = EndianUtils.readSwappedInteger(m, 9);
        block.flags = EndianUtils.readSwappedInteger(m, 13);
        block.payload = Arrays.copyOfRange(m, 17, m.length);
        sendAudio(block);
    }

    /** Hands a received audio block to the stream receiver. */
    public void sendAudio(AudioFrameInfo block) {
        AudioStreamReceiver.getInstance().onBlockReceived(block);
    }

    private void onLoData(byte[] m) throws Exception {
        LoDataMessage lo = new LoDataMessage();
        lo.length = EndianUtils.readSwappedInteger(m, 0);
        lo.loidType = EndianUtils.readSwappedInteger(m, 16);
        lo.dataLength = EndianUtils.readSwappedInteger(m, 20);
        if (lo.loidType != 0x20 || m.length < 28) {
            AppLog.warn("RIOSSite", "Unhandled LO data " + lo.loidType);
            return;
        }
        int apiId = EndianUtils.readSwappedInteger(m, 24);
        byte[] body = Arrays.copyOfRange(m, 28, m.length);
        switch (apiId) {
            case API_SW: {
                SW.SwMessage sw = SW.SwMessage.parseFrom(body);
                onSwMessage(sw);
                break;
            }
            case API_CHAT: {
                ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
                Chat.registerAllExtensions(registry);
                Api.Pdu pdu = Api.Pdu.parseFrom(body, registry);
                postToService(51, pdu);
                break;
            }
            case API_MAP:
                notifyUiHandler(61, com.cyrevia.gps.Gps.MapMessage.parseFrom(body));
                break;
            case API_UDB:  // user database: the user's views (access rights)
                udbHandler.handleUdbOperation(com.cyrevia.rios.udb.Userdb.UDBOperation.parseFrom(body));
                break;
            default:
                AppLog.warn("RIOSSite", String.format("Unhandled PB API %08X", apiId));
        }
    }

    /** A channel as the site answers it: a net added or its members changed. */
    private void onSwMessage(SW.SwMessage sw) {
        if (!sw.hasNet()) return;
        NetEntry entry = new NetEntry(sw.getNet());
        entry.type = 7;
        entry.flags1 = 0;
        entry.size = NetEntry.getRecordSize() + 8 * (entry.memberCount & 0xFF);
        postToService(2, entry);
        notifyUiHandler(68, null);
    }

    private void onPdu(Rioslite.RIOSLitePdu pdu) {
        if (pdu == null) return;
        switch (pdu.getPduType()) {
            case KEEP_ALIVE_RESP:
                keepAliveAnswered();
                break;
            case KEEP_ALIVE_REQ:
                sendKeepAlivePdu(Rioslite.PduType.KEEP_ALIVE_RESP);
                break;
            case SESSION_DROPPED:
            case SESSION_TIMEOUT:
                postToService(75, null);
                break;
            case RIOSCTRL_LOGOFF_USER:
                postToService(25, false);
                break;
            case RIOSCTRL_AUTOLOGON:
                postToService(30, this);
                break;
            case RIOSCTRL_SUPPRESS_TX:
                transmitPtt(false, 0);
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ writing

    /** One pass of the writer thread: sends what is queued, then waits a little. */
    public void checkWriteFailure() {
        if (isConnected()) {
            writer.flushQueues();
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void sendBytes(byte[] bytes) {
        sendBuffer(bytes, 0, bytes.length);
    }

    public void sendBuffer(byte[] bytes, int offset, int length) {
        try {
            socket.write(bytes, offset, length);
        } catch (IOException e) {
            lastError = e;
            AppLog.error("RIOSSite", "write failed: " + e.getMessage());
        }
    }

    /** The plain keep-alive message: just the 8-byte header of type 32. */
    public void sendDefaultPacket() {
        byte[] b = new byte[8];
        EndianUtils.writeSwappedInteger(b, 0, 8);
        EndianUtils.writeSwappedInteger(b, 4, MSG_KEEPALIVE);
        sendBytes(b);
    }

    public void setSentBytes(long value) {
        sentBytes = value;
    }

    /** Sends a protobuf message to an API of the site (LO data, loid 0x20). */
    public void sendPbApi(int apiId, byte[] body) {
        writer.queueMediaCommand(sessionId, 0x20, apiId, body);
    }

    private void sendPdu(Rioslite.RIOSLitePdu.Builder pdu) {
        PduEnvelope env = new PduEnvelope();
        env.sessionId = sessionId;
        env.hasPdu = 1;
        env.payload = pdu.setSrcAssetId(getAssetId()).build().toByteArray();
        writer.queueStatus(env);
    }

    private void sendTyped(int type, byte[] body) {
        byte[] b = new byte[8 + body.length];
        EndianUtils.writeSwappedInteger(b, 0, b.length);
        EndianUtils.writeSwappedInteger(b, 4, type);
        System.arraycopy(body, 0, b, 8, body.length);
        if (isConnected()) sendBytes(b);
    }

    public void sendFts(FtsPdu pdu) {
        try {
            sendTyped(MSG_FTS_PDU, pdu.toBytes());
        } catch (IOException e) {
            AppLog.error("FTS", e.toString());
        }
    }

    public void sendStan(StppduMessage msg) {
        try {
            sendTyped(MSG_STP_PDU, msg.toBytes());
        } catch (IOException e) {
            AppLog.error("STRAN", e.toString());
        }
    }

    /** Shows a status line on the screen. */
    public void sendStatusMessage(String text) {
        notifyUiHandler(19, text);
    }

    public void sendStats(Context context) {
        sendKeepAlivePdu(Rioslite.PduType.RIOSLITE_STATS);
    }

    private Rioslite.RIOSLiteStats buildStats() {
        Context ctx = RIOSLiteApp.getInstance().getApplicationContext();
        return Rioslite.RIOSLiteStats.newBuilder()
                .setAssetID(getAssetId())
                .setSentBytes((int) sentBytes)
                .setReceivedBytes((int) receivedBytes)
                .setRoundtripTime((int) Math.max(0, keepAliveAnsweredAt - keepAliveSentAt))
                .setNetworkType(DeviceStateReceiver.getActiveNetworkType(ctx))
                .setSignalStrength(DeviceStateReceiver.getSignalLevel())
                .setBatteryPower((int) DeviceStateReceiver.updateBatteryLevel(ctx))
                .setDeviceType(Rioslite.DeviceType.RIOS_ANDROID)
                .setDevicePnId(pushToken)
                .build();
    }

    private void sendKeepAlivePdu(Rioslite.PduType type) {
        Rioslite.RIOSLitePdu.Builder b = Rioslite.RIOSLitePdu.newBuilder().setPduType(type).setAssetID(getAssetId());
        if (type == Rioslite.PduType.RIOSLITE_STATS) {
            b.setAppStats(buildStats());
        }
        sendPdu(b);
    }

    // ------------------------------------------------------------------ keep-alive

    /** A keep-alive tick: a session silent for three intervals is reset, else keep-alives go out. */
    public void checkKeepAlive() {
        if (!logonComplete) return;
        long interval = AppSettings.getKeepAliveInterval() * 1000L;
        if (keepAlivesUnanswered >= 3 && System.currentTimeMillis() - keepAliveAnsweredAt > 3 * interval) {
            resetConnection("Keep-Alive Timeout", true);
            return;
        }
        keepAlivePending = false;
        keepAlivesUnanswered++;
        writer.enqueue(new IndexedPayload(MSG_KEEPALIVE, null));
        writer.queuePing(0);
        sendKeepAlivePdu(Rioslite.PduType.KEEP_ALIVE_REQ);
        if (loginProxy != null) loginProxy.reportLocation();
    }

    public void requestKeepAlive(String reason, int wakeSeconds) {
        logDebug("KeepAlive requested: " + reason);
        keepAlivePending = true;
        postToService(79, wakeSeconds);
        postToService(26, this);
    }

    public void sendPendingKeepAlive() {
        if (keepAlivePending && logonComplete) {
            checkKeepAlive();
        }
    }

    public void cancelKeepAlive() {
        keepAlivePending = false;
        keepAlivesUnanswered = 0;
    }

    public void markKeepAliveTime() {
        keepAliveSentAt = System.currentTimeMillis();
    }

    private void keepAliveAnswered() {
        keepAlivesUnanswered = 0;
        keepAliveAnsweredAt = System.currentTimeMillis();
    }

    /** Keep-alives sent and not yet answered. */
    public int getKeepAliveLag() {
        return keepAlivesUnanswered;
    }

    public void onKeepAliveTick(int count) {
        keepAlivesUnanswered = count;
    }

    public void handleFcmTrigger(String command) {
        requestKeepAlive("FCM " + command, 10);
    }

    // ------------------------------------------------------------------ groups and ports

    public ArrayList<Network2> getNets() {
        ArrayList<Network2> list = new ArrayList<>();
        TalkGroupRegistry.listGroups(list, getSiteId(), false);
        return list;
    }

    public ArrayList<Network2> getNetsSynced() {
        return getNets();
    }

    public ArrayList<Network2> getSiteNetsList(boolean refresh) {
        return getNets();
    }

    /** The ports of this site; with activeOnly only those the site marks active (frame 131075). */
    public ArrayList<Port> getPortList(boolean activeOnly) {
        ArrayList<Port> list = new ArrayList<>();
        TalkGroupRegistry.listPortsFiltered(list, getSiteId(), activeOnly, false);
        return list;
    }

    public ArrayList<Port> getSitePortsList(boolean skipHidden) {
        return getPortList(skipHidden);
    }

    public ArrayList<Port> getSitePortsWithNets(boolean skipHidden) {
        return getPortList(skipHidden);
    }

    public ArrayList<Port> getSitePortList() {
        return getPortList(false);
    }

    public int[] getSitePortIds() {
        ArrayList<Port> ports = getSitePortList();
        int[] ids = new int[ports.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = ports.get(i).portId;
        return ids;
    }

    public Network2 getNetById(int netId) {
        return TalkGroupRegistry.findTalkGroup(netId);
    }

    public Port getPortById(int portId) {
        return TalkGroupRegistry.findPort(portId);
    }

    /** The port chosen as the PTT destination, or null for a group. */
    public Port getPort() {
        return txPort;
    }

    public NetEntry getTalkGroup() {
        return voxGroup;
    }

    public String getTalkGroupName() {
        return voxGroup == null ? "" : voxGroup.name;
    }

    public NetEntry getActiveGroup() {
        return voxGroup;
    }

    public NetEntry getVoxGroup() {
        return voxGroup;
    }

    public void setVoxGroup(NetEntry group) {
        voxGroup = group;
        txPort = null;
        txChannelId = group == null ? 0 : group.netId;
    }

    public NetEntry getRxGroup() {
        return voxGroup;
    }

    public NetEntry getGridGroup() {
        return voxGroup;
    }

    public NetEntry getPendingGroup() {
        return voxGroup;
    }

    public int getOutputPort() {
        return txPort != null ? txPort.portId : txChannelId;
    }

    public int getTxPortId() {
        return getOutputPort();
    }

    public int getChannelId() {
        return txChannelId;
    }

    /** Applies a group record from the site to the registry. */
    public void onGroupUpdate(NetEntry entry) {
        Network2 group = TalkGroupRegistry.processGroupUpdate(entry);
        if (voxGroup != null && voxGroup.netId == entry.netId) {
            Network2 now = TalkGroupRegistry.findTalkGroup(entry.netId);
            setVoxGroup(now == null ? null : now.netData);
        }
        TalkGroupRegistry.refreshPortStates();
    }

    public void applyNetUpdate(Network2 net) {
        if (net != null) channelController.selectChannel(net);
    }

    public void refreshNetList(boolean notify) {
        channelController.loadChannels();
        if (notify) notifyUiHandler(17, null);
    }

    /** Connects (rings) every port of the group. */
    public void connectNets(Network2 net) {
        for (NetAddress a : net.netData.members) {
            requestConnect(a.address);
        }
    }

    /** Asks the site to connect a port: a port frame 131084 with value 1. */
    public void requestConnect(int portId) {
        writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(portId, 131084, 1, (short) 0)));
    }

    public boolean isPortAuthorized(int portId, int mask) {
        return logonComplete;
    }

    public void setAlertCounts(int kind, int id) {
        writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(id, 131077, 0, (short) kind)));
    }

    public void sendPortMessage(int[] ports, String text) {
        for (int p : ports) {
            writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(p, 66056, text, (short) 0)));
        }
    }

    public boolean isGpsFlagSet() {
        return gpsTracked.length > 0;
    }

    public void setGpsTracked(int[] assets) {
        gpsTracked = assets == null ? new int[0] : assets;
    }

    /** Reports this device's position to the site (a GPS media packet with a position record). */
    public void reportGps(Location location, boolean force) {
        Port own = TalkGroupRegistry.findPort(getAssetId());
        if (own == null) own = logonPort;
        if (location != null) own.updateFromLocation(location);
        PositionRecord rec = own.getBaseData();
        if (rec != null && (force || rec.hasLocation())) {
            writer.queueGpsPosition(rec);
        }
    }

    // ------------------------------------------------------------------ chat

    public boolean isChatControllerEnabled() {
        return udbHandler.getViews().getChatRoomsView();
    }

    public ChatSession getChatRoom(int crid) {
        for (ChatSession s : TalkGroupRegistry.getChats()) {
            if (s.getChatroomNumber() == crid) return s;
        }
        return null;
    }

    public void addChatroom(Chat.Chatroom cr) {
        if (getChatRoom(cr.getCrid().getCridNum()) == null) {
            netsStore.addChat(new ChatSession(cr));
        }
    }

    public void updateChatroom(Chat.Chatroom cr) {
        ChatSession s = getChatRoom(cr.getCrid().getCridNum());
        if (s != null) s.setChatroom(cr);
        else addChatroom(cr);
    }

    public void removeChatroom(Chat.Chatroom cr) {
        ChatSession s = getChatRoom(cr.getCrid().getCridNum());
        if (s != null) TalkGroupRegistry.getChats().remove(s);
    }

    public void onChatMessages(List<Chat.ChatMessage> messages) {
        for (Chat.ChatMessage m : messages) {
            ChatSession s = getChatRoom(m.getCrid().getCridNum());
            if (s != null) s.addMessage(m);
        }
    }

    public void onChatMessage(Chat.ChatMessage message) {
        ChatItem item = new ChatItem(message);
        item.source = getChatRoom(message.getCrid().getCridNum());
        if (item.source != null) {
            notifyService(18, item);
            notifyUiHandler(18, item);  // an open chat screen shows it once the service has added it
        }
    }

    public void onSnapshot(Chat.ChatMessage message) {
        onChatMessage(message);
    }

    public File getSnapshotFile(String name) {
        File dir = new File(RIOSLiteApp.getInstance().getFilesDir(), "snapshots");
        dir.mkdirs();
        return new File(dir, name);
    }

    public void saveSentSnapshot(byte[] jpeg) {
        try {
            FileOutputStream fos = new FileOutputStream(getSnapshotFile("sent_" + System.currentTimeMillis() + ".jpg"));
            try {
                fos.write(jpeg);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            AppLog.error("SNAPSHOT", e.toString());
        }
    }

    // ------------------------------------------------------------------ PTT and audio

    public SoundEngine getSoundChannel() {
        return SoundEngine.getInstance();
    }

    public boolean isVoipEnabled() {
        return udbHandler.getViews().getVoipListView() || udbHandler.getViews().getChannelListView();
    }

    /**
     * Keys or unkeys the microphone. Keying asks the site for a transmission ack (type 65), which
     * must come within 5 s, then the sound engine sends audio to the PTT destination.
     */
    public boolean transmitPtt(boolean down, int source) {
        SoundEngine engine = SoundEngine.getInstance();
        if (down) {
            if (!logonComplete) {
                if (engine != null) engine.playTransactTone();
                return false;
            }
            if (txPort == null && voxGroup == null) {
                Network2 sel = channelController.getSelectedChannel();
                if (sel != null) setVoxGroup(sel.netData);
            }
            txCount++;
            ControlHeader h = new ControlHeader(0, 1, 0);
            h.version = getOutputPort();
            writer.queueTransmissionAck(h);
            return engine == null || engine.setTransmit(true, source == 2 ? 2 : 0);
        } else {
            if (engine != null && engine.isTransmitting()) {
                engine.setTransmit(false, engine.getVoxMode());
                if (AppSettings.getTransmitEndTone()) engine.playTransmitEndTone();
            }
            return true;
        }
    }

    public boolean setPtt(boolean down, int source) {
        return transmitPtt(down, source);
    }

    public boolean tryTransmit(boolean down, int delay) {
        return transmitPtt(down, delay);
    }

    public void startTransmit(Port port) {
        txPort = port;
        if (port != null) txChannelId = port.portId;
    }

    public void onPortPttDown(Port port) {
        startTransmit(port);
        transmitPtt(true, 1);
    }

    public void onPortPttUp(Port port) {
        transmitPtt(false, 1);
        txPort = null;
        txChannelId = voxGroup == null ? 0 : voxGroup.netId;
    }

    public void scheduleTxCheck(int delayMs) {
        txAcksRequested++;
        if (serviceHandler != null) {
            serviceHandler.removeCallbacks(txCheck);
            serviceHandler.postDelayed(txCheck, delayMs);
        }
    }

    public void clearTransmitTimer() {
        if (serviceHandler != null) serviceHandler.removeCallbacks(txCheck);
    }

    public void scheduleDelayedPttDown(int source) {
        if (serviceHandler != null) {
            serviceHandler.removeCallbacks(delayedPttDown);
            serviceHandler.postDelayed(delayedPttDown, 500);
        }
    }

    public void clearDelayedPttDown() {
        if (serviceHandler != null) serviceHandler.removeCallbacks(delayedPttDown);
    }

    public void clearUiMessages() {
        Handler h = uiCallback;
        if (h != null) h.removeCallbacksAndMessages(null);
    }

    public void setAudioActiveDelayed(boolean active, int source) {
        transmitPtt(active, source);
    }

    public void releaseTransmission(boolean notify) {
        transmitPtt(false, 0);
        if (notify) notifyUiHandler(34, null);
    }

    public void onTransmitTimeout(NetEntry net, int source) {
        transmitPtt(false, source);
        sendStatusMessage("Transmit Timeout");
    }

    /** A short side-key press: counted by the service unless a held press is classified as PTT first. */
    public void onShortPttClick() {
        if (serviceHandler != null) {
            serviceHandler.sendMessageDelayed(Message.obtain(serviceHandler, 72), AppSettings.getPollIntervalMs());
        }
    }

    /** Counts rapid short presses; enough of them send the emergency alert. */
    public void onShortClick() {
        shortClicks++;
        notifyUiHandler(72, shortClicks);
        if (udbHandler.isRapidPttAlert() && shortClicks >= udbHandler.getRapidPttCount()) {
            resetShortClicks();
            sendEmergency(getAssetId(), true);
        }
    }

    public void resetShortClicks() {
        shortClicks = 0;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean value) {
        muted = value;
    }

    public void unmuteSecondary() {
        if (txSecondary) muted = false;
    }

    public void setTxSecondary(boolean value) {
        txSecondary = value;
    }

    public void playSoundPrompt() {
        if (SoundEngine.getInstance() != null) SoundEngine.getInstance().playSetKeyTone();
    }

    // ------------------------------------------------------------------ alerts

    /** Sends the emergency alert of an asset: port frame 131077 with value 1 (0 when released early). */
    public void sendEmergency(int assetId, boolean active) {
        writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(assetId, 131077, active ? 1 : 0, (short) 0)));
    }

    public void sendAlert(int kind, String text) {
        writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(getAssetId(), 66056, text, (short) kind)));
    }

    public void sendAlert(int kind, int portId) {
        writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(portId, 131077, 1, (short) kind)));
    }

    public void sendPttAlert(int portId, boolean on) {
        writer.enqueue(new IndexedPayload(MSG_FRAMES, new app.settings.MessageBundle(portId, 131077, on ? 1 : 0, (short) 0)));
    }

    // ------------------------------------------------------------------ video

    public CameraPacket getTxInfo() {
        return txInfo;
    }

    public void setTxInfo(CameraPacket packet) {
        txInfo = packet;
    }

    public int getPendingAcks() {
        return pendingAcks;
    }

    public void setPendingAcks(int value) {
        pendingAcks = value;
    }

    public void setCameraCallback(FrameListener listener) {
        cameraCallback = listener;
    }

    /** Hands a camera buffer back to the camera once it is sent or dropped. */
    public void forwardCamera(byte[] data) {
        FrameListener l = cameraCallback;
        if (l != null && data != null) l.onFrame(data);
    }

    public void onSessionEnd() {
        txInfo = null;
        pendingAcks = 0;
    }

    public void onSiteIdle() {
        pendingAcks = 0;
    }

    public void resetState(boolean all) {
        pendingAcks = 0;
        if (all) txInfo = null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return siteConfig == null ? "site" : siteConfig.toString();
    }
}

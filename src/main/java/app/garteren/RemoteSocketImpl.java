/*
 * Implements the remote-site connection over a plain or TLS TCP socket, chosen by the site
 * configuration. connect gets its socket from createSocket; for TLS, that socket comes from a
 * context built from the logon site's private key and certificate chain. connect then tunes the
 * buffers, may bind a local interface, connects, handshakes and wraps the streams. Every state
 * change goes through setState under stateLock, which logs it and notifies the owning site, and a
 * non-empty setErrorMessage forces ERROR. readData and write use only the streams that connect
 * created, and disconnect closes the socket, drops the streams and walks the state back to CLOSED.
 */
package app.garteren;

import android.annotation.SuppressLint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import app.log.AppLog;
import app.settings.SiteConfig;

public class RemoteSocketImpl implements RemoteSocket {
    private Socket socket;              // local socket descriptor
    DataOutputStream outputStream;
    DataInputStream inputStream;
    private InetAddress remoteAddress;// IP address of remote site
    String localAddress = "0.0.0.0";// IP address of local interface
    /**
     * connect attempts a local bind only when this is already true, and clears it when no matching
     * local address is found.
     */
    boolean localBind = false;  // are we bound to a local interface
    private String host = "";  // name or IP address of remote site
    /**
     * Default port, also used when the configuration supplies port 0.
     */
    private int port = 5915;

    private final Object writeLock = new Object();
    private int connectAttempts = 0;
    private final Object stateLock = new Object();
    /**
     * Written only by setState while holding stateLock; volatile so unlocked reads see the latest
     * value.
     */
    private volatile ConnectionState state = ConnectionState.CLOSED;  //CONNECTING, CONNECTED, DISCONNECTING , ERROR
    private String errorMessage = "";
    /**
     * disconnect resets this to 1000, most connect failures set 3000, and a TLS handshake failure
     * sets -1.
     */
    private int retryDelay = 1000;
    private SiteConfig settings = null;
    /**
     * Filled by the TLS setup; connect copies it into errorMessage when no TLS socket could be
     * built.
     */
    private String lastError = "";

    int bufferSize = 16192;
    /**
     * readData refills this array from index 0 on every call; only the first getBytesRead bytes
     * are valid after a read.
     */
    byte[] buffer = new byte[bufferSize];
    int bytesRead = 0;
    /**
     * getSocket reads the socket field under this lock.
     */
    final Object socketLock = new Object();

    private RiosSiteClient site;

    /**
     * Takes host and port from the configuration, with port 0 falling back to 5915, as
     * applySettings does.
     */
    public RemoteSocketImpl(RiosSiteClient site, SiteConfig siteConfig) {
        this.site = site;
        host = siteConfig.siteIp;
        port = siteConfig.sitePort;

        if (port == 0)
            port = 5915;
        settings = siteConfig;
    }

    /**
     * Builds a TLS context from the logon site's key and chain. The private key goes into an
     * in-memory PKCS12 store under the client config key, guarded by the given password, and backs
     * the key managers; the first two chain certificates become the only trust anchors. Any
     * exception is caught and stored in lastError, and null is returned, so callers must check for
     * null.
     */
    private SSLContext createSslContext(String keyAlias, String PKCS12_PASSWORD, String caAlias)
    {
        SSLContext context = null;
        try {
            KeyManager[] keyManagers;

            final String clientConfigKey = settings.getClientConfigKey();
            final String chainEntry = settings.getVpnCaCert();
            final String KEYSTORE_TYPE = "PKCS12";  // or "JKS" for Java Keystore
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            keyStore.load(null); // Load an empty keystore for simplicity

            // Password for protecting the private key with the password provided
            KeyStore.PasswordProtection passwordProtection =
                    new KeyStore.PasswordProtection(PKCS12_PASSWORD.toCharArray());

            // The key and chain come from the logon site, not from the site this socket serves.
            final RiosSiteClient client = RiosSiteClient.getLogonSite();

            // Missing key or chain returns null with lastError set, which connect reports as the
            // error message.
            if (client.getPrivateKey() == null || client.getCertificates() == null) {
                lastError = "Failed to initialize SSL Context, missing Private Key and Chain";
                return null;
            } else {
                // Store the private key entry in the keystore
                keyStore.setEntry(clientConfigKey, new KeyStore.PrivateKeyEntry(client.getPrivateKey(), client.getCertificates()), passwordProtection);
            }

            // Initialize the KeyManagerFactory with the keystore
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password that protected the entry above must be given here to recover the
            // key.
            keyManagerFactory.init(keyStore, PKCS12_PASSWORD.toCharArray());

            keyManagers = keyManagerFactory.getKeyManagers();

            KeyStore certificateStore = KeyStore.getInstance("AndroidCAStore");
            certificateStore.load(null, null);

            // Sets up the trust certificates
            String BKS_TYPE = "BKS";
            KeyStore trustStore = KeyStore.getInstance(BKS_TYPE);
            trustStore.load(null);
            // A chain shorter than two certificates throws here; the catch below records it in
            // lastError and the method returns null.
            trustStore.setCertificateEntry(chainEntry, client.getCertificates()[1]);  // which is the CA cert
            trustStore.setCertificateEntry(clientConfigKey, client.getCertificates()[0]);  // end entity

            // Setup trust manager factory
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Built only from trustStore, so the server must chain to one of the two certificates
            // stored above.
            trustManagerFactory.init(trustStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Create SSLContext for this key
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
        }
        return context;
    }

    /**
     * The plain path returns an unconnected socket whose read timeout is timeout milliseconds, so
     * a blocked readData ends with a SocketTimeoutException. A failure to set that timeout is only
     * printed. The TLS path does not use timeout.
     */
    private Socket createSocket(int timeout)
    {
        if (!settings.isSsl()){
            Socket s = new Socket();
            try {
                s.setSoTimeout(timeout);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return s;
        } else {
            return createSslSocket();
        }
    }
    /**
     * Returns an unconnected client-mode SSLSocket, or null. When createSslContext fails it has
     * already set lastError; an IOException here sets lastError with its message.
     */
    private Socket createSslSocket() {
        // Create SSL/TLS context.  Retrieve keys and cert for this App
        // for a two way trust mechanism, App cert, Server cert

        Socket result = null;
        try {
            // The logon password of this site serves as the key store password, both to protect
            // and to recover the key.
            SSLContext context = createSslContext(settings.getClientConfigKey(), site.getLogonInfo().password, settings.getVpnCaCert());
            if (context != null) {
                SSLSocketFactory factory = context.getSocketFactory();
                SSLSocket sslSocket = (SSLSocket) factory.createSocket();
                sslSocket.setUseClientMode(true);
                sslSocket.setSSLParameters(context.getDefaultSSLParameters());

                // The listener only logs; connect waits on startHandshake itself.
                sslSocket.addHandshakeCompletedListener(
                        new HandshakeCompletedListener() {
                            @Override
                            public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
                                AppLog.info("RIOS_SSL", "Handshake Complete.");
                            }
                        }
                );
                result = sslSocket;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            lastError = "MalformedURL Exception";
            if (e.getMessage() != null)  {
                lastError += ":" + e.getMessage();
            }
        } catch (IOException e) {
            lastError = "IOException Exception";
            if (e.getMessage() != null)  {
                lastError += ":" + e.getMessage();
            }
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Logs every call and updates the state only when it differs. The site is notified of real
     * changes only, and that call runs while stateLock is held.
     */
    private void setState(ConnectionState newState) {
        // on disconnect/close always reset these attempts
        synchronized(stateLock) {
            // The count is cleared whenever the state is CLOSED or ERROR at the time of a call,
            // even if the state does not change. After a failed attempt, the next connect clears
            // it on entering CONNECTING and then counts that attempt as 1.
            if (state == ConnectionState.CLOSED || state == ConnectionState.ERROR) {
                connectAttempts = 0;
            }

            if (state != newState) {
                final String msg = String.format("Connection[%s] Changed from %s to %s",
                        site.toString(), state.toString(), newState.toString());
                AppLog.info("KEEP-ALIVE", msg);
                if (site.isDebugLogging()) {
                    site.logDebug(msg);
                }
                state = newState;
                site.notifyConnectionState(state);
            } else {
                AppLog.info("KEEP-ALIVE", String.format("Connection[%s] set but not changed and is %s -> %s", site.toString(), state.toString(), newState.toString()));
            }
        }
    }

    /**
     * A null message becomes "NullError". An empty message is stored without touching the state,
     * and any other text moves the state to ERROR.
     */
    @Override
    public void setErrorMessage(String message) {
        if (message == null)
            message= "NullError";
        errorMessage = message;

        if (errorMessage.length() != 0)
            setState(ConnectionState.ERROR);
    }

    @Override
    public int getBytesRead() {
        return bytesRead;
    }

    @Override
    public boolean isLocalBind() {
        return localBind;
    }

    @Override
    public void setTrafficClass(int trafficClass) {
        try {
            // Failures are only printed; connect passes 0xA0 through here.
            getSocket().setTrafficClass(trafficClass);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and drops the socket and streams first, then moves the state toward CLOSED. From
     * CONNECTED, observers see CONNECTED, then ERROR (from setErrorMessage), then DISCONNECTING,
     * then CLOSED, and the error message remains "disconnect requested.".
     */
    @Override
    public void disconnect() {
        try {
            if (getSocket() != null) {
                // send EOF?
                AppLog.warn("RCSocket", "RIOSClientSocket.disconnect(CLOSED/DISCONNECTING) closing and nulling clientSocket");
                getSocket().close();
                socket = null;
                inputStream = null;
                outputStream = null;
            }
            // Clears a -1 left by a handshake failure, so a later retry policy starts from 1000
            // again.
            retryDelay = 1000;

            switch (getState()){
                case CLOSED:
                    break;
                case CONNECTED:
                case CONNECTING:
                    AppLog.warn("SOCKET", "CONNECTED/CONNECTING -> DISCONNECTING");
                    this.setErrorMessage("disconnect requested.");
                    this.connectAttempts = 0;
                    setState(ConnectionState.DISCONNECTING);

                    if (getSocket() != null) {
                        AppLog.warn("RCSocket", "RIOSClientSocket.disconnect(CONNECTING/CONNECTED) closing and nulling clientSocket");
                        getSocket().close();
                        socket = null;
                    }
                    inputStream = null;
                    outputStream = null;
                    AppLog.warn("RCSocket", "CONNECTED/CONNECTING -> DISCONNECTING");
                    setState(ConnectionState.CLOSED);
                    break;
                // A disconnect already under way is simply finished.
                case DISCONNECTING:
                    setState(ConnectionState.CLOSED);
                    break;
                // The error message is kept after the state drops to CLOSED.
                case ERROR:
                    inputStream = null;
                    outputStream = null;
                    AppLog.warn("RCSocket", "ERROR -> CLOSED");
                    setState(ConnectionState.CLOSED);
                    break;
            }  // end of switch
        } catch (IOException e) {
            setErrorMessage(e.getMessage());
            AppLog.error("RCSocket", getErrorMessage());
            e.printStackTrace();
        } catch (Exception e) {
            setErrorMessage(e.toString());
            AppLog.error("RCSocket", getErrorMessage());
            e.printStackTrace();
        }
    }

    /**
     * Blocks on the stream until data, end of stream or a read timeout; a timeout or read failure
     * propagates as IOException. Returns true only when bytes arrived. Without a stream it returns
     * false at once with bytesRead 0. On end of stream, a plain socket outside a site reset throws
     * ConnectionException; otherwise it returns false, and getBytesRead reports -1.
     */
    @Override
    public boolean readData() throws ConnectionException, IOException {
        bytesRead = 0;

        if (inputStream != null) {
            bytesRead = inputStream.read(buffer);
            if (bytesRead > 0 && bytesRead > bufferSize) {
                buffer = new byte[bytesRead];
                bufferSize = bytesRead;
            }

            if (bytesRead == -1) {
                if (!settings.isSsl() && !site.isResetting()) {
                    AppLog.error("SOCKREAD", "RIOSClientSocket.receiveData returns -1");
                    throw new ConnectionException(String.format("Site %s Network Read Error(-1)", site.toString()), true);
                }

                return false;
            }
        }
        return bytesRead > 0;
    }
    @Override
    public int getConnectAttempts() {
        return connectAttempts;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public void setAddress(String ip, int port) {
        this.host = ip;
        this.port = port;
    }

    /**
     * The state alone is not enough; both streams must also exist.
     */
    @Override
    public boolean isConnected() {
        return (this.getState() == ConnectionState.CONNECTED && inputStream != null && outputStream != null);
    }

    @Override
    public int getRetryDelay() {
        return retryDelay;
    }

    @Override
    public ConnectionState getState() {
        synchronized(stateLock) {
            return state;
        }
    }

    /**
     * Returns true only after the TCP connect, any TLS handshake and the stream setup all succeed.
     * Re-entry is refused only while CONNECTING. Counting example: after a failure with
     * connectAttempts at 2, the state is ERROR, so setState(CONNECTING) resets it to 0 and the new
     * attempt counts as 1.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public boolean connect(int timeout) {

        boolean result = false;
        if (this.getState() == ConnectionState.CONNECTING) {
            // a connect is already in progress; a blocking connect (SYN/SYN-ACK time / SSL Handshake)
            // cannot be interrupted, so we bypass this request
            AppLog.error("RCSocket", "connect() called while we're connecting. ");
            return false;
        }

        try {
            setState(ConnectionState.CONNECTING);
            AppLog.info("RCSocket", "Connecting to " + host + " :" + port);

            // A name that cannot be resolved does not throw here; Socket.connect later throws
            // UnknownHostException for it, which takes the 3000 delay.
            InetSocketAddress sockAddress = new InetSocketAddress(host,port);

            // for secure VPN, let the OS manage the connection and pick the interface
            // but for non-vpn connections we must bind to a local interface based
            // on the subnet identified, use that interface
            socket = createSocket(timeout);
            // Only the TLS path returns null. Its lastError becomes the error message, and if that
            // text is empty, the ERROR at the end of this method still applies.
            if (getSocket() == null) {
                if (settings.isSsl()) {
                    setErrorMessage(lastError);
                }
            }
            else
            {
                getSocket().setTcpNoDelay(true);
                getSocket().getReceiveBufferSize();
                getSocket().setSendBufferSize(5000);
                getSocket().setReceiveBufferSize(5000);
                setTrafficClass(0xA0);

                // The search key defaults to the host; a non-empty vpnSubnet replaces it and tells
                // findVpnAddress that a VPN subnet is being searched.
                String subnetToFind = host;
                boolean vpnFound = false;
                if (!Objects.equals(settings.vpnSubnet, "")) {
                    subnetToFind = settings.vpnSubnet;
                    vpnFound = true;
                }
                if (localBind) {
                    // identify the local address to bind the outbound connection
                    localAddress = NetworkUtils.findVpnAddress(subnetToFind, vpnFound);
                    if (localAddress.compareTo("0.0.0.0") != 0) {
                        InetSocketAddress bindAddress = new InetSocketAddress(localAddress, 0);
                        getSocket().bind(bindAddress);
                        localBind = true;
                    }
                    else {
                        localBind = false;
                    }
                }

                // Counted before connecting, so attempts that fail are counted as well.
                connectAttempts = connectAttempts + 1;
                if (getSocket() != null) {
                    // Uses a fixed 5000 ms connect timeout; the timeout parameter only sets the
                    // plain socket's read timeout.
                    getSocket().connect(sockAddress, 5000);
                    remoteAddress = getSocket().getInetAddress();
                }
                else {
                    AppLog.error("SOCKET", "clientSocket is null while connecting ");
                }

                // SSL handshake may trigger exceptions
                if (getSocket() instanceof SSLSocket)
                    ((SSLSocket)getSocket()).startHandshake();

                // The streams exist only after the handshake, and CONNECTED is set last, so write
                // and isConnected never see a half-built connection.
                outputStream = new DataOutputStream(getSocket().getOutputStream());
                inputStream = new DataInputStream(getSocket().getInputStream());
                AppLog.info("RCSocket", "connected.");
                setState(ConnectionState.CONNECTED);
                result = true;
            }
        } catch (UnknownHostException e) {
            // These IOException subclasses are caught before the general IOException catch so that
            // each can choose its own retry delay; a later catch of the same subclass could not
            // compile.
            e.printStackTrace();
            setErrorMessage(e.toString() + "= " + e.getMessage());
            retryDelay = 3000;
            AppLog.error("RCSocket", errorMessage);
        } catch (SSLHandshakeException err) {
            err.printStackTrace();
            setErrorMessage(err.toString() + "= " + err.getMessage());
            retryDelay = -1; // SSL Handshake would indicate a configuration error, not retryable
            AppLog.error("RCSocket", errorMessage);
        } catch (ConnectException err) {
            err.printStackTrace();
            setErrorMessage(err.toString() + "= " + err.getMessage());
            retryDelay = 3000;
            AppLog.error("RCSocket", errorMessage);
        } catch (IOException e) {
            e.printStackTrace();
            setErrorMessage(e.toString() + "= " + e.getMessage());
            retryDelay = 3000;
            AppLog.error("RCSocket", errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMessage(e.toString() + "= " + e.getMessage());
            retryDelay = 3000;
            AppLog.error("RCSocket", getErrorMessage());
        }

        // calendar instance for the default time zone is created and discarded
        Calendar.getInstance(TimeZone.getDefault());
        // Most failures already reached ERROR through setErrorMessage, so this call usually only
        // logs; it matters when the message was empty, such as an empty lastError on the TLS path.
        if (!result) {
            this.setState(ConnectionState.ERROR);
        }
        return result;
    }

    /**
     * Refuses to write unless CONNECTED; a missing stream returns silently. writeLock keeps
     * concurrent calls from interleaving their bytes, and each write is flushed. IOExceptions
     * reach the caller and leave the state unchanged.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (getState() != ConnectionState.CONNECTED) {
            throw new IOException("RIOSLite Socket is not ready for writing!");
        } else {
            if (outputStream == null) {
                AppLog.debug("RCSocket", "dostream is null, returning");
                return;
            }
            synchronized(writeLock) {
                if (outputStream != null) {
                    outputStream.write(buffer, offset, length);
                    outputStream.flush();
                }
                else {
                    AppLog.error("RCSocket", "sendBuffer called while dostream is null.");
                }
            }
        }
    }

    public Socket getSocket() {
        synchronized (socketLock) {
            return socket;
        }
    }

    /**
     * New address and settings, including SSL or plain, take effect on the next connect; an open
     * socket keeps its current peer.
     */
    public void applySettings(SiteConfig newSettings) {
        // localBind, retryDelay and the connection state are left as they are.
        host = newSettings.siteIp;
        port = newSettings.sitePort;
        if (port == 0)
            port = 5915;
        settings = newSettings;
    }
}

/*
 * Runs the connection to the logon site as a state machine over one shared ConnectionState.
 * connect() moves STOPPED to STARTING and starts the controller and writer threads. While STARTED,
 * controllerLoop() connects, reads through readOnce() and raises resets. stopController() moves to
 * STOPPING so the loop can close the socket and settle on STOPPED. The state and the
 * RiosSiteClient list are static, shared by every thread and instance; the state changes under
 * stateLock, and createSession, removeSite and refreshSites change the list under sessionLock.
 */
package app.garteren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyrevia.rioslite.DeviceStateReceiver;
import com.cyrevia.rioslite.LocationReporter;
import com.cyrevia.rioslite.RIOSLiteService;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.sound.AudioStreamReceiver;

import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.SiteConfig;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;

public class ConnectionController implements Runnable {
    /**
     * Registers itself as the static instance, so static helpers such as sessionForSite() act on
     * the most recently built controller; the static state is not reset here.
     */
    public ConnectionController(RIOSLiteService service, SiteListManager siteManager, Handler handler, LocationReporter listener, UUID id) {
        this.stateLock = new Object();
        this.notifyLock = new Object();
        this.sessionId = id;
        this.service = service;
        this.siteManager = siteManager;
        this.handler = handler;
        this.listener = listener;
        instance = this;
        AppLog.info("ConnectionController", "Created !");
    }

    /**
     * Holds stateLock while changing state, then sends message 27 with the new state name to the
     * logon session's UI handler, opening its log file on STARTING and closing it on STOPPED. A
     * session for the logon site id must already exist: sessionForSite() returns null otherwise
     * and the notify call throws NullPointerException. stateLock is reentrant, so callers that
     * already hold it, such as connect() and stopController(), can call this.
     */
    private void setState(ConnectionState controllerState) {
        synchronized (this.stateLock) {
            AppLog.warn("KEEP-ALIVE", String.format("ConnectionController setState(%s ==> %s) ", ConnectionController.state.toString(), controllerState.toString()));
            ConnectionController.state = controllerState;
            RiosSiteClient logonSession = ConnectionController.sessionForSite(SiteListManager.getLogonSiteId());
            logonSession.notifyUiHandler(27, ConnectionController.state.toString());
            if (ConnectionController.state == ConnectionState.STARTING) {
                logonSession.openLogFile();
            } else if (ConnectionController.state == ConnectionState.STOPPED) {
                logonSession.closeLogFile();
            }
        }
    }

    /**
     * Starts the audio receiver, then the controller thread running run() and the writer thread
     * running runWriter(). connect() calls it under stateLock right after setting STARTING, so
     * both threads begin with that state.
     */
    @SuppressLint("DefaultLocale")
    private void startThreads() {
        AppLog.info(TAG, "Starting Connection Controller");
        AudioStreamReceiver.getInstance().start();
        this.controllerThread = new Thread(this);
        // The thread name carries the logon site id, e.g. "BSCIController (3)" for site 3.
        this.controllerThread.setName(String.format("BSCIController (%d)", Integer.valueOf(SiteListManager.getLogonSiteId())));
        this.controllerThread.setPriority(Thread.NORM_PRIORITY);
        this.controllerThread.start();
        // Wraps readLoop() for a thread named BSCIReader.
        this.readerThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                ConnectionController.this.readLoop();
            }
        });
        this.readerThread.setName("BSCIReader");
        this.writerThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                AppLog.warn("KEEP-ALIVE", "Starting Writer Thread");
                ConnectionController.this.runWriter();
                AppLog.warn("KEEP-ALIVE", "Stopping Writer Thread");
            }
        });
        this.writerThread.setName("BSCIWriter");
        this.writerThread.setPriority(Thread.NORM_PRIORITY);
        this.writerThread.start();
    }

    /**
     * Only stops audio and sets STOPPING; the controller thread's STOPPING branch closes the
     * socket and moves to STOPPED.
     */
    private void beginStop() {
        AudioStreamReceiver.getInstance().stop();
        AppLog.info(TAG, "Stopping Connection Controller");
        setState(ConnectionState.STOPPING);
    }

    /**
     * Runs on the writer thread until the state becomes STOPPING or STOPPED, calling
     * checkWriteFailure() on the logon site on each pass but skipping it while that site is
     * resetting. Returns at once when there is no logon site; an exception in one pass is logged
     * and the loop goes on.
     */
    private void runWriter() {
        activeSessions();
        RiosSiteClient riosSession = RiosSiteClient.getLogonSite();
        if (riosSession == null) {
            return;
        }
        while (getState() != ConnectionState.STOPPED && getState() != ConnectionState.STOPPING) {
            try {
                if (!riosSession.isResetting()) {
                    riosSession.checkWriteFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("writeToSites", e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    /**
     * Looks up through the static instance, so a controller must have been constructed first;
     * returns null when no session has that site id.
     */
    public static RiosSiteClient sessionForSite(int siteId) {
        return ConnectionController.getInstance().findSession(siteId);
    }

    /**
     * Reads the flag that controllerLoop() sets, true only while that loop runs.
     */
    private boolean isRunning() {
        boolean z;
        synchronized (this.runningLock) {
            z = this.running;
        }
        return z;
    }

    /**
     * Points every session's UI callback and the audio receiver's status handler at the given
     * handler; iterates the shared list without sessionLock.
     */
    public static void setHandlerForAll(Handler handler) {
        Iterator<RiosSiteClient> it = ConnectionController.getSessions().iterator();
        while (it.hasNext()) {
            it.next().setUiCallback(handler);
        }
        AudioStreamReceiver.getInstance().setStatusHandler(handler);
    }

    /**
     * Builds a client for the config, links the config back to it through owner and appends it
     * under sessionLock. It does not check for an existing session with the same site id;
     * updateSession() and refreshSites() do that before calling it.
     */
    private RiosSiteClient createSession(SiteConfig config) {
        RiosSiteClient session;
        synchronized (ConnectionController.sessionLock) {
            session = new RiosSiteClient(service, config, handler, this, this.listener);
            config.owner = session;
            ConnectionController.sessions.add(session);
        }
        return session;
    }

    /**
     * Returns a new list of the sessions whose config is active at the moment of the call; later
     * changes to the active flags do not affect it.
     */
    private ArrayList<RiosSiteClient> activeSessions() {
        ArrayList<RiosSiteClient> sites = new ArrayList<>();
        for (int i = 0; i < ConnectionController.sessions.size(); i++) {
            if (ConnectionController.sessions.get(i).siteConfig.active) {
                sites.add(ConnectionController.sessions.get(i));
            }
        }
        return sites;
    }

    public static ConnectionController getInstance() {
        return ConnectionController.instance;
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static ArrayList<RiosSiteClient> getSessions() {
        return ConnectionController.sessions;
    }

    /**
     * Polls every active, connected session in turn until the state becomes STOPPING or STOPPED;
     * the set of sites is fixed when the loop starts. A read timeout is ignored. Any other
     * exception resets that site's connection only when its logon has completed. reset is cleared
     * before each site, so one site's failure never carries to the next.
     */
    private void readLoop() {
        ArrayList<RiosSiteClient> sites = activeSessions();
        if (RiosSiteClient.getLogonSite() == null) {
            return;
        }
        boolean reset = false;
        while (getState() != ConnectionState.STOPPED && getState() != ConnectionState.STOPPING) {
            int i = 0;
            while (i < sites.size()) {
                RiosSiteClient site = sites.get(i);
                reset = false;
                if (site.siteConfig.active && site.isConnected()) {
                    try {
                        site.readIncoming();
                    } catch (SocketTimeoutException e) {
                        reset = false;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        AppLog.info(ConnectionController.TAG, String.format("Exception in readFromSite() for %s : CSTATE: %s", site.toString(), site.getConnectionStatus()));
                        AppLog.error("readFromSites", e2.getMessage() == null ? e2.toString() : e2.getMessage());
                        reset = site.isLogonComplete();
                    }
                    if (reset) {
                        site.resetConnection("Socket Read Error", true);
                    }
                }
                i++;
            }
        }
    }

    /**
     * Reads once from the logon site. Returns false when the controller is not running
     * or the connection is judged broken.
     */
    private boolean readOnce() {
        RiosSiteClient site = RiosSiteClient.getLogonSite();
        boolean reset = false;
        if (site == null) {
            return false;
        }
        // Inside this branch every path returns keepRunning, and a reset can happen without ending
        // the loop, as with a retryable ConnectionException.
        if (getState() != ConnectionState.STOPPED && getState() != ConnectionState.STOPPING) {
            boolean keepRunning;
            try {
                if (site.isConnected()) {
                    site.readIncoming();
                }
                keepRunning = true;
            } catch (ConnectionException e1) {
                if (e1.isRetryable() && getState() == ConnectionState.STARTED) {
                    reset = true;
                }
                keepRunning = true;
            } catch (SocketTimeoutException e) {
                keepRunning = true;
            } catch (SocketException e2) {
                if (e2.getMessage() == null || !e2.getMessage().contains("Connection reset")) {
                    keepRunning = true;
                } else {
                    AppLog.warn("KEEP-ALIVE", "Socket Connection Reset");
                    keepRunning = false;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                AppLog.info(ConnectionController.TAG, String.format("Exception in readFromSite() for %s : CSTATE: %s", site.toString(), site.getConnectionStatus()));
                AppLog.error("readFromSites", e3.getMessage() == null ? e3.toString() : e3.getMessage());
                reset = site.isLogonComplete();
                keepRunning = false;
            }
            if (reset) {
                site.resetConnection("Socket Read Error", true);
            }
            return keepRunning;
        }
        return false;
    }

    private void setRunning(boolean running) {
        synchronized (this.runningLock) {
            this.running = running;
        }
    }

    /**
     * connectSession() hands these stored credentials to each session.
     */
    public void setLogon(String user, String pass) {
        this.logonUser = user;
        this.logonPassword = pass;
    }

    /**
     * Does nothing when no configured site is active or there is no logon site. Otherwise it sets
     * the connect timeout to 1000 ms and, under stateLock, powers the logon site on and sets its
     * login proxy. Only from STOPPED does it reset all sessions, copy the password into the logon
     * config's riosPin and the stored credentials, move to STARTING, start the threads and bump
     * sessionSeq. A call while already running repeats only the power and proxy steps.
     */
    public void connect(LogonInfo logonInfo, LocationReporter locationProxy) {
        int enabled = 0;
        for (SiteConfig config : this.siteManager.getSiteList()) {
            if (config.active) {
                enabled++;
            }
        }
        if (enabled == 0) {
            return;
        }
        this.timeoutMs = 1000;
        synchronized (this.stateLock) {
            RiosSiteClient logonSite = RiosSiteClient.getLogonSite();
            if (logonSite == null) {
                return;
            }
            logonSite.onPowerChange(true);
            logonSite.setLoginProxy(locationProxy);
            if (state == ConnectionState.STOPPED) {
                disconnectAll();
                logonSite.siteConfig.riosPin = logonInfo.password;
                setLogon(logonInfo.user, logonInfo.password);
                setState(ConnectionState.STARTING);
                startThreads();
                RiosSiteClient.sessionSeq++;
            }
        }
    }

    /**
     * Closes the logon site and, unless already STOPPED, moves to STOPPING, clears all talk groups
     * and wakes the writer; notifications are cancelled in every case. It goes ahead even when the
     * controller thread is not running, and only logs that. It is also called from the controller
     * thread itself, which works because stateLock is reentrant.
     */
    public void stopController() {
        synchronized (this.stateLock) {
            if (!isRunning()) {
                AppLog.error("KEEP-ALIVE", "StopBSCI and Controller is NOT Running ");
            }
            RiosSiteClient site = RiosSiteClient.getLogonSite();
            if (site != null) {
                site.closeSite();
            }
            if (state != ConnectionState.STOPPED) {
                beginStop();
                TalkGroupRegistry.clearAll();
                wakeWriter();
            }
            RIOSLiteService.cancelNotifications(RIOSLiteService.getInstance());
        }
    }

    /**
     * Linear search of the shared list for the first session with a matching site id, or null with
     * an error log; it takes no lock itself.
     */
    RiosSiteClient findSession(int siteNumber) {
        Iterator<RiosSiteClient> it = ConnectionController.sessions.iterator();
        RiosSiteClient client;
        while (true) {
            if (!it.hasNext()) {
                client = null;
                break;
            }
            client = it.next();
            if (client.getSiteId() == siteNumber) {
                break;
            }
        }
        if (client == null) {
            AppLog.error("KEEP-ALIVE", "CC.FindSiteSession().SITE NULL!");
        }
        return client;
    }

    /**
     * The session must exist, since a null lookup makes session.siteConfig throw. The config
     * leaves the site manager and the session leaves the shared list in one sessionLock block.
     */
    public void removeSite(int configNumber) {
        synchronized (ConnectionController.sessionLock) {
            RiosSiteClient session = ConnectionController.sessionForSite(configNumber);
            this.siteManager.removeSite(session.siteConfig);
            ConnectionController.sessions.remove(session);
        }
    }

    /**
     * Requires a logon site; it renumbers that site's config, makes the number the logon site id
     * and saves the site list.
     */
    public void setSiteNumber(int siteNumber) {
        RiosSiteClient.getLogonSite().siteConfig.siteId = siteNumber;
        SiteListManager.setLogonSiteId(siteNumber);
        this.siteManager.saveSiteList();
    }

    /**
     * Reuses the session with the config's site id by attaching the new config, else creates one,
     * so each site id keeps a single session.
     */
    public void updateSession(SiteConfig config) {
        RiosSiteClient riosSiteClient = findSession(config.siteId);
        if (riosSiteClient != null) {
            riosSiteClient.attachSite(config);
        } else {
            createSession(config);
        }
    }

    /**
     * Resets every session in the shared list; connect() calls it before starting so no earlier
     * connection state carries over.
     */
    public void disconnectAll() {
        for (RiosSiteClient session : ConnectionController.sessions) {
            session.onClientReset();
        }
    }

    /**
     * Lets other code move the controller to STARTED, with the same notify and log-file effects as
     * any setState() call.
     */
    public void markStarted() {
        setState(ConnectionState.STARTED);
    }

    /**
     * The reset flag is guarded by flagLock; controllerLoop() sets it when readOnce() fails and
     * clears it once the socket is closed.
     */
    public boolean isResetRequested() {
        boolean z;
        synchronized (this.flagLock) {
            z = this.resetRequested;
        }
        return z;
    }

    /**
     * Reads under stateLock, so it waits for any state change in progress inside connect() or
     * stopController().
     */
    public ConnectionState getState() {
        ConnectionState riosControllerState;
        synchronized (this.stateLock) {
            riosControllerState = ConnectionController.state;
        }
        return riosControllerState;
    }

    public boolean isStarted() {
        return getState() == ConnectionState.STARTED;
    }

    /**
     * Entry point of the controller thread; controllerLoop() returns false only when there is no
     * logon site.
     */
    @Override
    public void run() {
        if (!controllerLoop()) {
            AppLog.error("KEEP-ALIVE", "Can't run connections without a logon site. ");
        }
    }

    /**
     * Under sessionLock, sorts the configs by ascending site id, drops sessions whose site id is
     * no longer configured, and makes sure each config has a session with that config attached.
     * The logon site becomes the current site, is marked active and gets index 0. Every other site
     * is made inactive and numbered from 1 in site id order. For ids 7, 3, 5 with logon site 5,
     * the order is 3, 5, 7 and the indexes are 1, 0, 2. The final sort uses SiteConfig's own
     * ordering.
     */
    public void refreshSites(Context context) {
        synchronized (ConnectionController.sessionLock) {
            ArrayList<SiteConfig> list = this.siteManager.getSiteList();
            Collections.sort(list, new Comparator<SiteConfig>() {
                @Override
                public int compare(SiteConfig siteConfig, SiteConfig siteConfig2) {
                    return siteConfig.siteId - siteConfig2.siteId;
                }
            });
            // Works from a copy because the shared list is cleared and then refilled from it.
            ArrayList<RiosSiteClient> template = new ArrayList<>(ConnectionController.sessions);
            ConnectionController.sessions.clear();
            int i = 0;
            // keep only the sessions whose site is still configured
            Iterator<RiosSiteClient> it = template.iterator();
            while (it.hasNext()) {
                RiosSiteClient session = it.next();
                Iterator<SiteConfig> it2 = list.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (session.getSiteId() == it2.next().siteId) {
                            ConnectionController.sessions.add(session);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            int stackIndex = 1;
            Iterator<SiteConfig> it3 = list.iterator();
            while (it3.hasNext()) {
                SiteConfig config = it3.next();
                // createSession() takes sessionLock again, which works because Java monitors are
                // reentrant.
                RiosSiteClient session = findSession(config.siteId);
                if (session == null) {
                    session = createSession(config);
                }
                session.attachSite(config);
                if (config.siteId == SiteListManager.getLogonSiteId()) {
                    RiosSiteClient.setCurrentSite(session);
                    config.active = true;
                    config.index = i;
                } else {
                    config.index = stackIndex;
                    config.active = false;
                    stackIndex++;
                }
            }
            Collections.sort(list);
        }
    }

    /**
     * Wakes at most one thread waiting on notifyLock; a notify with no waiter has no lasting
     * effect.
     */
    public void wakeWriter() {
        synchronized (this.notifyLock) {
            this.notifyLock.notify();
        }
    }

    /**
     * Gives the session the stored credentials and connects with timeoutMs and the controller's
     * session id, returning connectSocket()'s result.
     */
    protected boolean connectSession(RiosSiteClient session) {
        session.setLogonInfo(this.logonUser, this.logonPassword);
        return session.connectSocket(this.timeoutMs, this.sessionId);
    }

    /**
     * Drives the state machine on the controller thread, reading the state on every pass until it
     * sees STOPPED, then clears the running flag and returns true. It returns false at once when
     * there is no logon site.
     */
    public boolean controllerLoop() {
        RiosSiteClient logonClient = RiosSiteClient.getLogonSite();
        if (logonClient == null) {
            return false;
        }
        setRunning(true);
        AppLog.warn("CONN-CTRL", "Controller Thread Running");
        boolean exiting = false;
        // every pass through STARTING begins again with networkDropped cleared
        restart:
        while (!exiting) {
            boolean networkDropped = false;
            while (!exiting) {
                switch (getState()) {
                    case STOPPED:
                        // On the way out, when a drop was seen and passwords are not remembered,
                        // it notifies the activity with code 11 and the UI with code 25 and false.
                        if (!AppSettings.getRememberPasswd() && networkDropped) {
                            RiosSiteClient.notifyActivity(11, null);
                            logonClient.notifyUiHandler(25, Boolean.valueOf(false));
                        }
                        exiting = true;
                        continue;

                    case STARTING:
                        try {
                            // While the logon client is already connecting, this pass does nothing
                            // and the loop comes back here.
                            if (!logonClient.isConnecting()) {
                                AppLog.info(TAG, String.format("Connecting to logon site [%s]", new Object[] { logonClient.siteConfig }));
                                int connectDelay = logonClient.getConnectDelay();
                                // A delay of -1 stops the controller instead of connecting.
                                if (connectDelay == -1) {
                                    stopController();
                                } else {
                                    Thread.sleep(connectDelay);
                                    if (connectSession(logonClient)) {
                                        logonClient.onClientConnected();
                                        // On success the next pass takes the STARTED branch; on
                                        // failure the state stays STARTING and the connect is
                                        // tried again.
                                        setState(ConnectionState.STARTED);
                                    } else {
                                        AppLog.error("SOCKET", String.format("LastError on Connect: %s ", new Object[] { logonClient.getSocketClient().getErrorMessage() }));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Going back to the labelled outer loop starts a fresh pass with
                        // networkDropped false.
                        continue restart;

                    case STARTED:
                        try {
                            // Each pass closes the site until the socket reports CLOSED, then
                            // clears the flag; only after that does the branch go on to reconnect
                            // or read.
                            if (isResetRequested()) {
                                try {
                                    if (logonClient.getSocketClient().getState() != RemoteSocket.ConnectionState.CLOSED) {
                                        logonClient.closeSite();
                                        continue;
                                    }
                                    AppLog.warn("NETWORK", "Connection Controller Reset complete.");
                                    setResetRequested(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // Once a drop has been seen, later STARTED passes do nothing (for
                            // example if markStarted() sets STARTED again) until a STARTING pass
                            // clears the flag.
                            if (networkDropped) {
                                continue;
                            }
                            if (!logonClient.isConnected() && !AppSettings.getRememberPasswd()) {
                                AppLog.warn(TAG, "*** Stopping Connections after connection drop since RememberPasswords() is off.***");
                                // The flag survives through STOPPING to STOPPED, where it triggers
                                // the notification in the STOPPED branch.
                                networkDropped = true;
                                stopController();
                                networkDropped = true;
                                continue;
                            }
                            // Reconnect path, taken when the client is not connecting and the
                            // device reports a network. getIdleState() is a countdown: at 0, a
                            // connect is tried after the connect delay; otherwise it drops by one
                            // per pass. After a failed connect with txCount above 3 it is set to
                            // 5, so the next five passes count 5 down to 0 before the next
                            // attempt.
                            if (!logonClient.isConnecting() && DeviceStateReceiver.isNetworkConnected()) {
                                AppLog.info(TAG, String.format("Connecting to site [%s] with startBSCI(%s)", new Object[] { logonClient.siteConfig, this.logonUser }));
                                if (logonClient.getIdleState() == 0) {
                                    int connectDelay = logonClient.getConnectDelay();
                                    if (connectDelay == -1) {
                                        stopController();
                                        continue;
                                    }
                                    Thread.sleep(connectDelay);
                                    if (connectSession(logonClient)) {
                                        logonClient.onClientConnected();
                                        continue;
                                    }
                                    AppLog.warn(TAG, String.format("Failed to connect [%s] %s ", new Object[] { logonClient.siteConfig, logonClient.getSocketClient().getErrorMessage() }));
                                    if (logonClient.txCount > 3) {
                                        logonClient.setIdleState(5);
                                    }
                                    continue;
                                }
                                logonClient.setIdleState(logonClient.getIdleState() - 1);
                                continue;
                            }
                            // A false result, such as after a "Connection reset", raises the reset
                            // flag that the top of this branch handles.
                            if (!readOnce()) {
                                setResetRequested(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;

                    // Cancels keep-alive, clears resetting and closes the site on each pass until
                    // the socket is CLOSED. It then sets STOPPED, wakes the writer and sends
                    // message 32 to the handler; the next pass sees STOPPED and exits.
                    case STOPPING:
                        try {
                            logonClient.cancelKeepAlive();
                            logonClient.setResetting(false);
                            if (logonClient.getSocketClient().getState() != RemoteSocket.ConnectionState.CLOSED) {
                                logonClient.closeSite();
                                continue;
                            }
                            setState(ConnectionState.STOPPED);
                            wakeWriter();
                            Message.obtain(this.handler, 32).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;

                    default:
                        continue;
                }
            }
        }
        setRunning(false);
        AppLog.warn("CONN-CTRL", "Controller Thread Terminating");
        return true;
    }

    public void setResetRequested(boolean resetRequested) {
        synchronized (this.flagLock) {
            this.resetRequested = resetRequested;
        }
    }

    /**
     * The lifecycle runs STOPPED, STARTING, STARTED, STOPPING and back to STOPPED.
     */
    public enum ConnectionState {
        STOPPED, STARTING, STARTED, STOPPING;
    }

    /**
     * Credentials passed to connect(); the password is also stored as the logon site's riosPin.
     */
    public static class LogonInfo {
        public String note = "";
        public String user = "";
        public String password = "";

        public LogonInfo() {
        }

        public LogonInfo(String u, String p) {
            this.user = u;
            this.password = p;
        }
    }

    Thread controllerThread;

    /**
     * The most recently constructed controller, used by the static helpers.
     */
    public static ConnectionController instance = null;

    RIOSLiteService service = null;
    SiteListManager siteManager = null;

    private boolean resetRequested = false;
    private final Object flagLock = new Object();
    private String logonUser = "", logonPassword = "";
    /**
     * Shared by every instance; 5 is only the initial capacity.
     */
    private static ArrayList<RiosSiteClient> sessions = new ArrayList<RiosSiteClient>(5);
    private static final Object sessionLock = new Object();
    /**
     * Static and volatile, so one state is shared across instances and threads; writes happen only
     * in setState() under stateLock.
     */
    private static volatile ConnectionState state = ConnectionState.STOPPED;
    /**
     * Connect timeout passed to connectSocket(); it is 500 until connect() sets 1000.
     */
    private int timeoutMs = 500;
    private final Object stateLock;
    private final Object notifyLock;
    private Thread writerThread;
    private Thread readerThread;
    Handler handler;
    private LocationReporter listener;
    /**
     * True while controllerLoop() runs; stopController() reads it only for a log message.
     */
    private boolean running = false;
    private final Object runningLock = new Object();
    private final UUID sessionId;
    private static String TAG = "ConnectionController";
}

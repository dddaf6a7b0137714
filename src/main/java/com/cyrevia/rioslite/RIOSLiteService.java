/*
 * Runs the client's radio session as a long-lived Android service and routes nearly all of its
 * work through one Handler, whose messages dispatchMessage sorts by their integer what code.
 * onCreate builds the sound engine, the location reporter and the connection controller, loads
 * settings and the persistent client GUID, then schedules an auto-start check. A code-24 message
 * starts a session: it connects the reporter, audio and controller, then registers receivers and a
 * repeating keep-alive alarm. A code-25 message or task removal tears all of this down. Other
 * codes turn button presses, chat items, location packets, protocol PDUs, logon results and
 * connectivity changes into calls on the current site client, toasts or notifications. State
 * shared across these paths includes the static instance, the map install request list, the single
 * toast, the PTT press timestamps and the keep-alive PendingIntent.
 */
package com.cyrevia.rioslite;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import app.settings.AppSettings;
import app.settings.CameraPacket;
import app.settings.ChatItem;
import app.settings.FileUtils;
import app.settings.Frame;
import app.settings.LogonResult;
import app.settings.NetEntry;
import app.settings.Network2;
import app.settings.PositionRecord;
import app.settings.Port;
import app.settings.SiteConfig;
import app.settings.VideoTrack;

import app.transfer.FtsPdu;
import app.transfer.MapInstallTask;
import app.transfer.ScheduledTransmission;
import app.transfer.TransferManager;

import app.log.AndroidLogSink;
import app.log.AppLog;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;

import app.stp.pdu.IeException;
import app.stp.pdu.StppduMessage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.cyrevia.chat.Api;
import com.cyrevia.chat.ChatController;
import com.cyrevia.fts.activities.FileTransferRequestActivity;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.activities.AlertButtonActivity;
import com.cyrevia.rioslite.activities.MainActivity;
import com.cyrevia.rioslite.activities.SiteChatActivity;
import com.cyrevia.sound.AudioStreamReceiver;
import com.cyrevia.sound.MediaButtonListener;
import com.cyrevia.sound.SoundEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("Convert2Diamond")
public class RIOSLiteService extends LifecycleService {
    /**
     * Tag given to the partial wake lock that the code-79 branch of dispatchMessage creates and
     * re-acquires.
     */
    private static final String wakeLockTag = "com.cyrevia.rioslite:RIOSLiteSvc";
    /**
     * Process-wide list of map install tasks, reached only through the static addRequest,
     * findRequest and removeRequest helpers; lookups scan it by id and stop at the first match.
     */
    static ArrayList<MapInstallTask> requests = new ArrayList<>();
    /**
     * Returned from onBind; LocalBinder adds no methods, so binding clients get a plain Binder.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Backing store for getSites; loadPreferences pushes the saved-password flag into its rapid
     * PTT live data, and setTransmitting reports PTT state through it.
     */
    final SiteListViewModel siteManager = new SiteListViewModel();
    /**
     * Registered and unregistered together with the session receivers; the keep-alive alarm's
     * broadcast intent is addressed to this receiver's class.
     */
    RIOSLiteConnMonitor connMonitor = new RIOSLiteConnMonitor();
    /**
     * Replaced by a fresh instance in onCreate, registered there for the autostart and STATE
     * actions, and unregistered in onDestroy.
     */
    AutoStartReceiver autoStartReceiver = new AutoStartReceiver();
    /**
     * Set only by createNotificationChannel on API 26 and later; on older releases it stays null
     * when onStartCommand builds the foreground notification with it.
     */
    String channelId;
    private MediaButtonListener mediaButtonListener = new MediaButtonListener();
    private SoundEngine audioController;
    /**
     * Non-null exactly while this service has a repeating keep-alive alarm set;
     * stopKeepAliveTimers treats null as nothing to cancel and resets it to null after cancelling.
     */
    private PendingIntent keepAliveIntent;
    /**
     * Monitor guarding writes to lastActivity in updateLastActivity.
     */
    private Object lock = new Object();
    /**
     * Wall-clock time in milliseconds when the emergency button went down; zero means no press is
     * being timed, so only the first press starts timing and a release without a press is ignored.
     */
    private long pttDownTime;
    private long pttSecondaryDownTime;
    private ConnectionLossReceiver connectionLossReceiver;
    private ConnectivityManager.NetworkCallback connectivityCallback;
    private String sitesProfile = "default";
    /**
     * Volatile so that threads reading the last activity time see the most recent value stamped
     * under lock.
     */
    public volatile Date lastActivity;

    /**
     * Loaded from the SavePwd preference in loadPreferences, falling back to defaultSavePwd when
     * the preference is absent.
     */
    private boolean savePassword;
    private boolean defaultSavePwd;
    /**
     * Becomes true only after all three session receivers register without an exception;
     * unregisterReceivers does nothing while it is false.
     */
    private boolean receiversRegistered = false;

    private NotificationChannel channel;
    /**
     * Read from, or created and stored in, the ClientGUID preference before the
     * ConnectionController is built with it, so the same id is reused on every run.
     */
    private UUID clientGuid;


    /**
     * Taken from the application in onCreate; unlockAndLogon looks up the site configuration of
     * the current client through it.
     */
    public SiteListManager siteListManager;
    /**
     * Built in onCreate after loadPreferences, because its constructor needs clientGuid; session
     * start, stop, logon results and keep-alive checks all go through it.
     */
    ConnectionController connections;

    /**
     * Created lazily on the first code-79 message and reused afterwards.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Created in onCreate; startSession connects it and hands it to the controller, stopSession
     * disconnects it.
     */
    LocationReporter locationReporter = null;
    /**
     * Built at field initialisation so it exists before onCreate runs; it reaches this service
     * only through a weak reference.
     */
    ServiceHandler handler = new ServiceHandler(this);
    /**
     * Holds the flag carried by the last code-25 message, which is also the value passed to
     * stopSession.
     */
    boolean started = false;
    /**
     * Set in onCreate and returned by getInstance; null until the service has been created.
     */
    static RIOSLiteService instance;

    /**
     * The single toast this service shows; every show helper cancels it first, so a new message
     * replaces the visible one instead of queueing behind it.
     */
    Toast toast = null;
    /**
     * Removes only the first task with a matching id; an unknown id leaves the list unchanged.
     */
    public static void removeRequest(int fileId) {
        MapInstallTask request = findRequest(fileId);
        if (request != null) requests.remove(request);
    }



    private void showToast(String s) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows the chat item centered as "[source] sender:" followed by the text on a second line,
     * and bumps the source's unread count once for each toast shown.
     */
    private void showChatToast(ChatItem chatItem) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, String.format(Locale.US, "[%s] %s:\n%s", chatItem.source.name, chatItem.getSenderName(), chatItem.text), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        chatItem.source.unreadCount++;
    }

    private void showCenteredToast(String msg) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Only transient losses trigger a new focus request; a permanent loss and a regain are only
     * logged.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    AppLog.warn("AUDIO_FOCUS", "Gained Audio Focus");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    AppLog.warn("AUDIO_FOCUS", "Lost Audio Focus");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // transient losses ask for the focus again right away
                    AppLog.warn("AUDIO_FOCUS", "Transient Loss of Audio Focus");
                    requestAudioFocus();
                    break;
                // A duckable transient loss is handled the same way as a plain transient loss,
                // with an immediate re-request.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    AppLog.warn("AUDIO_FOCUS", "Loss Transient Can Duck");
                    requestAudioFocus();
                    break;
            }
        }
    };

    /**
     * Maps headset button tags to actions: a press tag ending in =P keys the microphone on channel
     * 5 unless audio is already transmitting, and the matching =R clears the transmit timer and
     * unkeys. The +PTTE pair times an emergency hold, so a release held long enough sends an
     * alert. Every tag, known or not, ends with a call to logConnError, but nothing happens
     * without a current client.
     */
    private void handleBluetoothButton(String tag) {
        RiosSiteClient client = RiosSiteClient.getCurrent();
        if (client == null) return;
        //log the event here
        if (AppSettings.getShowButtonEvents()) client.logDebug("AINA Bluetooth Button: " + tag);
        if ((tag.equals("+PTT=P")) || (tag.equals("+PTTS=P"))) {
            if (!SoundEngine.getInstance().isTransmitting()) {
                client.transmitPtt(true, 5);
            }
        } else if ((tag.equals("+PTT=R")) || (tag.equals("+PTTS=R"))) {
            client.clearTransmitTimer();
            client.transmitPtt(false, 5);
        } else if (tag.equals("+PTTE=P")) {
            // Repeated press events while the button is held are ignored, because pttDownTime is
            // reset to zero only on release.
            if (pttDownTime == 0) {
                AppLog.info("PTTBUTTON", "ALERT BUTTON ... DOWN ");
                pttDownTime = System.currentTimeMillis();
                // The end tone plays half a second after the hold threshold, as a cue that
                // releasing now will send the alert; with a trigger time of 2 seconds the delay is
                // 2500 ms.
                long trigger = (long) (AppSettings.getAlertTriggerTime() * 1000) + 500;
                // The posted tone runs even if the button is released early, because it is never
                // removed from the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetAudio();
                    }
                }, trigger);
            }
        } else if (tag.equals("+PTTE=R")) {
            // A release with no recorded press is ignored, so a stray release cannot send an
            // alert.
            if (pttDownTime != 0) {
                AppLog.info("PTTBUTTON", "IN ALERT MODE ... UP ");
                long durationMs = System.currentTimeMillis() - pttDownTime;
                pttDownTime = 0;
                // Integer division truncates the held time: with a trigger time of 3, a hold of
                // 3900 ms gives 3 seconds and sends the alert, while 2900 ms gives 2 and sends
                // nothing.
                long seconds = durationMs / 1000;
                if (seconds >= AppSettings.getAlertTriggerTime()) sendAlert(true);
            }
        } else if (tag.equals("+PTTS=P")) {
            if (pttDownTime == 0) {
                AppLog.info("PTTBUTTON", "ALERT BUTTON ... DOWN ");
                pttSecondaryDownTime = System.currentTimeMillis();
            }
        } else if (tag.equals("+PTTS=R")) {
            AppLog.info("PTTBUTTON", "IN ALERT MODE ... UP ");
            long durationMs = System.currentTimeMillis() - pttSecondaryDownTime;
            pttSecondaryDownTime = 0;
            long seconds = durationMs / 1000;
            if (seconds >= AppSettings.getAlertTriggerTime()) sendAlert(false);
        }
        // Runs for every tag, including unrecognised ones, once a client exists.
        client.logConnError();
    }



    /**
     * Turns system network callbacks into a broadcast with a package-private action whose
     * noConnectivity extra is false when a network becomes available and true when one is lost;
     * the request built here uses the builder's default capabilities.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerConnectivityCallback(Context context) {
        // Network callbacks need API 21, so earlier releases rely only on the receivers registered
        // elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        if (cm == null) return;
        ConnectivityManager.NetworkCallback netCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Intent intent = new Intent("com.cyrevia.rioslite.CONNECTIVITY_ACTION_LOLLIPOP");
                intent.putExtra("noConnectivity", false);
                sendBroadcast(intent);
            }

            @Override
            public void onLost(Network network) {
                Intent intent = new Intent("com.cyrevia.rioslite.CONNECTIVITY_ACTION_LOLLIPOP");
                intent.putExtra("noConnectivity", true);
                sendBroadcast(intent);
            }
        };
        if (connectivityCallback != null) cm.unregisterNetworkCallback(connectivityCallback);
        cm.registerNetworkCallback(builder.build(), netCallback);
        connectivityCallback = netCallback;
    }

    /**
     * Defers the saved-login check by 800 ms, so it runs after onCreate returns and after the
     * controller and settings it uses have been set up.
     */
    private void scheduleStartup() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoStartIfRequested();
            }
        }, 800);
    }

    /**
     * Shuts down audio, chat, the location reporter and the controller first, then clears
     * notifications, filters, receivers, audio focus and the keep-alive alarm. The sound engine
     * singleton is cleared last, because the steps before it still call SoundEngine.getInstance().
     */
    private void stopSession(boolean serviceDestroyed) {
        SoundEngine.getInstance().stop();
        ChatController.getInstance().stopAPIsession();
        locationReporter.disconnect();
        connections.stopController();
        cancelNotifications(this);
        SoundEngine.getInstance().resetFilters();
        unregisterReceivers();
        abandonAudioFocus();
        stopKeepAliveTimers();
        SoundEngine.setInstance(null);
    }

    /**
     * Proceeds only when a saved, non-empty password was restored. It brings MainActivity forward
     * with an unlock flag, marks the current client's server ready and, if that client is not
     * already connecting, starts a logon with the site's client name and PIN.
     */
    private void unlockAndLogon() {
        if (restoreSavedLogin()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("unlock", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            RiosSiteClient client = RiosSiteClient.getCurrent();
            if (client != null) client.setServerReady(true);
            if (client != null && !client.isConnecting()) {
                SiteConfig config = siteListManager.findSiteById(client.getSiteId());
                ConnectionController.LogonInfo info = new ConnectionController.LogonInfo(config.getClientName(), config.riosPin);
                Message msg = Message.obtain();
                // Code 24 is the startSession branch; calling dispatchMessage directly runs it at
                // once on the current thread instead of queueing it on the handler.
                msg.what = 24;
                msg.obj = info;
                dispatchMessage(msg);
            }
        }
    }

    /**
     * One keep-alive step for a site: the check itself is delegated entirely to the client's
     * checkKeepAlive.
     */
    private void keepAliveTick(RiosSiteClient site) {
        String msg = String.format(Locale.US, "KeepAliveCtrl for Site: %s ", site.toString());
        site.checkKeepAlive();
    }

    /**
     * Reads the service's private preferences: the sites profile defaults to "MySites" here,
     * overriding the field's initial value, and the save-password flag is forwarded to the site
     * list's live data.
     */
    private void loadPreferences() {
        SharedPreferences p = getSharedPreferences("RIOSLiteSvc", Context.MODE_PRIVATE);
        String uuidString = p.getString("ClientGUID", "");
        sitesProfile = p.getString("SitesProfile", "MySites");
        savePassword = p.getBoolean("SavePwd", defaultSavePwd);
        getSites().getRapidPttLiveData().postValue(savePassword);
        // An empty stored GUID marks the first run, which generates a random UUID and stores it.
        if (uuidString == "") {
            clientGuid = UUID.randomUUID();
            uuidString = clientGuid.toString();
            SharedPreferences.Editor editor = p.edit();
            editor.putString("ClientGUID", uuidString);
            // commit writes synchronously, so the new GUID is on disk before onCreate builds the
            // ConnectionController with it.
            editor.commit();
        } else {
            // A non-empty stored value is parsed back, so the same client id is reused across
            // restarts.
            clientGuid = UUID.fromString(uuidString);
        }
    }

    /**
     * Sends the client's configured emergency code; the flag is true for the primary emergency
     * button's release and false for the secondary path.
     */
    private void sendAlert(boolean isReleased) {
        RiosSiteClient client = RiosSiteClient.getCurrent();
        if (client != null) client.sendEmergency(RiosSiteClient.getEmergencyCode(), isReleased);
    }

    /**
     * Used only as the delayed cue in the emergency-hold timing; it plays the transmit end tone
     * and changes no audio state.
     */
    private void resetAudio() {
        SoundEngine.getInstance().playTransmitEndTone();
    }

    /**
     * Ports reported as this client's own are ignored; a port tied to a network applies that
     * network, otherwise the port itself is added and then updated in the client's chat helper.
     */
    private void handleAsset(Port port) {
        RiosSiteClient client = RiosSiteClient.getCurrent();
        if (!port.isOwnPort()) {
            if (port.getNetwork() != null) {
                client.channelController.selectChannel(port.getNetwork());
            } else {
                client.channelController.addPort(port);
                client.startTransmit(port);
            }
        }
    }

    /**
     * Schedules a wake-up alarm whose first broadcast comes one second after now in elapsed
     * realtime and then repeats every keep-alive interval; with a setting of 30 the period is
     * 30000 ms. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
     * code, so a repeated start never leaves two live intents.
     */
    private void startKeepAliveTimers() {
        AppLog.info("KEEP-ALIVE", "Starting Global KeepAlive Timers ");
        RiosSiteClient client = RiosSiteClient.getCurrent();
        if (client != null) client.logDebug("StartKeepAliveTimers.");
        // By action only, for the monitor registered in registerReceivers: naming its class would
        // also wake the manifest's instance, and each would run the keep-alive.
        Intent intent = new Intent();
        intent.setAction(RIOSLiteConnMonitor.keepAliveAction);
        keepAliveIntent = PendingIntent.getBroadcast(this, RIOSLiteConnMonitor.keepAliveRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long start = SystemClock.elapsedRealtime() + 1000;
        long interval = AppSettings.getKeepAliveInterval() * 1000;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP wakes the device for each tick, which the connection monitor
        // turns into a keep-alive check.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, start, interval, keepAliveIntent);
        AppLog.warn("KEEP-ALIVE", String.format("Started Keep Alive Timers, Interval: %d seconds ", AppSettings.getKeepAliveInterval()));
    }

    /**
     * Cancels the alarm through the same PendingIntent that set it, then drops that intent so a
     * second call returns early.
     */
    private void stopKeepAliveTimers() {
        if (keepAliveIntent == null) return;
        AppLog.info("KEEP-ALIVE", "Stopping Global KeepAlive Timers ");
        RiosSiteClient client = RiosSiteClient.getCurrent();
        if (client != null) {
            client.logDebug("StopKeepAliveTimers.");
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(keepAliveIntent);
        keepAliveIntent = null;
    }

    /**
     * Duplicates are allowed; findRequest and removeRequest only ever see the first task with a
     * given id.
     */
    public static void addRequest(MapInstallTask request) {
        requests.add(request);
    }

    /**
     * Static so any context can clear the service's notifications; the notification ids are the
     * string resource ids that were used when posting them.
     */
    public static void cancelNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(R.string.local_service_started);
        nm.cancel(R.string.local_service_chatmsg);
        nm.cancel(R.string.vpn_connect);
        nm.cancel(R.string.fts_request);
        nm.cancel(R.string.local_service_chatmsg);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            String channelId = RIOSLiteService.this.getResources().getString(R.string.channel_id);
            RIOSLiteService.this.channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            // The foreground notification in onStartCommand is built on this id, so the channel
            // must exist before a start command arrives, which onCreate ensures.
            RIOSLiteService.this.channelId = channel.getId();
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Linear scan returning the first task whose id matches, or null when none does.
     */
    public static MapInstallTask findRequest(int fileId) {
        for (int i = 0; i < requests.size(); i++) if (requests.get(i).getId() == fileId) return requests.get(i);
        return null;
    }

    public static RIOSLiteService getInstance() {
        return instance;
    }

    public SiteListViewModel getSites() {
        return siteManager;
    }

    /**
     * Reports location only when the reporter exists and location reporting is enabled in
     * settings; otherwise it does nothing.
     */
    public void refreshKeepAlive() {
        if (locationReporter != null && AppSettings.getCbpReportLocation()) locationReporter.reportLocation();
    }

    /**
     * Registers the media button receiver, then asks for permanent focus on the voice call stream.
     * Called at session start, after transient losses and on the audiofocus start action; a denial
     * is logged and shown to the user as a toast.
     */
    public void requestAudioFocus() {
        AppLog.info("AUDIO_FOCUS", "Service Requesting Audio Focus");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonListener.class.getCanonicalName()));
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the voice call stream.
                AudioManager.STREAM_VOICE_CALL,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AppLog.warn("AUDIO_FOCUS", "Audio Focus Request Granted");
        } else {
            AppLog.warn("AUDIO_FOCUS", "Audio Focus Request Denied!");
            showToast("Audio Focus Lost");
        }
    }

    /**
     * Before logon has completed, the switch is refused and only the transaction tone plays as
     * feedback; afterwards the network is applied and the UI is told with code 68, the same code
     * used by automatic switching.
     */
    public void switchNet(Network2 network) {
        RiosSiteClient client = RiosSiteClient.getCurrent();
        if (client == null) return;
        if (client.isLogonComplete()) {
            client.channelController.selectChannel(network);
        } else {
            SoundEngine.getInstance().playTransactTone();
        }
    }

    public void setTransmitting(boolean state, int remainingTime) {
        getSites().setRapidPttState(state, remainingTime);
    }

    /**
     * Stamps lastActivity with the current clock time under the lock.
     */
    public void updateLastActivity(Date action) {
        synchronized (lock) {
            lastActivity = Calendar.getInstance().getTime();
        }
    }

    /**
     * Posts the chat notification under a fixed id, so a newer chat replaces the earlier one.
     * Tapping it opens SiteChatActivity with the logon site, the chat session id and a
     * notification marker; the incoming tone plays unless silent mode is on.
     */
    public void notifyChat(int chatId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent i = new Intent(this, SiteChatActivity.class);
        Bundle b = new Bundle();
        int siteId = RiosSiteClient.getLogonSiteId();
        b.putInt("siteId", siteId);
        b.putInt("sessionId", chatId);
        b.putBoolean("notification", true);
        i.putExtras(b);
        // FLAG_ONE_SHOT lets the content intent be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RIOSLiTe");
        builder.setContentTitle(getText(R.string.local_service_chatmsg));
        builder.setContentText(getText(R.string.local_service_chatmsg));
        builder.setSmallIcon(R.drawable.rioslite);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        if (!AppSettings.getSilentMode()) SoundEngine.getInstance().playRimIncomingTone();
        nm.notify(R.string.local_service_chatmsg, notification);
    }

    /**
     * Splits the transfer's destination into its upper and lower 16 bits for display: a
     * destination of 0x00030011 yields "(3.17)". The notification id, also passed as notifyID,
     * lets the request activity cancel it, and a newer transfer replaces the previous notice.
     */
    public void notifyFileTransfer(ScheduledTransmission item) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int src = item.destination;
        src = Integer.valueOf((src >> 16) & 0xffff);
        int dst = Integer.valueOf( item.destination & 0xffff);
        String text = String.format(Locale.US, "File Transfer from (%d.%d) is Ready.", src, dst);
        Intent intent = new Intent(this, FileTransferRequestActivity.class);
        Bundle b = new Bundle();
        int siteId = RiosSiteClient.getLogonSiteId();
        b.putInt("siteId", siteId);
        String transferId = item.transferId.toString();
        b.putString("RequestId", transferId);
        b.putInt("notifyID", R.string.fts_request);
        intent.putExtras(b);
        PendingIntent piContent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RIOSLiTe");
        builder.setContentTitle("RIOS File Transfer");
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.rioslite);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(piContent);
        Notification notification = builder.build();
        // Default notification sound is added only when silent mode is off.
        if (!AppSettings.getSilentMode()) notification.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(R.string.fts_request, notification);
    }

    /**
     * Runs the start-up steps in dependency order: the reporter connects before the controller
     * receives it, and the sound engine gets the handler before the connection starts. Any
     * exception skips every remaining step and is only printed, so a failing connect leaves focus,
     * receivers and the alarm unset.
     */
    public void startSession(ConnectionController.LogonInfo logonInfo) {
        try {
            checkPlayServices();
            locationReporter.connect();
            AudioStreamReceiver.getInstance().setHandler(handler);
            SoundEngine.getInstance().start(handler);
            connections.connect(logonInfo, locationReporter);
            requestAudioFocus();
            registerReceivers();
            startKeepAliveTimers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the password in AppSettings.logTag and asks the controller to rebuild its site list,
     * the same effect restoreSavedLogin has after reading saved preferences.
     */
    public void storePassword(String password) {
        AppSettings.logTag = password;
        ConnectionController.getInstance().refreshSites(this);
    }

    // Handles the events posted to the service handler.
    public void dispatchMessage(Message msg) {
        // Starts at -1 so a PDU error log still shows a value when the cast fails before the code
        // is read.
        int pduCode = -1;
        RiosSiteClient client;
        // arg1 usually carries the active channel and obj the payload; any what value without a
        // case is ignored.
        switch (msg.what) {
            // Once a held press is classified as PTT, any queued short-click message is removed
            // and the click count reset, so the press is not also counted as a rapid click; the
            // microphone is keyed unless audio is already transmitting.
            case 71: {
                client = RiosSiteClient.getCurrent();
                int activeChannel = msg.arg1;
                if (client != null) {
                    AppLog.info("DELAYPTT", String.format("RIOSLiteService : HCB_DELAYED_PTTDOWN"));
                    handler.removeMessages(72);
                    client.resetShortClicks();
                    AppLog.info("DELAYPTT", String.format(" --- reset and remove ShortClicks"));
                    if (AppSettings.getShowButtonEvents()) client.logDebug("RapidPTT: Action classified as PTT - cancelling RapidPTT Timer.");
                    if (!SoundEngine.getInstance().isTransmitting()) {
                        AppLog.info("DELAYPTT", "Delayed PTT Keying the Mic NOW !");
                        client.transmitPtt(true, activeChannel);
                    } else AppLog.info("DELAYPTT", String.format(" --- Audio Already Active "));
                    client.logConnError();
                }
                break;
            }

            // A short press that no PTT message has cancelled reaches the client as a short click.
            case 72: {
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    if (AppSettings.getShowButtonEvents()) client.logDebug("RapidPTT: Service Processing Request.");
                    client.onShortClick();
                    client.logConnError();
                }
                break;
            }
            // A timeout posted after the transmission has already ended is dropped, because the
            // client is called only while transmit is still active.
            case 62: {
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    NetEntry net = (NetEntry) msg.obj;
                    int activeChannel = msg.arg1;
                    if (SoundEngine.getInstance().isTransmitActive()) client.onTransmitTimeout(net, activeChannel);
                }
                break;
            }


            // The item is first handed to its chat source, then announced according to the
            // notification setting: 1 posts a notification, 2 shows a toast unless the item
            // belongs to the open session, and 3 does both, skipping the toast when transmitMode
            // is 1. Any other setting announces nothing.
            case 18: {
                ChatItem cItem = (ChatItem) msg.obj;
                cItem.source.onChatItem(cItem);
                switch (AppSettings.getChatNotifications()) {
                    case 1:
                        notifyChat(cItem.source.number);
                        break;
                    case 2:
                        if (ChatController.getCurrentSession() != null) {
                            if (ChatController.getCurrentSession().number != cItem.source.number) {
                                showChatToast(cItem);
                            }
                        } else showChatToast(cItem);
                        break;
                    case 3:
                        notifyChat(cItem.source.number);
                        if (AppSettings.transmitMode != 1) showChatToast(cItem);
                        break;
                }
                break;
            }

            // Same announcement rules as code 18, but the item is not handed to its chat source
            // first.
            case 6: {
                ChatItem cItem = (ChatItem) msg.obj;
                switch (AppSettings.getChatNotifications()) {
                    case 1:
                        notifyChat(cItem.source.number);
                        break;
                    case 2:
                        if (ChatController.getCurrentSession() != null) {
                            if (ChatController.getCurrentSession().number != cItem.source.number) {
                                showChatToast(cItem);
                            }
                        } else {
                            showChatToast(cItem);
                        }
                        break;
                    case 3:
                        notifyChat(cItem.source.number);
                        if (AppSettings.transmitMode != 1) showChatToast(cItem);
                        break;
                }
                break;
            }

            // Incoming audio can move the PTT destination to the net it came from.
            case 64:
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    AudioStreamReceiver.Stream stream = (AudioStreamReceiver.Stream) msg.obj;
                    Network2 sourceNet = client.channelController.findChannel(stream.sourceNet);
                    // only a group net of the received transmission triggers an automatic switch
                    if (sourceNet != null) {
                        if (sourceNet.getType() == 7) {
                            // Switches only when the source net differs from the active net and
                            // sending is enabled, then notifies the UI with code 68 as switchNet
                            // does.
                            if (client.channelController.getSelectedIndex() != sourceNet.getNetId() && AppSettings.sendEnabled) {
                                AppLog.warn("SW", String.format("Auto-Switching PTT Destination To: %s", sourceNet.getName()));
                                client.channelController.setSelectedIndex(sourceNet.getNetId());
                                client.notifyUiHandler(68, sourceNet);
                            }
                        }
                    } else {
                        AppLog.warn("SW", "Received a transmission without a net.");
                    }
                }
                break;

            case 10:
                if (RiosSiteClient.getCurrent() != null) {
                    AudioStreamReceiver.Stream stream = (AudioStreamReceiver.Stream) msg.obj;
                }
                break;


            case 75:
                client = RiosSiteClient.getCurrent();
                client.logDebug("Server Requested Connection Reset from HCB_SESSION_RESET");
                client.resetConnection("Server Requested Connection Reset", true);
                break;

            // Routes location data by packet subtype: 5 is a fixed position record keyed by the
            // packet offset, 8 a protobuf batch of locations and 9 a single protobuf location.
            // Unknown subtypes are ignored, and ports that cannot be found are skipped.
            case 21: {
                CameraPacket cp = (CameraPacket) msg.obj;
                switch (cp.getSubType()) {
                    case 5:
                        PositionRecord record = new PositionRecord(cp.payload);
                        Port port = TalkGroupRegistry.findPort(cp.offset);
                        if (port != null) port.copyPortData(record);
                        break;
                    case 8: {
                        try {
                            Gps.PduMultiLocationUpdate update = Gps.PduMultiLocationUpdate.parseFrom(cp.payload);
                            // Each location is matched to its port separately, so one unknown
                            // asset does not stop the rest of the batch.
                            for (int i = 0; i < update.getLocationsCount(); i++) {
                                Gps.Location loc = update.getLocationsList().get(i);
                                port = TalkGroupRegistry.findPort(loc.getSourceAssetID());
                                if (port != null) port.updateFromGps(loc);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            AppLog.error("PBGPS", "cannot parse multi GPS location data");
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 9:
                        try {
                            Gps.Location loc = Gps.Location.parseFrom(cp.payload);
                            port = TalkGroupRegistry.findPort(loc.getSourceAssetID());
                            if (port != null) port.updateFromGps(loc);
                        } catch (InvalidProtocolBufferException e) {
                            AppLog.error("PBGPS", "cannot parse GPS location data");
                            e.printStackTrace();
                        }
                        break;
                }


            }
            break;

            case 19:
                showCenteredToast((String) msg.obj);
                break;

            case 22:
                TalkGroupRegistry.updateFeed((CameraPacket) msg.obj);
                break;

            // obj carries the vibration length in milliseconds, unboxed from an Integer.
            case 23:
                vibrate((Integer) msg.obj);
                break;

            // The port update is always applied; frame id 131077 with a nonzero payload then also
            // brings AlertButtonActivity forward with the asset id from the frame's reserved
            // field, reusing an existing instance.
            case 29: {
                Frame f = (Frame) msg.obj;
                TalkGroupRegistry.updatePort(f);
                int code = f.getFrameId();
                int status = f.getPayloadAsInt();
                if ((code == 131077) && (status != 0)) {
                    Intent intent = new Intent(this, AlertButtonActivity.class);
                    intent.putExtra("AlertAssetId", f.reserved);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            }

            // The error record of 1 written here is what autoStartIfRequested later reads to
            // perform one automatic logon after the restart.
            case 30:
                FileUtils.writeErrorRecord(1);
                ((RiosSiteClient) msg.obj).requestRestart();
                break;

            // The group update is always applied, but the net list is refreshed only after logon
            // has completed.
            case 2: {
                NetEntry entry = (NetEntry) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client != null && entry != null) {
                    client.onGroupUpdate(entry);
                    if (client.isLogonComplete()) client.refreshNetList(true);
                }
                break;
            }

            // While the client is locked, posts ten keep-alive ticks one second apart on the
            // handler's thread; a controller reset is requested five seconds after the ticks end.
            case 70:
                client = RiosSiteClient.getCurrent();
                if (client.isLocked()) {
                    int errorCount = 0;
                    final RiosSiteClient lockedClient = client;
                    while (errorCount < 10) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    keepAliveTick(RiosSiteClient.getCurrent());
                                    lockedClient.logConnError();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, errorCount * 1000L);
                        errorCount++;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connections.setResetRequested(true);
                        }
                    }, errorCount * 1000L + 5000);
                }
                break;

            // Unmutes and resets the sound engine before passing the delayed audio state and
            // channel to the client.
            case 66: {
                AppLog.info("DELAYPTT", String.format("RIOSLiteService : Handle HCB_TRANSMIT_DELAY"));
                SoundEngine.getInstance().unmute();
                SoundEngine.getInstance().reset();
                boolean status = (boolean) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    int activeChannel = msg.arg1;
                    client.setAudioActiveDelayed(status, activeChannel);
                }
                break;
            }

            // Passes the delayed audio state without resetting the sound engine, then releases the
            // transmission.
            case 87: {
                AppLog.info("DELAYPTT", String.format("RIOSLiteService : Handle HCB_TRANSMIT_DELAY"));
                boolean status = (boolean) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    int activeChannel = msg.arg1;
                    client.setAudioActiveDelayed(status, activeChannel);
                    client.releaseTransmission(false);
                }
                break;
            }

            case 84:
                handleBluetoothButton((String) msg.obj);
                break;

            // A zero result code means the logon succeeded; nonzero flags then mean an asset was
            // assigned, zero flags only toast a warning, and any other result code stops the
            // session without marking the service destroyed.
            case 12: {
                LogonResult result = (LogonResult) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    if (result.code == 0) {
                        if (result.flags != 0) {
                            // Marks the controller started; after a completed logon the
                            // connection-loss alarm is cleared and a restored alert is broadcast.
                            connections.markStarted();
                            if (client.isChatControllerEnabled()) {
                                ChatController.getInstance().loadAliasList();
                                ChatController.getInstance().startAPIsession();
                                ChatController.getInstance().postKeepAliveRequest();
                            }
                            if (client != null) {
                                if (client.isConnectionLossAlarm()) {
                                    client.setConnectionLossAlarm(false, 1);
                                    if (client != null) client.logDebug("Logon-Complete after Connection Loss Alarm - Show Connection Restored Alert.");
                                    if (client != null) client.broadcastAlert(1);
                                }
                                // The site number is adopted from the result only when no logon
                                // site is set yet: a logon id of 0 with reserved3 of 4 sets site
                                // 4, while an existing id of 2 is left as it is.
                                if (result.flags != 0 && result.reserved3 != RiosSiteClient.getLogonSiteId()) {
                                    if ((RiosSiteClient.getLogonSiteId() == 0)) {
                                        connections.setSiteNumber(result.reserved3);
                                    }
                                }
                            }
                        } else {
                            showToast("Not assigned a logon asset, Disconnecting ...");
                        }
                    } else
                        stopSession(false);
                }
                break;
            }

            case 81: {
                RiosSiteClient.getCurrent();
                break;
            }

            case 24: {
                startSession((ConnectionController.LogonInfo) msg.obj);
                break;
            }

            // Records the carried flag in started and passes the same value to stopSession.
            case 25: {
                stopSession(started = (boolean) msg.obj);
                break;
            }

            // Handles a keep-alive alarm tick. The session counts as active while the controller
            // is STARTED or STARTING, and a diagnostic line with power-save, idle and
            // battery-whitelist state goes to the debug log when debug logging is on.
            case 26: {
                int active = 0;
                if ((connections.getState() == ConnectionController.ConnectionState.STARTED) || (connections.getState() == ConnectionController.ConnectionState.STARTING))
                    active = 1;
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    boolean isPsmEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        isPsmEnabled = pm.isPowerSaveMode();
                    String powerInfo = String.format("PWR PowerSaveMode=%s", isPsmEnabled ? "Yes" : "No");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isPwlEnabled = false;
                        isPwlEnabled = pm.isIgnoringBatteryOptimizations("com.cyrevia.rioslite");
                        powerInfo += String.format(" DeviceIdle=%s  IsWhitelisted=%s", pm.isDeviceIdleMode() ? "Yes" : "No", isPwlEnabled ? "Yes" : "No");
                    }
                    String keepAliveInfo = String.format("KeepAlive Triggered. ControllerStarted: %s  HaveConnectivity: %s  IsPlugged: %s %s", active != 0 ? "Yes" : "No", DeviceStateReceiver.isNetworkConnected() ? "Yes" : "No", !DeviceStateReceiver.isPluggedIn(this) ? "No" : "Yes", powerInfo);
                    if (client.isDebugLogging()) client.logDebug(keepAliveInfo);
                    // With no active controller the alarm is cancelled here, so later ticks stop
                    // arriving.
                    if (active == 0) {
                        client.logDebug("Session/Controller not started. Timers Should be Stopped.");
                        stopKeepAliveTimers();
                        break;
                    } else {
                        // The connection-loss alarm is raised only when all three hold: no alarm
                        // raised yet, no network and server not ready.
                        if (!client.isConnectionLossAlarm() && !DeviceStateReceiver.isNetworkConnected() && !client.isServerReady()) {
                            client.logDebug("Connection Loss Alarm - Detected in HCB_CTRL_KEEPALIVE.");
                            client.setConnectionLossAlarm(true, 1);
                            client.broadcastAlert(1);
                        }
                        // Ticks the client carried in the message, which is not necessarily the
                        // current client used above.
                        if (active != 0) keepAliveTick((RiosSiteClient) msg.obj);
                    }
                }
                break;
            }

            // When a PTT acknowledgement fails, plays the transaction tone, logs the socket state
            // and resets the connection.
            case 65:
                AppLog.debug("TXLOG", "TXLog FailCheck Fired.");
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    SoundEngine.getInstance().playTransactTone();
                    AppLog.warn("KEEP-ALIVE", client.getSocketClient().getState().toString());
                    client.resetConnection("PTT Ack Failed", true);
                }
                break;

            // Errors while dispatching a file-transfer PDU are logged with its code and contained
            // in this branch.
            case 44: {
                try {
                    FtsPdu pdu = (FtsPdu) msg.obj;
                    pduCode = pdu.pduCode;
                    TransferManager.dispatchPdu(pdu);
                } catch (Exception e) {
                    AppLog.error("FTS", String.format(Locale.US, "Exception handling FTS PDU Event. %d ", pduCode));
                    e.printStackTrace();
                }
            }
            break;

            // For a multi-destination request whose result detail is 2, every file's status and
            // the request priority are set to 2 before the user is notified; other results or
            // single-destination requests are left untouched.
            case 49: {
                FtsPdu pdu = (FtsPdu) msg.obj;
                ScheduledTransmission item = TransferManager.findRequest(pdu.sourceId);
                if (item != null && pdu.resultDetail == 2 && !item.isSingleDestination()) {
                    item.priority = 2;
                    for (int i = 0; i < item.files.size(); i++) item.files.get(i).fileStatus = 2;
                    notifyFileTransfer(item);
                }
            }
            break;

            // Parse errors and other failures in the shared buffer are logged separately, each
            // with the PDU code.
            case 42:
                try {
                    StppduMessage m = (StppduMessage) msg.obj;
                    pduCode = m.pduCode;
                    RiosSiteClient.sharedBuffer.handleResponse(m);
                } catch (IeException e) {
                    AppLog.error("STRAN", String.format(Locale.US, "IEParserException handling STPPDU Event. %d ", pduCode));
                    e.printStackTrace();
                } catch (Exception e) {
                    AppLog.error("STRAN", String.format(Locale.US, "Exception handling STPPDU Event. %d ", pduCode));
                    e.printStackTrace();
                }
                break;

            case 33: {
                cancelNotification(R.string.local_service_chatmsg);
            }
            break;

            case 51: {
                Api.Pdu pdu = (Api.Pdu) msg.obj;
                ChatController.getInstance().handle_PBApi_Message(pdu);
            }
            break;

            // The chat API session's keep-alive, rescheduled each time while the site is connected.
            case 53: {
                ChatController chat = (ChatController) msg.obj;
                if (RiosSiteClient.getCurrent() != null && RiosSiteClient.getCurrent().isConnected()) {
                    chat.keepAlive();
                    chat.postKeepAliveRequest();
                }
            }
            break;

            case 9: {
                String[] msgs = (String[]) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client != null) client.setPendingLogs(msgs);
                break;
            }

            // obj gives the hold time in seconds, for example 30 gives an acquire of 30000 ms; a
            // held lock is released first, so each message restarts the timeout instead of nesting
            // holds.
            case 79: {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                int timeout = (int) msg.obj;
                if (wakeLock.isHeld()) wakeLock.release();
                wakeLock.acquire(timeout * 1000);
            }
            break;

            case 80:
                unlockAndLogon();
                break;

            // A missing AssetID extra becomes 0; nothing happens unless a port with that id is
            // found.
            case 82: {
                RiosSiteClient.getCurrent();
                Intent intent = (Intent) msg.obj;
                int AssetID = intent.getIntExtra("AssetID", 0);
                Port port = TalkGroupRegistry.findPort(AssetID);
                if (port != null) handleAsset(port);
                break;
            }

            // A missing NetID extra becomes 0; the switch goes through switchNet, so it keeps that
            // method's logon check.
            case 83: {
                client = RiosSiteClient.getCurrent();
                Intent intent = (Intent) msg.obj;
                int NetID = intent.getIntExtra("NetID", 0);
                Network2 talkGroup = TalkGroupRegistry.findTalkGroup(NetID);
                if (talkGroup != null) switchNet(talkGroup);
            }
            break;

            // Needs a current client; the talk group is looked up by NetID and passed to
            // applyNetUpdate.
            case 85: {
                client = RiosSiteClient.getCurrent();
                if (client == null) break;
                Intent intent = (Intent) msg.obj;
                int NetID = intent.getIntExtra("NetID", 0);
                Network2 talkGroup = TalkGroupRegistry.findTalkGroup(NetID);
                client.applyNetUpdate(talkGroup);
            }
            break;

            case 86:
                refreshKeepAlive();
                break;

            case 40: {
                // called when the service receives updates for a new video source
                VideoTrack track = (VideoTrack) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client.isLogonComplete()) showCenteredToast(String.format(Locale.US, "Video Source %s Added", track.getDisplayName()));
                break;
            }

            // Mirrors code 40 for a removed video source, showing a toast only after logon has
            // completed.
            case 41: {
                VideoTrack track = (VideoTrack) msg.obj;
                client = RiosSiteClient.getCurrent();
                if (client.isLogonComplete()) showCenteredToast(String.format(Locale.US, "Video Source %s Removed", track.getDisplayName()));
                break;
            }


            case 50:
                cancelNotification(R.string.fts_request);
                break;

            // A null NetworkInfo means disconnection and is only logged with the controller state;
            // a connected or connecting network while the controller is started asks the client to
            // re-check its connection.
            case 74: {
                NetworkInfo info = (NetworkInfo) msg.obj;
                if (info != null) {
                    client = RiosSiteClient.getCurrent();
                    if (client != null) {
                        if (info.isConnectedOrConnecting() & connections.isStarted()) {
                            String connMsg = String.format("NETWORK CHANGE: Re-CONNECTED while clientConnections == %s ", connections.isStarted() ? "ACTIVE" : "OFFLINE");
                            client.logDebug(connMsg);
                            client.isConnected();
                        }
                    }
                } else {
                    String warning = String.format("NETWORK CHANGE: Disconnected while clientConnections == %s ", connections.isStarted() ? "ACTIVE" : "OFFLINE");
                    AppLog.warn("KEEP-ALIVE", warning);
                    if (connections.isStarted()) {
                        RiosSiteClient.getCurrent();
                    }
                }
                break;
            }

            // A loss alarm raised before logon, while the server is not ready, sets and broadcasts
            // the alarm; once logon is complete the alarm is cleared instead.
            case 76: {
                client = RiosSiteClient.getCurrent();
                if (client != null) {
                    if (!client.isLogonComplete()) {
                        if (client.isDebugLogging()) client.logDebug("RIOSLiteSvc - CONNECTION LOSS Alarm Event. Still Not Logged On");
                        if (!client.isServerReady()) {
                            client.setConnectionLossAlarm(true, 1);
                            client.broadcastAlert(1);
                        }
                    } else {
                        if (client.isDebugLogging()) client.logDebug("RIOSLiteSvc - CONNECTION LOSS Alarm Event. Already logged On");
                        client.setConnectionLossAlarm(false, 1);
                    }
                }
                break;
            }

            // Lifts the sound engine's suspension, passing arg1 through.
            case 73:
                SoundEngine.getInstance().setSuspended(false, msg.arg1);
                break;

            case 88: {
                client = RiosSiteClient.getCurrent();
                if (client.isMuted()) client.unmuteSecondary();
                break;
            }
        }
    }

    /**
     * Acts only when a saved password opens the profile. A stored error record of 1, written by the restart
     * branch of dispatchMessage, is reset to 0 before a start command with the autostart extra is
     * sent, so each restart request yields a single auto-logon through onStartCommand and
     * unlockAndLogon.
     */
    protected void autoStartIfRequested() {
        SharedPreferences p = getSharedPreferences("rioslock", Context.MODE_PRIVATE);
        boolean saved = p.getBoolean("SAVEPWD", false);
        String pwd = p.getString("PWD", "");
        if (saved && siteListManager.openProfile(pwd) == 0) {
            storePassword(pwd);
            if (FileUtils.readErrorRecord() == 1) {
                FileUtils.writeErrorRecord(0);
                AppLog.error("KEEP-ALIVE", "SERVER REQUESTED AUTO-LOGON");
                Intent intent = new Intent(this, RIOSLiteService.class);
                intent.setAction("com.cyrevia.rioslite.startservice");
                intent.putExtra("autostart", true);
                intent.putExtra("requester", "AppFile.setAutoRestart()");
                startService(intent);
            } else AppLog.warn("RIOSLiTE", "AutoStart Not Requested");
        }
    }

    /**
     * The three receivers share one try block, so an exception in any of them leaves
     * receiversRegistered false and later unregistration skips all of them. The connectivity
     * callback sits in its own try, so its failure cannot affect that flag.
     */
    public void registerReceivers() {
        try {
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            mediaFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            registerReceiver(mediaButtonListener, mediaFilter);
            registerReceiver(connMonitor, RIOSLiteConnMonitor.buildIntentFilter());

            connectionLossReceiver = new ConnectionLossReceiver();
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectionLossReceiver.connectionLossAction);
            registerReceiver(connectionLossReceiver, f);

            receiversRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            registerConnectivityCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each receiver is unregistered in its own try, so one failure does not keep the others
     * registered.
     */
    public void unregisterReceivers() {
        if (!receiversRegistered) return;
        try { unregisterReceiver(connectionLossReceiver); } catch (Exception e) { e.printStackTrace();}
        //unregister the headset plug receiver
        try { unregisterReceiver(mediaButtonListener); } catch (Exception e) { e.printStackTrace();}
        try { unregisterReceiver(connMonitor); } catch (Exception e) { e.printStackTrace();}
        receiversRegistered = false;
    }

    /**
     * Restores the login only when the save flag is set and the stored password is non-empty and
     * opens the profile; otherwise it returns false and changes nothing.
     */
    protected boolean restoreSavedLogin() {
        SharedPreferences p = getSharedPreferences("rioslock", Context.MODE_PRIVATE);
        boolean saved = p.getBoolean("SAVEPWD", false);
        String pwd = p.getString("PWD", "");
        if (saved && (pwd.length() > 0) && siteListManager.openProfile(pwd) == 0) {
            AppSettings.logTag = pwd;
            ConnectionController.getInstance().refreshSites(this);
            return true;
        }
        return false;
    }

    /**
     * Duration is in milliseconds.
     */
    public void vibrate(int duration) {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

    /**
     * Reverses requestAudioFocus, using the same component name and the same focus listener.
     */
    public void abandonAudioFocus() {
        AppLog.info("AUDIO_FOCUS", "Service Abandoning Audio Focus");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonListener.class.getCanonicalName()));
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * The super call lets LifecycleService update its lifecycle; every client receives the same
     * local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        AppLog.info("Local Service", " onBind() ");
        return binder;
    }

    /**
     * Order matters here: the instance and notification channel come first, settings are loaded
     * before preferences, and the controller is built only after loadPreferences has set
     * clientGuid. The chat controller gets the handler, and the auto-start check is scheduled
     * last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.warn("RIOSLite", "Service-onCreate()");
        instance = this;
        createNotificationChannel();
        AppLog.setSink(new AndroidLogSink());
        siteListManager = ((RIOSLiteApp) getApplication()).getSiteListManager();
        DeviceStateReceiver deviceStateReceiver = new DeviceStateReceiver();
        locationReporter = new LocationReporter();
        SoundEngine.setInstance(audioController = new SoundEngine(this));
        autoStartReceiver = new AutoStartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyrevia.rioslite.action.autostart");
        filter.addAction("com.cyrevia.rioslite.action.STATE");
        registerReceiver(autoStartReceiver, filter);
        AppSettings.loadSettings(this);
        loadPreferences();
        instance = this;
        connections = new ConnectionController(this, siteListManager, handler, locationReporter, clientGuid);
        ChatController.getInstance().setSvcCallback(handler);
        scheduleStartup();
    }

    /**
     * The sound pool and the autostart receiver are released inside a try, so a failure there
     * still reaches super.onDestroy.
     */
    @Override
    public void onDestroy() {
        AppLog.warn("RIOSLite", "Service-onDestroy()");
        try {
            RiosSiteClient client = RiosSiteClient.getCurrent();
            if (client != null) {
                if (client.isLogonComplete()) {
                    AppLog.warn("RIOSLiTE","Exiting while connected.");

                }
            }
            SoundEngine.getInstance().releaseSoundPool();
            unregisterReceiver(autoStartReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * A start extra promotes the service to the foreground under notification id 1, while an
     * autostart extra runs the saved-login path. The audiofocus action is checked independently
     * and re-requests focus after abandoning it. START_STICKY lets the system restart the service
     * with a null intent, which the null check handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLog.info("LocalService", "Received start id " + startId + ": " + intent);
        if (intent != null) {
            if (intent.getBooleanExtra("start", false)) {
                AppLog.info("LocalService", "Called with startService() ");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                builder .setContentIntent(null)
                        .setSmallIcon(R.drawable.rioslite)
                        .setContentTitle("RIOSLiTE")
                        .setContentText("Radio Interoperability");

                Notification notification = builder.build();
                startForeground(1, notification);
            } else if (intent.hasExtra("autostart")) {
                AppLog.info("LocalService", "Called with autoStart ");
                AppLog.error("RIOSLiTE", String.format(" Service AutoStart Command From: %s", intent.getStringExtra("requester")));
                unlockAndLogon();
            } else {
                AppLog.info("Local Service", "Not Called with startService()");
            }
            if ((intent.getAction() != null) && (intent.getAction().equals("com.cyrevia.rioslite.audiofocus"))) {
                abandonAudioFocus();
                requestAudioFocus();
            }
        }
        return START_STICKY;
    }

    /**
     * Removing the app's task ends the session as if the service were destroyed, then stops the
     * service.
     */
    @Override
    public void onTaskRemoved(Intent i) {
        super.onTaskRemoved(i);
        stopSession(true);
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Forwards every transaction unchanged to Binder.
     */
    public class LocalBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    }


    /**
     * Google Play Services validation method
     */
    protected void checkPlayServices() {
        // Only shows a toast for disabled, invalid, missing or outdated Play services; every other
        // status, success included, shows nothing, and the check never stops startSession.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (status) {
            case ConnectionResult.SERVICE_DISABLED:
                showCenteredToast("The installed version of Google Play services has been disabled on this device.");
                break;

            case ConnectionResult.SERVICE_INVALID:
                showCenteredToast("The version of the Google Play services installed on this device is not authentic.");
                break;

            case ConnectionResult.SERVICE_MISSING:
                showCenteredToast("Google Play Service Missing from Device \n\t Please install !");
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                showCenteredToast("The installed version of Google Play services is out of date.");
                break;
        }
    }

    public void cancelNotification(int notifyId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
    }

    public SoundEngine getAudioController() {
        return audioController;
    }

    public ConnectionController getConnections() {
        return connections;
    }

    public Handler getHandler() {
        return handler;
    }

    // Holds the service through a weak reference and forwards each message to it.
    static class ServiceHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a destroyed service reachable.
         */
        WeakReference<RIOSLiteService> serviceRef;
        ServiceHandler(RIOSLiteService service) {
            serviceRef = new WeakReference<RIOSLiteService>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            RIOSLiteService service = serviceRef.get();
            // Exceptions from any branch are printed and swallowed here, so one bad message does
            // not end message processing on this handler.
            try {
                service.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

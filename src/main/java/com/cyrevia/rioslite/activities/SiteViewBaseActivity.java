/*
 * Base activity for screens that work with the active site client: it binds the local service
 * while resumed and routes UI messages through a weakly held Handler into dispatchMessage.
 * dispatchMessage drives an action-bar network arrow, a site label, logon error dialogs, a
 * transfer-ready prompt and an incoming-frame tone. The order is onCreate (preferences, window
 * features), then the subclass calls initSiteView, then onResume (bind, register handler, set up
 * action bar), then onServiceConnected and onRiosReady (attach the handler to active sessions),
 * and finally onPause (unbind and detach every session). Key events map the configured physical
 * button to push-to-talk or a held-alert flow. Many helpers launch other screens with the current
 * site id and do nothing when no site session is held.
 */
package com.cyrevia.rioslite.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.garteren.ConnectionController;
import app.garteren.RemoteSocket;
import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.ChatSession;
import app.settings.FileUtils;
import app.settings.Frame;
import app.settings.LogonResult;
import app.settings.SiteConfig;
import app.settings.ToastHelper;
import app.settings.Utils;
import app.transfer.FtsPdu;
import app.transfer.ScheduledTransmission;
import app.transfer.TransferManager;

import com.cyrevia.fts.activities.FTSRequestListActivity;
import com.cyrevia.fts.activities.FilePickerActivity;
import com.cyrevia.fts.activities.FileTransferRequestActivity;
import com.cyrevia.fts.activities.MapInstallerActivity;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.RIOSLiteService;
import com.cyrevia.rioslite.SiteListCallback;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.rioslite.dialog.EditMessageDialog;
import com.cyrevia.rioslite.dialog.LogonCallback;
import com.cyrevia.rioslite.dialog.ObjectMessage;
import com.cyrevia.rioslite.frags.PTTButtonFragment;
import com.cyrevia.sound.AudioStreamReceiver;
import com.cyrevia.sound.SoundEngine;
import com.cyrevia.stran.activities.STRANMainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Provides the base functionality for all activities that need
 * to be RIOS aware.
 */
@SuppressLint("Registered")
public class SiteViewBaseActivity extends ChoiceDialogActivity
        implements LogonCallback, SiteListCallback {

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished screen reachable; every other message is passed to dispatchMessage on the handler's
     * thread.
     */
    static class UiHandler extends Handler {

        WeakReference<SiteViewBaseActivity> activityRef;

        UiHandler(SiteViewBaseActivity activityRef) {
            this.activityRef = new WeakReference<SiteViewBaseActivity>(activityRef);
        }

        private void notifyWaiter() {
            ConnectionController controller = null;
            controller.notify();
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 89 is handled here before the activity is looked up, so it does not depend on
            // the screen still existing.
            if (msg.what == 89) {
                notifyWaiter();
                return;
            }
            SiteViewBaseActivity target;
            try {
                // If the activity has already been collected, get() returns null and the message
                // is dropped.
                target = activityRef.get();
                if (target != null)
                    target.dispatchMessage(msg);
            } catch (Exception e) {
                // An exception from dispatchMessage is caught here so it never propagates out of
                // the Looper. It is written as a crash report only while a site is active;
                // otherwise it is swallowed.
                RiosSiteClient active = RiosSiteClient.getActive();
                if (active != null) {
                    Utils.stackTraceToString(e);
                    StringBuilder stringBuilder = new StringBuilder();
                    FileUtils.writeCrashReport(RIOSLiteApp.getInstance().getApplicationContext(), e, stringBuilder);
                }
            }
        }

    }

    /**
     * Compares against the keycode configured in AppSettings, so any key, including one with a
     * system meaning, can act as the PTT button.
     */
    private boolean isPttKey(int keyCode) {
        return (keyCode == AppSettings.getPhysicalButtonKeycode());
    }

    /*
     * General helpers for any Activity
     */
    public void openRequestList() {
        // With no site session held, nothing is started.
        Intent i = new Intent(this, FTSRequestListActivity.class);
        if (siteService != null) {
            i.putExtra("siteId", siteService.getSiteId());
            startActivity(i);
        }
    }


    public void openMap(int assetMap, boolean getTracks) {
        if (siteService == null)
            return;
        Intent i = new Intent(this, RIOSMapActivity.class);
        i.putExtra("siteId", siteService.getSiteId());
        i.putExtra("assetOfInterest", assetMap);
        i.putExtra("getTracks", getTracks);
        startActivity(i);
    }

    void openDefaultMap() {
        // Passes -1 as the asset of interest, which openAssetMap forwards unchanged to the map
        // screen.
        openAssetMap(-1);
    }

    public void openAssetMap(int assetId) {
        if (siteService == null) {
            return;
        }
        // Preferences are re-read on every call, so a changed map-system setting takes effect at
        // once. A value of 0 opens the map screen without tracks, 1 opens the openArcGisMap
        // screen, and any other value opens nothing.
        loadPreferences();
        switch (mapCollabSystem) {
            case 0:
                openMap(assetId, false);
                break;
            case 1:
                openArcGisMap(assetId);
                break;
        }
    }

    public void installMap(String assetMap, String url, boolean main) {
        Intent i = new Intent(this, MapInstallerActivity.class);
        i.putExtra("zipFile", assetMap);
        i.putExtra("location", url);
        i.putExtra("isMap", main);
        startActivity(i);
    }

    /**
     * Requests those of the given runtime permissions that are not yet granted.  It can ask for multiple simultaneously.
     * The result will go through onRequestPermissionsResult() which is asynchronous
     */
    public void askForPermissions(String[] permissions, String permissionNeeded, int requestCode)
    {
        // Only permissions not yet granted are requested; when all are already granted no request
        // is made and onRequestPermissionsResult is never called for this request code.
        ArrayList<String> needsExplanation = new ArrayList<String>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                needsExplanation.add(permission);

        }
        if (needsExplanation.size() > 0) {
            // asking for more than one permission at a time
            String[] params = new String[needsExplanation.size()];
            // Copies the pending list into the array form that ActivityCompat.requestPermissions
            // requires.
            for (int i = 0; i < needsExplanation.size(); i++) {
                params[i] = needsExplanation.get(i);
            }
            AppLog.warn("SiteViewBase", "AskForPermission( " + Arrays.toString(params) + ")");
            // The answer arrives later in onRequestPermissionsResult with requestCode as the request
            // code.
            ActivityCompat.requestPermissions(this, params, requestCode);
        }
    }

    @Override
    public void onEntrySaved(String newLabel, String txt, String note) {/*no-op unimplemented*/}

    /**
     * Single-choice dialog handler; not implemented here, so it only logs an error.
     *
     * @param code      - the id of the dialog
     * @param oneBasedIndex - index into a list of items if applicable
     */
    @Override
    protected void onChoiceSelected(int code, int oneBasedIndex) {
        // Subclasses that show single-choice dialogs must override this to get the selection.
        AppLog.error("SiteViewBaseActivity", "called unimplemented dialog handler for: onSingleChoiceSelected");
    }

    public void openStranMain() {
        if (siteService == null)
            return;
        // The shared buffer is reset before the new screen is launched, so that screen starts from
        // a reset buffer.
        RiosSiteClient.sharedBuffer.reset();
        Intent i = new Intent(this, STRANMainActivity.class);
        i.putExtra("siteId", siteService.getSiteId());
        startActivity(i);
    }

    public void openSiteView(int siteId) {
        RiosSiteClient activeSite = RiosSiteClient.getActive();
        // Launches only while the active site is connected; the given siteId is passed even if it
        // differs from the active site's id.
        if (activeSite != null && activeSite.isConnected()) {
            Intent i = new Intent(this, SiteViewActivity.class);
            i.putExtra("siteId", siteId);
            startActivity(i);
        }
    }

    public void openInstantRecall() {
        Intent intent = new Intent(this, InstantRecallActivity.class);

        startActivity(intent);
    }

    public void openFileTransferRequest(UUID uuid) {
        Intent i = new Intent(this, FileTransferRequestActivity.class);
        if (siteService != null) {
            i.putExtra("siteId", siteService.getSiteId());
            // A null uuid still opens the request screen, just without a RequestId extra.
            if (uuid != null)
                i.putExtra("RequestId", uuid.toString());
            startActivity(i);
        }
    }

    public void onFragmentAttached(Fragment fragment) {
    }

    @Override
    public void onAnswered(int id, boolean yes, int callerId) {
        // Id 17 matches the request code that dispatchMessage case 49 passes to showMapDialog, and
        // callerId is the index that case got from TransferManager.indexOfRequest. For example, a
        // ready request at index 2 comes back here as callerId 2 and is looked up in getRequests()
        // to open its transfer id.
        switch (id) {
            case 17:
                if (yes) {
                    ScheduledTransmission sch = TransferManager.getRequests().get(callerId);
                    openFileTransferRequest(sch.transferId);
                }

                break;
        }
    }

    // current state of the network indicator
    int netState = 0;

    /**
     * Update the up/down network arrows
     *
     * @param state
     */
    protected void updateNetState(int state) {
        // Without a status view the call returns before netState is stored, so the state is not
        // remembered.
        if (netStateView == null)
            return;
        // Repeating the current state is ignored, which avoids redrawing and avoids posting
        // another reset timer.
        if (netState == state)
            return;
        netState = state;

        // States 0, 1 and 2 post a return to gray after 100 ms, so the up and down arrows only
        // flash. State 3 (red) stays until another state arrives. For example, message 35 shows
        // the up arrow and gray returns 100 ms later; the reset posted by state 0 itself stops at
        // the equality check.
        switch (state) {
            case 0:
                netStateView.setImageDrawable(drawableGray);
                resetNetState();
                break;

            case 1:
                netStateView.setImageDrawable(drawableUp);
                resetNetState();
                break;

            case 2:
                netStateView.setImageDrawable(drawableDown);
                resetNetState();
                break;

            case 3:
                netStateView.setImageDrawable(drawableRed);
                break;

        }
    }

    /**
     * Called when the action bar is set up and from various msg handlers
     */
    protected void updateSiteLabel() {
        if (siteLabel == null)
            return;
        RiosSiteClient active = getCurrentSite();
        if (active != null) {
            // The site descriptor is shown only after logon completes; before that the label reads
            // "---".
            if (active.isLogonComplete()) {
                siteLabel.setText(active.getSiteDescriptor());
            } else {
                siteLabel.setText("---");
            }
            String status = active.getConnectionState();
            // The connection status text is refreshed only while a site exists; with no site it
            // keeps its last text.
            connStatusView.setText(status);
        } else {
            siteLabel.setText("---");
        }
    }

    private View.OnTouchListener connStatusTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            // Each touch event sends the network description as a status message to the active
            // site; returning false leaves the event unconsumed.
            RiosSiteClient active = RiosSiteClient.getActive();
            if (active != null)
                active.sendStatusMessage(active.getNetworkDescription());
            return false;
        }
    };

    /**
     * Time the alert button went down, zero when it is up
     */
    private long alertPressTime = 0;

    /** The tone pending while the alert button is held, dropped when it is released early */
    private Runnable alertTone;

    /** Provide generic network state handler that may be used on other activity
     */
    protected void dispatchMessage(Message msg) {
        // Codes 34 to 37 map directly to indicator states 0 to 3. The other codes refresh the
        // label, show status text or dialogs, or react to transfer and frame events carried in
        // msg.obj.
        switch (msg.what) {

            // network state indicator
            case 34:
                updateNetState(0);
                break;
            case 35:
                updateNetState(1);
                break;
            case 36:
                updateNetState(2);
                break;
            case 37:
                updateNetState(3);
                break;

            case 2:
                updateSiteLabel();
                break;

            case 8: {
                updateSiteLabel();
                // For code 8, msg.obj must be a RiosSiteClient. State changes are acted on only
                // for the active site; messages for other sites only refresh the label.
                RiosSiteClient site = (RiosSiteClient) msg.obj;
                RemoteSocket.ConnectionState state = site.getSocketState();
                if (site.isActiveSite()) {
                    switch (state) {
                        case CLOSED:
                            if (logEnabled) {
                                AppLog.warn("SiteViewBase", "connection closed while site view is open.");
                            }
                            break;
                        case CONNECTING:
                            updateNetState(3);
                            // The class comparison is exact, so only MainActivity itself skips the
                            // toast; its subclasses still show it.
                            if (!getClass().equals(MainActivity.class)) {
                                showStatus("Connecting RIOSLite ...");
                            }
                            break;
                        case DISCONNECTING:
                            updateNetState(3);
                            break;
                        case ERROR:
                            if (site != null) {
                                if (site.getLastError() != null) {
                                    Objects.equals(site.getLastError().getMessage(), "");
                                }
                                updateNetState(3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }

            case 19:
                showStatus((String) msg.obj);
                break;

            // Put the error up
            case 12:
                String t = "Logon Error";
                // A non-zero result code shows the result's own message in dialog 5. A zero code
                // with non-zero flags checks the site id echoed in reserved3. For example, a
                // configured logon site id of 7 with reserved3 of 9 shows the mismatch dialog and
                // posts code 25 with false to the service, while a logon site id of 0 skips the
                // check.
                LogonResult ses = (LogonResult) msg.obj;
                String message = ses.getMessage();
                if (ses.code != 0) {
                    showGenericDialog(t, message, 5);
                } else {
                    if (ses.flags != 0) {
                        if ((ses.reserved3 != RiosSiteClient.getLogonSiteId()) && (RiosSiteClient.getLogonSiteId() != 0)) {

                            // incorrect Site ID
                            message = "Logon Site-ID does not match this site. Either ID or IP is wrong.";
                            showGenericDialog(t, message, 1);
                            getSiteController().postToService(25, false);
                        }
                    }
                }
                break;

            case 30:
                AppLog.debug("RIOSLite", "Logon Complete");
                updateNetState(0);
                break;
            case 11:
                checkLogon();
                break;

            case 60:
            case 68:
                // connection state change
                updateSiteLabel();
                break;

            case 49:
                FtsPdu pdu = (FtsPdu) msg.obj;
                // The request is looked up by the PDU's sourceId, and its index is kept so
                // onAnswered can find it again through callerId.
                ScheduledTransmission request = TransferManager.findRequest(pdu.sourceId);
                int n = TransferManager.indexOfRequest(pdu.sourceId);
                request.priority = pdu.resultDetail;
                // The prompt appears only when the new priority is 2 and the transfer's
                // destination is not this device's local port; the dialog's answer returns through
                // onAnswered with id 17.
                if (request.priority == 2 && request.destination != TransferManager.getLocalPort()) {
                    String text = "File Transfer is Ready for Download, View Request";
                    int requestCode = 17;
                    showMapDialog(text, requestCode, n);
                }
                break;

            case 29:
                RiosSiteClient.getActive();
                Frame pi = (Frame) msg.obj;
                // Only frames with id 131077 are examined. A non-zero payload from another asset
                // plays the tone; for example, payload 1 with reserved 12 while this device is
                // asset 5 plays it, and a frame carrying this device's own asset id stays silent.
                if (pi.getFrameId() == 131077) {
                    boolean filter = pi.getPayloadAsInt() != 0;
                    if (filter && pi.reserved != RiosSiteClient.getAssetId()) {
                        SoundEngine.getInstance().playManDownTone();
                    }
                }
                break;
        }
    }

    void reconnectSite() {
        // Sends an emergency for this device's asset on the active site with the flag set to true;
        // onKeyUp calls it when the alert button was held for at least the trigger time.
        RiosSiteClient active = RiosSiteClient.getActive();
        // Before any logon site is set there is no site to send the emergency to.
        if (active != null)
            active.sendEmergency(RiosSiteClient.getAssetId(), true);
    }

    /**
     * Shows the edit message dialog
     * @param code - choice id from list
     */
    public void showRimDialog(int code) {
        // The site is captured when the dialog is built, so a send goes to that site even if the
        // active site changes meanwhile. With no active site, onSend sends nothing.
        final RiosSiteClient site = RiosSiteClient.getActive();
        ObjectMessage message = new ObjectMessage(RiosSiteClient.getAssetId(), code, "");
        EditMessageDialog dg =
                EditMessageDialog.newInstance(
                        new EditMessageDialog.OnSendListener() {
                            @Override
                            public void onSend(ObjectMessage msg) {
                                if (site != null)
                                    site.sendAlert(msg.kind, msg.formatMessage());
                            }
                        }, message, getMessageHelper());
        dg.show(getSupportFragmentManager(), "DLG_RIM");
    }

    protected void resetDialogState() {
    }

    /**
     * The helper is created during construction with this activity as its context; showMessage,
     * showStatus and showError all go through it.
     */
    protected ToastHelper messageHelper = new ToastHelper(this);
    /**
     * Set from the active site in onRiosReady and passed by openChat; it stays 0 until a site is
     * known.
     */
    protected int siteId = 0;

    protected void forwardToPttFragment(Message msg) {
        androidx.fragment.app.FragmentManager fm = this.getSupportFragmentManager();
        // The fragment is found by its fixed layout id; screens without it drop the message.
        PTTButtonFragment frg = (PTTButtonFragment) fm.findFragmentById(R.id.ptt_button_frag);
        if (frg != null) frg.handleMessage(msg);
    }

    protected void openFilePicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        if (siteService != null) {
            i.putExtra("siteId", siteService.getSiteId());
            // Uses request code 8; onActivityResult here only calls super, so a subclass must
            // handle the picked file.
            startActivityForResult(i, 8);
        }
    }

    protected void setupStatusViews() {

        // Needs the action bar's custom view to be in place already, which setupActionBar
        // guarantees by calling this right after setCustomView.
        netStateView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.netstate);
        statusImage = (ImageView) findViewById(R.id.imageStatus);

        if (netStateView != null) {
            netStateView.setOnTouchListener(new View.OnTouchListener() {
                // A press shows the site's sent and received byte counters. The listener returns
                // true for every event, so the view consumes all touches.
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            RiosSiteClient siteController = siteService;
                            if (siteController != null) {
                                String messageString = String.format(Locale.US, "sent: %d recv: %d ",
                                        siteController.sentBytes, siteController.receivedBytes);
                                showMessage(messageString);
                            }
                    }
                    return true;
                }
            });

        }

        drawableGray = getResources().getDrawable(R.drawable.updown_gray);
        drawableUp = getResources().getDrawable(R.drawable.updown_up);
        drawableDown = getResources().getDrawable(R.drawable.updown_down);
        drawableRed = getResources().getDrawable(R.drawable.updown_red);
        // This returns early while netState is already 0, so it only redraws after a non-zero
        // state has been shown.
        updateNetState(0);
        if (statusImage != null) {
            RiosSiteClient active = RiosSiteClient.getActive();
            if (active != null) {
                // An SSL site shows the lock only once logon is complete, a non-SSL site hides the
                // image, and an SSL site still logging on leaves it unchanged.
                if (active.siteConfig.isSsl()) {
                    if (RiosSiteClient.getActive() != null) {
                        if (RiosSiteClient.getActive().isLogonComplete()) {
                            statusImage.setBackgroundResource(R.drawable.lock32x32);
                        }
                    }
                } else {
                    statusImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hook for subclasses, called once from setupActionBar after the status views are set up.
     */
    protected void setupTitleViews() {
    }

    /**
     * These views live in the action bar's custom title layout and stay null until setupActionBar
     * finds them; each update method checks for null before using them.
     */
    TextView siteLabel = null;
    TextView connStatusView = null;
    protected ImageView statusImage;
	ImageView netStateView = null;
    Drawable drawableGray = null;
    Drawable drawableUp = null;
    Drawable drawableDown = null;
    Drawable drawableRed = null;
    /**
     * Keeps the action-bar setup to a single run per activity; it is set even when there is no
     * action bar, so later calls do not retry.
     */
    boolean titleInitialized = false;
    ActionBar actionBar = null;
    ViewPager viewPager;
    TabPagerAdapter tabPagerAdapter;
    /**
     * Created during construction, so it is tied to the thread that builds the activity, normally
     * the main thread.
     */
    protected UiHandler handler = new UiHandler(this);
    /**
     * Tracks the binding so unbindRiosService never unbinds twice; unbinding a connection that is
     * not registered throws IllegalArgumentException.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is stored before onRiosReady runs, so subclasses can use service from
            // inside that hook.
            SiteViewBaseActivity.this.service = (RIOSLiteService.LocalBinder) service;
            onRiosReady(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
        }
    };

    protected RIOSLiteService.LocalBinder service;

    protected void registerMessageHandler() {
        // Installs this activity's handler for every connection; it is repeated in onResume,
        // checkLogon and startSiteLogon so the most recent screen receives replies.
        ConnectionController.setHandlerForAll(handler);
    }

    void bindRiosService() {
        Intent intent = new Intent(this, RIOSLiteService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected arrives
        // later and asynchronously.
        serviceBound = true;
    }

    void unbindRiosService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * False until onResume copies the active site's debug-logging flag, so lifecycle logging
     * before the first resume is silent.
     */
    private boolean logEnabled = false;

    /**
     * Keeps action-bar tabs and ViewPager pages in one ordered list, so tab index and page index
     * always match. Selecting a tab moves the pager, and swiping the pager selects the tab.
     */
    public static class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

        private final Context context;
        private final ActionBar actionBar;
        private final ViewPager pager;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

        public TabPagerAdapter(AppCompatActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            context = activity;
            actionBar = activity.getSupportActionBar();
            this.pager = pager;
            // The constructor attaches itself as the pager's adapter and page listener, so
            // creating one adapter is enough to wire both directions.
            pager.setAdapter(this);
            pager.setOnPageChangeListener(this);
        }

        /**
         * Our generic method to add tabs
         */
        public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args, int gravity) {
            // The TabInfo is both appended to the list and set as the tab's tag, and onTabSelected
            // relies on that tag to find the page index.
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            tabs.add(info);
            actionBar.addTab(tab);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // FragmentPagerAdapter asks for an item only when it has no fragment for that
            // position, and each call builds a new instance from the stored class name and
            // arguments.
            return Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
            Object tag = tab.getTag();
            // Tags are compared by identity with the stored TabInfo objects, so only tags set by
            // addTab match.
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) == tag) {
                    pager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        }

        @Override
        public void onPageSelected(int position) {
            actionBar.setSelectedNavigationItem(position);
        }

        public TabInfo getTabInfo(int position) {
            return tabs.get(position);
        }

        static final class TabInfo {

            public final Class<?> fragmentClass;
            private final Bundle arguments;

            TabInfo(Class<?> clss, Bundle args) {
                fragmentClass = clss;
                arguments = args;
            }
        }
    }

    /**
     * Ends a screen's onCreate: takes the active site session and sets up the action bar with the
     * site's title, ahead of the service binding in onResume.
     */
    protected void initSiteView() {
        // An already held site session is kept; only a missing one is filled from the active site.
        if (siteService == null)
            siteService = getCurrentSite();
        setupActionBar();
    }

    protected void initRiosActivity() {
        if (logEnabled) {
            AppLog.info("SiteViewBase", "SiteViewBaseActivity :: initRIOSActivity()");
        }
    }

    protected ConnectionController getRiosSession() {
        return ConnectionController.getInstance();
    }

    public SiteListManager getSiteListManager() {
        return ((RIOSLiteApp) getApplication()).getSiteListManager();
    }

    protected RiosSiteClient getSiteController() {
        return RiosSiteClient.getActive();
    }

    protected RiosSiteClient getCurrentSite() {
        return RiosSiteClient.getActive();
    }
    /**
     * Loaded from MAPCOLLAB_SYSTEM; openAssetMap uses 0 and 1 to choose the map screen.
     */
    private int mapCollabSystem;


    protected void loadPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Preference keys are copied into AppSettings fields whose names differ from the keys.
        // savePreferences writes the same fields back under the same keys, so the two methods must
        // be changed together. The defaults are 0, false, true and false.
        mapCollabSystem = settings.getInt("MAPCOLLAB_SYSTEM", 0);
        AppSettings.sendEnabled = settings.getBoolean("AUTOFOCUS_PTTDEST_BYRX", false);
        AppSettings.lockScreenEnabled = settings.getBoolean("SORT_ASSETS_BY_RX", true);
        AppSettings.forceMode = settings.getBoolean("SHOW_ALL_ASSETS", false);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        String className = this.getClass().getName();
        String fragName = fragment.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", String.format("%s_onAttachFragment: %s", className, fragName));
        }
        super.onAttachFragment(fragment);
    }

    public SiteListManager getLiteAppRef() {
        return ((RIOSLiteApp) getApplication()).getSiteListManager();
    }

    public ToastHelper getMessageHelper() {
        return messageHelper;
    }


    protected void onRiosReady(IBinder service) {
        // The site session and siteId are refreshed from the active site; with no active site,
        // siteId keeps its previous value.
        siteService = RiosSiteClient.getActive();
        if (siteService != null) {
            siteId = siteService.getSiteId();
        }
        if (logEnabled) {
            AppLog.info("SiteViewBase", "SiteViewBaseActivity :: onRIOSLiteReady()");
        }
        // set the title
        if (!AppSettings.isSdkAboveTen()) {
            // The custom title feature is set only on SDKs for which isSdkAboveTen is false,
            // matching the features requested in onCreate.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.site_window_title);
        }
        setupActionBar();
        // Only sessions whose config is marked active get this handler as their UI callback, while
        // onPause clears the callback on every session.
        for (RiosSiteClient session : ConnectionController.getSessions()) {
            if (session.siteConfig.active)
                session.setUiCallback(handler);
        }
        // site setup has been handled
        initRiosActivity();
    }

    @Override
    public boolean moveTaskToBack(boolean b) {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_moveTaskToBack()");
        }
        return super.moveTaskToBack(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void openChat(ChatSession session) {
        RiosSiteClient site = RiosSiteClient.getActive();
        // The chat is looked up by number in the active site's store; if it is missing, a status
        // message is shown instead of opening the screen.
        ChatSession n = site.getNetsStore().findChatById(session.number);
        if (n != null) {
            Intent i = new Intent(this, SiteChatActivity.class);
            i.putExtra("sessionId", session.number);
            i.putExtra("siteId", siteId);
            startActivity(i);
        } else {
            showStatus("Error loading chat session.");
        }

    }

    public void openChooseAliases(int requestCode, String title, int netId, String[] portIds) {
        if (siteService == null)
            return;
        Intent i = new Intent(this, ChooseAliasesActivity.class);

        i.putExtra("siteId", siteService.getSiteId());
        i.putExtra("request_code", requestCode);
        i.putExtra("title", title);
        i.putExtra("groupId", netId);
        // A null portIds list means the name may be edited and an empty array is passed, so the
        // chooser always receives a non-null selection.
        i.putExtra("canEditName", portIds == null);
        i.putExtra("selected_ports", portIds == null ? new String[0] : portIds);
        startActivityForResult(i, requestCode);
    }

    public void openChooseAssets(int requestCode, String title, int netId, int[] selectedPorts) {
        if (siteService == null)
            return;
        Intent i = new Intent(this, ChooseAssetsActivity.class);

        i.putExtra("siteId", siteService.getSiteId());
        i.putExtra("request_code", requestCode);
        i.putExtra("title", title);
        i.putExtra("groupId", netId);
        i.putExtra("selected_ports", selectedPorts);
        startActivityForResult(i, requestCode);
    }

    protected void setupActionBar() {
        // The action-bar views are found and wired only once per activity, but the site label is
        // refreshed on every call.
        if (!titleInitialized) {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(R.layout.site_window_title);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setTitle("Example RIOSLite 3.45");

                // This is the custom view
                siteLabel = actionBar.getCustomView().findViewById(R.id.topCaptionSiteLabel);
                connStatusView = actionBar.getCustomView().findViewById(R.id.tv_connstatus);
                setupStatusViews();
                setupTitleViews();

                if (connStatusView != null) {
                    connStatusView.setOnTouchListener(connStatusTouchListener);
                }
            }
            titleInitialized = true;
        }
        updateSiteLabel();
    }


    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid,
                                        boolean first) {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_onApplyThemeResource");
        }
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    public void onAttachedToWindow() {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_onAttachedToWindow");
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onChildTitleChanged(Activity childActivity,
                                       CharSequence title) {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_onChildTitleChanged");
        }
        super.onChildTitleChanged(childActivity, title);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String className = this.getClass().getName();
        // Unlike the other lifecycle hooks, this one logs whether or not logEnabled is set.
        AppLog.info("ACT_EVENT", className + "_onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_onContentChanged");
        }
        super.onContentChanged();
    }

    /*
     * ACTIVITY LIFECYCLE
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, which is why this
        // happens right after super.onCreate and only on older SDKs.
        if (!AppSettings.isSdkAboveTen()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        loadPreferences();
        // The volume keys then adjust the voice-call stream instead of the ringer while this
        // screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Where to go for key events
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (logEnabled) {
            AppLog.error("PTTKEY-DOWN", event.toString());
        }
        // The back key calls onBackPressed directly and then continues through the PTT check and
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onBackPressed();
        }
        if (isPttKey(keyCode)) {
            // Button function 1 is push-to-talk: only the first key-down (repeat count 0) starts
            // transmitting, and the event is consumed. With no site, the key gets default handling
            // instead. Function 2 is the held alert.
            int buttonFunction = AppSettings.getPhysicalButtonFunction();
            if (buttonFunction == 1) {
                if (getCurrentSite() == null) return super.onKeyDown(keyCode, event);
                if (event.getRepeatCount() == 0) {
                    getCurrentSite().transmitPtt(true, 1);
                }
                return true;
            } else if (buttonFunction == 2) {
                // Auto-repeated key-downs are ignored while a press is being timed. The tone is
                // posted for the trigger time given in seconds; for example, a trigger time of 3
                // plays it 3000 ms after the press.
                if (alertPressTime == 0) {
                    if (logEnabled) {
                        AppLog.info("PTTBUTTON", "ALERT BUTTON ... DOWN ");
                    }
                    alertPressTime = System.currentTimeMillis();
                    long threshold = AppSettings.getAlertTriggerTime();
                    handler.postDelayed(alertTone = new Runnable() {
                        public void run() {
                            SoundEngine.getInstance().playStartupTone();
                        }
                    }, threshold * 1000);
                }
            }
        } else {
            if (logEnabled) {
                AppLog.warn("SONIM", "KeyDown Event in SiteViewBaseActivity");
            }
            // When button-event display is enabled, non-PTT keys are shown as a toast with their
            // keycode and action, which lets a user find the code of a hardware button.
            if (AppSettings.getShowButtonEvents()) {
                String name = "?";
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        name = "DOWN";
                        break;
                    case KeyEvent.ACTION_UP:
                        name = "UP";
                        break;
                    case KeyEvent.ACTION_MULTIPLE:
                        name = "MULTIPLE";
                        break;
                }
                showMessage(String.format("Key: %d - Event: %s", keyCode, name));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (logEnabled) {
            AppLog.error("PTTKEY-UP", event.toString());
        }
        if (isPttKey(keyCode)) {
            int buttonFunction = AppSettings.getPhysicalButtonFunction();
            if (buttonFunction == 1) {
                if (getCurrentSite() == null) return super.onKeyUp(keyCode, event);
                if (event.getRepeatCount() == 0) {
                    getCurrentSite().transmitPtt(false, 1);
                }
                return true;

            } else if (buttonFunction == 2) {
                if (logEnabled) {
                    AppLog.info("PTTBUTTON", "IN ALERT MODE ... UP ");
                }
                // The division is done in long arithmetic before the cast, so only whole seconds
                // count. For example, with a trigger time of 3, a 2999 ms hold gives 2 and sends
                // nothing, while 3000 ms gives 3 and sends the emergency.
                long duration = System.currentTimeMillis() - alertPressTime;
                alertPressTime = 0;
                if (((double) (duration / 1000)) >= AppSettings.getAlertTriggerTime()) {
                    reconnectSite();
                } else {
                    // No alert is sent, so the tone still pending is not played.
                    handler.removeCallbacks(alertTone);
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding and clearing every session's UI callback and the audio status handler keeps
        // messages from being delivered to a screen that is no longer in front.
        unbindRiosService();
        if (logEnabled) {
            AppLog.info("SiteViewBase", "SiteViewBaseActivity :: OnPause()");
        }
        for (RiosSiteClient session : ConnectionController.getSessions()) {
            session.setUiCallback(null);
        }
        AudioStreamReceiver.getInstance().setStatusHandler(null);
    }

    @Override
    public void onRequestPermissionsResult(int resultcode, String[] permissions, int[] grantResults)
    {
        // NOTE: this is an asynchronous response from android
        switch (resultcode) {
            case 120:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;

            case 123:

                try {
                    // Reads the device line number after permission request 123 returns; a
                    // SecurityException is caught if the phone permission was not granted.
                    TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    String mPhoneNumber = tMgr.getLine1Number();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_onRestoreInstanceState");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding starts first because it completes asynchronously; the remaining steps use the
        // active site directly and do not wait for onServiceConnected.
        bindRiosService();
        if (logEnabled) {
            AppLog.info("SiteViewBase", "SiteViewBaseActivity :: OnResume()");
        }
        siteService = RiosSiteClient.getActive();
        if (siteService != null) {
            logEnabled = siteService.isDebugLogging();
        }
        registerMessageHandler();
        setupActionBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String className = this.getClass().getName();
        if (logEnabled) {
            AppLog.info("ACT_EVENT", className + "_onSaveInstanceState");
        }

        super.onSaveInstanceState(outState);
    }

    protected void resetNetState() {
        // The 100 ms delay is how long an up or down arrow stays visible before updateNetState(0)
        // restores gray.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNetState(0);
            }
        }, 100);
    }

    protected void savePreferences() {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = Settings.edit();
        editor.putInt("MAPCOLLAB_SYSTEM", mapCollabSystem);
        editor.putBoolean("AUTOFOCUS_PTTDEST_BYRX", AppSettings.sendEnabled);
        editor.putBoolean("SORT_ASSETS_BY_RX", AppSettings.lockScreenEnabled);
        editor.putBoolean("SHOW_ALL_ASSETS", AppSettings.forceMode);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    //***********************************************************
    //              For messaging, debugging, etc
    //***********************************************************
    /**
     * Show a message centered on the screen
     */

    public void showMessage(final String msg) {
        // showMessage and showStatus both show centered text; only showError places its text at
        // the top.
        messageHelper.showCentered(msg);
    }

    /**
     * Show a status message centered on the screen
     */
    public void showStatus(final String msg) {
        messageHelper.showCentered(msg);
    }

    /**
     * Show an error message at the top of the screen
     */
    public void showError(final String msg) {
        messageHelper.showAtTop(msg);
    }

    public void startRiosService() {
        Intent riosService = new Intent(this, RIOSLiteService.class);
        riosService.setAction("com.cyrevia.rioslite.startservice");
        riosService.putExtra("start", true);
        // From Android O, a service started this way must call startForeground shortly afterwards
        // or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(riosService);
        } else {
            startService(riosService);
        }
    }



    public void openCamera() {

        if (siteService == null)
            return;
        Intent i = new Intent(this, RIOSCameraActivity.class);
        i.putExtra("siteId", siteService.getSiteId());
        startActivity(i);
    }

    /**
     * A single LogonInfo is reused for every logon from this activity; checkLogon clears the
     * password and note before each attempt.
     */
    ConnectionController.LogonInfo logonInfo = new ConnectionController.LogonInfo();

    protected void checkLogon() {
        logonInfo.password = "";
        logonInfo.note = "";
        RiosSiteClient active = RiosSiteClient.getActive();
        if (active != null) {
            if (getRiosSession() != null) {
                ConnectionController.ConnectionState state = getRiosSession().getState();
                // Logon is started only when the controller is STOPPED, so a check while
                // connecting or connected does nothing.
                if (state == ConnectionController.ConnectionState.STOPPED) {
                    registerMessageHandler();
                    String pin = active.siteConfig.riosPin;
                    // With a stored pin and a connected service, the logon dialog opens pre-filled
                    // with the pin; without a connected service, logon starts at once with the pin
                    // and an empty message. With no pin, the dialog opens empty.
                    if (pin.length() > 0) {
                        if (AppSettings.isServiceConnected()) {
                            showLogonDialog(this, AppSettings.isServiceConnected(), pin);
                        } else {              // otherwise if we have one go ahead and use what we have
                            startSiteLogon(pin, "");
                        }
                    } else {
                        showLogonDialog(this, AppSettings.isServiceConnected(), "");
                    }
                }
            }
        } else {
            showMessage("You must have a logon site assigned");
        }

    }

    /**
     * Send a logon request to target site
     */
    public void startSiteLogon(String pin, String message) {
        // The site config is looked up by the logon site id, and its client name becomes the logon
        // user.
        SiteConfig siteConfig = getLiteAppRef().findSiteById(RiosSiteClient.getLogonSiteId());
        logonInfo.user = siteConfig.getClientName();
        logonInfo.note = message;
        // The password sent is the pin given by the caller.
        logonInfo.password = pin;
        registerMessageHandler();
        // The handler is registered before code 24 is posted, so the logon reply (messages 12 and
        // 30) reaches this activity.
        getSiteController().postToService(24, logonInfo);
    }

    /**
     * This is to support Arc GIS
     * @param mapId - the asset of interest passed on to the map
     */
    public void openArcGisMap(int mapId) {
        if (siteService == null)
            return;
        Intent i = new Intent(this, RIOSArcGISMapActivity.class);
        i.putExtra("siteId", siteService.getSiteId());
        i.putExtra("assetOfInterest", mapId);
        startActivity(i);
    }

    /**
     * These dialog callbacks are left empty here, so a subclass must override whichever of them
     * its dialogs use.
     */
    @Override
    public void onSingleTextSaved(int dialogType, int data, String text) {

    }

    @Override
    public void onObjectEditCancelled(int choiceCode, int callerId) {

    }

    @Override
    public void onObjectEdited(int choiceCode, int callerId, String id, String src, String dest, String msg, String userId) {

    }

    @Override
    public void onSingleTextCancelled(int dialogType, int data) {

    }

    @Override
    public void onDualTextCancelled(int dialogType, int data) {

    }

    @Override
    public void onDualTextSaved(int dialogType, int data, String firstValue, String secondValue) {

    }

}

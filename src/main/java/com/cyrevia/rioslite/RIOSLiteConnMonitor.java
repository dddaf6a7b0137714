/*
 * Reacts to connectivity, power and keep-alive broadcasts on behalf of the current logon site.
 * buildIntentFilter lists the actions to register for. onReceive logs each action and the
 * power-save state, and triggers a keep-alive on the alarm action. On network changes it posts
 * code 74 to the site's service, with the active NetworkInfo when connected or null when
 * connectivity is lost. Nothing is posted when no logon site exists.
 */
package com.cyrevia.rioslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.log.AppLog;

public class RIOSLiteConnMonitor extends BroadcastReceiver {
    public static String keepAliveAction = "com.cyrevia.rioslite.keepalive";
    public static int keepAliveRequestCode = 1201;

    /**
     * Includes both the system connectivity action and the app's own Lollipop variant; onReceive
     * picks one of them by API level.
     */
    public static IntentFilter buildIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ret.addAction("com.cyrevia.rioslite.CONNECTIVITY_ACTION_LOLLIPOP");
        ret.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        ret.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

        ret.addAction(keepAliveAction);
        return ret;
    }

    public void onReceive(Context context, Intent intent) {
        RiosSiteClient clientSite = RiosSiteClient.getLogonSite();

        // Returns before any equals call, so a null action cannot throw.
        if (intent.getAction() == null) {
           return;
        }

        AppLog.warn("KEEP-ALIVE", intent.getAction());

        // Both power branches only log and return; they never touch the site.
        if (intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); ;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && pm.isPowerSaveMode()) {
                AppLog.warn("KEEP-ALIVE", "In Power Save Mode");
            }
            return;
        }
        else if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); ;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && pm.isPowerSaveMode()) {
                AppLog.warn("KEEP-ALIVE", "In Power Save Mode");
            }
            return;
        }
        else if (intent.getAction().equals(keepAliveAction)) {
            AppLog.warn("KEEP-ALIVE", "ALARM-KEEPALIVE Broadcast Received");
            // Needs both a site and a started ConnectionController. The pending keep-alive is sent
            // before a new one is requested with 10.
            if ((clientSite != null) && ConnectionController.getInstance().isStarted()) {
                clientSite.sendPendingKeepAlive();
                clientSite.requestKeepAlive("ConnMonitor/KEEPALIVE", 10);
            }
            return;
        }
        else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)
                 ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && TextUtils.equals(intent.getAction(), "com.cyrevia.rioslite.CONNECTIVITY_ACTION_LOLLIPOP")
                )
        {
            // The branch above runs for the system action below Lollipop, or for the app's action
            // from Lollipop on, because && binds tighter than ||; any other pairing is ignored.
            if (intent.getExtras() != null) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connManager.getActiveNetworkInfo();
                // Connected-or-connecting counts as on, so a network that is still coming up is
                // reported too.
                if (ni != null && ni.isConnectedOrConnecting()) {
                    AppLog.debug("KEEP-ALIVE", "detected on");
                    
                    if(clientSite != null) {
                        clientSite.logDebug("*** NETWORK CONNECTED ***");
                        clientSite.logDebug(ni.toString());
                        Message.obtain().what = 74;
                        AppLog.warn("KEEP-ALIVE", "NETWORK_CHANGE Notify Service ");
                        clientSite.postToService(74, ni);
                    }
                }
            }

            AppLog.debug("receiver test", Boolean.toString(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)));

            // Checked separately from the connected case. Code 74 with null tells the service that
            // connectivity is gone.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)){
                AppLog.debug("KEEP-ALIVE", "Network off - No Connectivity");
                if(clientSite != null) {
                    clientSite.logDebug("!!! NETWORK DISCONNECTED !!!");
                    Message.obtain().what = 74;
                    AppLog.warn("KEEP-ALIVE", "NETWORK_CHANGE Notify Service ");
                    clientSite.postToService(74, null);
                }
            }

        }
    }
}

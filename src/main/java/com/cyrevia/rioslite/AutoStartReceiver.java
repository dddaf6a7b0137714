/*
 * Turns two broadcasts into requests to start RIOSLiteService with autostart set, checking the
 * current logon site first. The autostart action starts the service only when there is no site or
 * the site is not connecting. The STATE action makes the same check and posts code 81 to an
 * existing site's service. With no site, it first broadcasts a disconnected status and then starts
 * the service.
 */
package com.cyrevia.rioslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.garteren.RiosSiteClient;
import app.log.AppLog;

public class AutoStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        RiosSiteClient clientSite = RiosSiteClient.getLogonSite();

        if (intent.getAction().equals("com.cyrevia.rioslite.action.autostart")) {

            // A site that is already connecting is left alone; only a missing site or one that is
            // not connecting triggers a start.
            if (clientSite == null || !clientSite.isConnecting()) {
                AppLog.error("KEEP-ALIVE", "APP REQUESTED AUTO-LOGON");
                Intent autoIntent = new Intent(context, RIOSLiteService.class);
                autoIntent.setAction("com.cyrevia.rioslite.startservice");
                autoIntent.putExtra("autostart", true);
                autoIntent.putExtra("requester", "AutoStartReceiver:App");
                context.startService(autoIntent);
            }
        }

        else if (intent.getAction().equals("com.cyrevia.rioslite.action.STATE")) {

            if (clientSite != null) {
                if (!clientSite.isConnecting()) {
                    AppLog.error("KEEP-ALIVE", "SERVER REQUESTED AUTO-LOGON");
                    Intent autoIntent = new Intent(context, RIOSLiteService.class);
                    autoIntent.setAction("com.cyrevia.rioslite.startservice");
                    autoIntent.putExtra("autostart", true);
                    autoIntent.putExtra("requester", "AutoStartReceiver:Server");
                    context.startService(autoIntent);
                }
                // Code 81 is posted whenever a site exists, whether or not the service was just
                // started.
                clientSite.postToService(81, null);
            }
            else {
                // This status intent carries a cleared state: not connected, destination name
                // "---", and network and private destination 0.
                Intent xintent = new Intent();
                xintent.putExtra("Connected", false);
                xintent.putExtra("PTTDestName", "---");
                xintent.putExtra("DestNetID", 0);
                xintent.putExtra("Private", false);
                xintent.putExtra("PrivateDest", 0);
                context.sendBroadcast(xintent);
                AppLog.error("KEEP-ALIVE", "APP REQUESTED AUTO-LOGON");
                Intent autoIntent = new Intent(context, RIOSLiteService.class);
                autoIntent.setAction("com.cyrevia.rioslite.startservice");
                autoIntent.putExtra("autostart", true);
                autoIntent.putExtra("requester", "RIOSLite_Action_STATE");
                // Both puts use the requester key, so this later value is the one the service
                // receives.
                autoIntent.putExtra("requester", "AutoStartReceiver:NullSite");
                context.startService(autoIntent);
            }
        }
    }
}

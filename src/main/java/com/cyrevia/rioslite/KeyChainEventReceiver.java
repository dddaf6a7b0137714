/*
 * Logs when the receiver is created and when the keystore storage-changed broadcast arrives; it
 * takes no other action.
 */
package com.cyrevia.rioslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppLog;

public class KeyChainEventReceiver extends BroadcastReceiver {

    public KeyChainEventReceiver() {
        AppLog.info("KEYSTORE", "Created keychain event receiver ");
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A compareTo result of 0 means the action matches exactly.
        if(intent.getAction().compareTo("android.security.STORAGE_CHANGED") == 0) {
            AppLog.info("KEYSTORE", "Received KeyChain Event in Broadcast Receiver ");
        }
    }
}

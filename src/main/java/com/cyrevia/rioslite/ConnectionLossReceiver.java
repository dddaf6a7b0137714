/*
 * Opens AlertButtonActivity when the connection-loss broadcast arrives, passing its AlertType
 * through, or 0 when it is absent.
 */
package com.cyrevia.rioslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrevia.rioslite.activities.AlertButtonActivity;

public class ConnectionLossReceiver extends BroadcastReceiver {
    public static String connectionLossAction = "com.cyrevia.rioslite.action.connloss";

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(connectionLossAction)) {
            int type = intent.getIntExtra("AlertType", 0);
            Intent i = new Intent(context, AlertButtonActivity.class);
            i.putExtra("AlertType", type);
            // NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP
            // combined with CLEAR_TOP reuses a running instance instead of stacking another one.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }
}

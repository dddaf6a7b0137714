package com.cyrevia.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands phone call state broadcasts to the audio session.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
    int callState = TelephonyManager.CALL_STATE_IDLE;
    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
      callState = TelephonyManager.CALL_STATE_RINGING;
    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
      callState = TelephonyManager.CALL_STATE_OFFHOOK;
    }
    SoundEngine.getInstance().getFocusController().onPhoneStateChanged(callState, number);
  }
}

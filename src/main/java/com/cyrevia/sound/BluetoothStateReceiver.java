package com.cyrevia.sound;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppLog;

/**
 * Hands Bluetooth adapter and bond state broadcasts to the audio session; the other actions it is
 * registered for are logged.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    AudioSound session = SoundEngine.getInstance().getFocusController();
    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
      session.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
    } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      session.onBondStateChanged(device,
          intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR),
          intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR));
    } else {
      AppLog.info("PHONESTATE", "Bluetooth: " + action);
    }
  }
}

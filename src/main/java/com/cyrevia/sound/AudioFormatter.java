package com.cyrevia.sound;

import android.bluetooth.BluetoothDevice;
import android.media.AudioDeviceInfo;
import android.media.MediaRecorder;

import java.util.Locale;

/**
 * Names for the audio and Bluetooth values written to the log.
 */
public class AudioFormatter {

  public static String bondStateName(int state) {
    switch (state) {
      case BluetoothDevice.BOND_NONE:
        return "BOND_NONE";
      case BluetoothDevice.BOND_BONDING:
        return "BOND_BONDING";
      case BluetoothDevice.BOND_BONDED:
        return "BOND_BONDED";
      default:
        return "BOND_" + state;
    }
  }

  public static String deviceInfoString(AudioDeviceInfo device) {
    if (device == null) {
      return "<None>";
    }
    return String.format(Locale.US, "%s [%s] id=%d %s", device.getProductName(), deviceTypeName(device.getType()),
        device.getId(), device.isSource() ? "source" : "sink");
  }

  public static String audioSourceName(int source) {
    switch (source) {
      case MediaRecorder.AudioSource.DEFAULT:
        return "DEFAULT";
      case MediaRecorder.AudioSource.MIC:
        return "MIC";
      case MediaRecorder.AudioSource.VOICE_UPLINK:
        return "VOICE_UPLINK";
      case MediaRecorder.AudioSource.VOICE_DOWNLINK:
        return "VOICE_DOWNLINK";
      case MediaRecorder.AudioSource.VOICE_CALL:
        return "VOICE_CALL";
      case MediaRecorder.AudioSource.CAMCORDER:
        return "CAMCORDER";
      case MediaRecorder.AudioSource.VOICE_RECOGNITION:
        return "VOICE_RECOGNITION";
      case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
        return "VOICE_COMMUNICATION";
      case MediaRecorder.AudioSource.UNPROCESSED:
        return "UNPROCESSED";
      default:
        return "SOURCE_" + source;
    }
  }

  public static String deviceTypeName(int type) {
    switch (type) {
      case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
        return "BUILTIN_EARPIECE";
      case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
        return "BUILTIN_SPEAKER";
      case AudioDeviceInfo.TYPE_BUILTIN_MIC:
        return "BUILTIN_MIC";
      case AudioDeviceInfo.TYPE_WIRED_HEADSET:
        return "WIRED_HEADSET";
      case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
        return "WIRED_HEADPHONES";
      case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
        return "BLUETOOTH_SCO";
      case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
        return "BLUETOOTH_A2DP";
      case AudioDeviceInfo.TYPE_TELEPHONY:
        return "TELEPHONY";
      case AudioDeviceInfo.TYPE_USB_DEVICE:
        return "USB_DEVICE";
      case AudioDeviceInfo.TYPE_USB_HEADSET:
        return "USB_HEADSET";
      default:
        return "TYPE_" + type;
    }
  }
}

/*
 * Contract for an audio session: start() and stop() bracket its lifetime, configureRecording and
 * configurePlayback prepare a recorder or track, and setDeviceFlags and the on...Changed callbacks
 * supply headset, phone and Bluetooth state.
 */
package com.cyrevia.sound;

import android.bluetooth.BluetoothDevice;
import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.media.AudioTrack;

public interface AudioSound {

  void start();

  void configureRecording(AudioRecord re, int pttMode);

  void setPreferredInputDevice(AudioDeviceInfo preferredDevice);

  void configurePlayback(AudioTrack track);

  void stop();

  boolean requestAudioFocus();

  void setDeviceFlags(boolean headsetPlugged, boolean microphonePlugged);

  boolean isPhoneOffHook();

  void onBondStateChanged(BluetoothDevice device, int prevState, int newState);

  void onPhoneStateChanged(int state, String phoneNumber);

  void onBluetoothStateChanged(int state);
}

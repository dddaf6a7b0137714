/*
 * Runs an audio session through AudioManager's mode, speakerphone and Bluetooth SCO switches,
 * without choosing specific devices. The constructor logs whether the handset matches one of two
 * device codes. start() registers a phone-state receiver and a Bluetooth receiver, and stop()
 * unregisters both, so the two should be called in pairs. Headset flags from setDeviceFlags and
 * the call state stored by onPhoneStateChanged are plain fields, read later by configureRecording
 * and isPhoneOffHook. requestAudioFocus records its outcome in focusGranted.
 */
package com.cyrevia.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.log.AppLog;

import java.util.List;
import java.util.Locale;

/**
 * Application audio will be managed based on API levels.
 * <p>
 * Common Controls common to the Life of the Audio session are made here.
 */
public class BaseAudioSound implements com.cyrevia.sound.AudioSound {

  /**
   * Used to look up the AudioManager and to register and unregister receivers; none of the methods
   * here checks it for null.
   */
  protected Context context = null;
  /**
   * Stored for subclasses, which deliver their callbacks on it.
   */
  protected Handler handler = null;

  /**
   * Outcome of the last requestAudioFocus call; stays false until that method first runs.
   */
  protected boolean focusGranted = false;

  /**
   * Last state given to onPhoneStateChanged; it starts idle, so isPhoneOffHook is false until a
   * change arrives.
   */
  protected int callState = TelephonyManager.CALL_STATE_IDLE;

  protected PhoneStateReceiver phoneStateReceiver;
  protected BluetoothStateReceiver bluetoothReceiver;

  /**
   * Both default to false and are set only through setDeviceFlags; configureRecording takes the
   * headset path only when both are true.
   */
  protected boolean headsetPlugged, microphonePlugged;

  /**
   * Passed to requestAudioFocus. It only logs transient loss, gain and permanent loss; other focus
   * changes fall through, and focusGranted is not updated here.
   */
  AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

    @Override
    public void onAudioFocusChange(int focusChange) {
      AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
      //Detect the Audio Focus Status
      if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
        AppLog.info("AUDIO_FOCUS", "AndroidSound(): Audio Focus Loss Transient");

      } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        AppLog.info("AUDIO_FOCUS", "AndroidSound(): Audio Focus Gained");

      } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
        AppLog.info("AUDIO_FOCUS", "AndroidSound(): Audio Focus Lost");

      }
    }
  };

  /**
   * Stores the context and handler, then logs any recognized device model; it registers nothing,
   * so receivers stay off until start().
   */
  public BaseAudioSound(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;

    detectDevice();
  }

  /**
   * When true, creates and registers a new receiver for adapter state, discovery, scan-mode, ACL
   * connection and bond changes; when false, unregisters the current one. The catch keeps stop()
   * from throwing when the receiver was never registered, since unregisterReceiver rejects an
   * unknown receiver.
   */
  private void registerBluetoothReceiver(boolean onNotOff) {
    if (onNotOff) {
      bluetoothReceiver = new BluetoothStateReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
      filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
      filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      context.registerReceiver(bluetoothReceiver, filter);
    } else {
      try {
        context.unregisterReceiver(bluetoothReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same on/off pattern as registerBluetoothReceiver, for call-state broadcasts only.
   */
  private void registerPhoneReceiver(boolean onNotOff) {
    if (onNotOff) {
      phoneStateReceiver = new PhoneStateReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
      context.registerReceiver(phoneStateReceiver, filter);
    } else {
      try {
        context.unregisterReceiver(phoneStateReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Compares Build.DEVICE against two model codes and only logs the result.
   */
  private void detectDevice() {

    // Check for SONIM XP7 Device
    if (this.isXp7()) {
      AppLog.info("PHONESTATE", "SONIM XP7 Phone ");
    } else if (this.isXp8()) {
      AppLog.info("PHONESTATE", "Sonim XP8 Phone ");
    }
  }

  /**
   * Both receivers are created anew on each call, so pair each start() with a stop().
   */
  @Override
  public void start() {

    registerPhoneReceiver(true);
    registerBluetoothReceiver(true);
  }

  /**
   * No-op here; a subclass overrides it to store the device.
   */
  @Override
  public void setPreferredInputDevice(AudioDeviceInfo preferredDevice) {

  }

  // Receivers
  @SuppressLint("MissingPermission")
  @Override
  public void onBondStateChanged(BluetoothDevice device, int prevState, int newState) {
    // Only logs the transition. getName() needs a Bluetooth permission, hence the lint
    // suppression.
    AppLog.info("PHONESTATE", String.format("%s Bond State Changed Bond State: %s ==> %s ", device.getName(),
        AudioFormatter.bondStateName(prevState), AudioFormatter.bondStateName(newState)));
  }

  // Receivers
  @Override
  public void onPhoneStateChanged(int state, String phoneNumber) {
    // Stored before the switch, so every state, including unlisted ones, updates isPhoneOffHook;
    // the switch only logs.
    callState = state;
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        AppLog.info("PHONESTATE", "PHONE IS IDLE ");
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        AppLog.warn("PHONESTATE", "PHONE IS OFF HOOK ");
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        AppLog.warn("PHONESTATE", "PHONE IS RINGING - may disrupt Audio Focus ");
        break;
    }
  }

  @Override
  public void configureRecording(AudioRecord re, int pttMode) {

    // Communication mode is set on every call, whatever pttMode is.
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    // Mode 5 turns SCO on and the speaker off. Any other mode turns SCO off and uses the speaker
    // unless both headset flags are true. Example: pttMode 3 with headsetPlugged true and
    // microphonePlugged false takes the default branch and turns the speakerphone on.
    switch (pttMode) {
      case 5:      //  Configure for Bluetooth PTT
        AppLog.info("PHONESTATE", "PTT Mode: Bluetooth ");
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
        break;
      case 4:      //  Configure for Sonim PTT
        AppLog.info("PHONESTATE", "PTT Mode: SONIM ");
        // Mode 4 differs from the default only in its log text; both pick the same speaker and SCO
        // settings.
        if (headsetPlugged && microphonePlugged) {
          audioManager.setSpeakerphoneOn(false);
        } else {
          audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        break;
      default:      //  Default configuration
        AppLog.info("PHONESTATE", "PTT Mode: default ");
        if (headsetPlugged && microphonePlugged) {
          audioManager.setSpeakerphoneOn(false);
          audioManager.setBluetoothScoOn(false);
          audioManager.stopBluetoothSco();
        } else {
          audioManager.setSpeakerphoneOn(true);
          audioManager.setBluetoothScoOn(false);
          audioManager.stopBluetoothSco();
        }
        break;
    }

  }

  @Override
  public void configurePlayback(AudioTrack track) {

    // Only switches the manager to communication mode; the track is left as passed.
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
  }

  @Override
  public void onBluetoothStateChanged(int state) {
    // Logs the four adapter states and ignores any other value; no routing change follows.
    switch (state) {
      case BluetoothAdapter.STATE_OFF: {
        AppLog.info("PHONESTATE", String.format("Bluetooth Adapter: STATE_OFF"));

        break;
      }
      case BluetoothAdapter.STATE_ON: {
        AppLog.info("PHONESTATE", String.format("Bluetooth Adapter: STATE_ON"));
        break;
      }
      case BluetoothAdapter.STATE_TURNING_OFF: {
        AppLog.info("PHONESTATE", String.format("Bluetooth Adapter: STATE_TURNING_OFF"));
        break;
      }
      case BluetoothAdapter.STATE_TURNING_ON: {
        AppLog.info("PHONESTATE", String.format("Bluetooth Adapter: STATE_TURNING_ON"));
        break;
      }
    }
  }

  @Override
  public void stop() {

    // Each unregister is wrapped, so stop() completes even if start() was never called.
    registerPhoneReceiver(false);
    registerBluetoothReceiver(false);
  }


  public boolean requestAudioFocus() {

    // Request Audio Focus.
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    // Requests lasting focus on the voice-call stream; the returned code, not the listener,
    // decides focusGranted.
    int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      AppLog.info("AUDIO_FOCUS", "AUDIO FOCUS GRANTED.");
      // getActivePlaybackConfigurations exists only from API 26, so older releases skip this
      // attribute dump.
      if (Build.VERSION.SDK_INT >= 26) {
        List<AudioPlaybackConfiguration> playbackConfigs = audioManager.getActivePlaybackConfigurations();
        for (AudioPlaybackConfiguration config : playbackConfigs) {
          AppLog.info("PHONESTATE", String.format(Locale.US, "%s", config.getAudioAttributes().toString()));
        }
      }

      focusGranted = true;
    } else {
      focusGranted = false;
      AppLog.error("AUDIO_FOCUS", "AUDIO FOCUS DENIED");
    }

    return focusGranted;
  }

  @Override
  public void setDeviceFlags(boolean headsetPlugged, boolean microphonePlugged) {
    this.headsetPlugged = headsetPlugged;
    this.microphonePlugged = microphonePlugged;
  }

  public boolean isPhoneOffHook() {
    // True only while the last reported state was off-hook; ringing counts as not off-hook.
    return (callState == TelephonyManager.CALL_STATE_OFFHOOK);
  }

  public boolean isXp7() {
    // Exact, case-sensitive comparison of Build.DEVICE with a fixed code.
    return (android.os.Build.DEVICE.compareTo("XP7700") == 0);
  }

  public boolean isXp8() {
    return (android.os.Build.DEVICE.compareTo("XP8700") == 0);
  }

}

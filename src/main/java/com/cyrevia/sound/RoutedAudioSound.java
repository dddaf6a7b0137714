/*
 * Adds explicit device routing to the base session through the AudioDeviceInfo APIs. The
 * constructor snapshots the available inputs and outputs. start() adds device and recording-config
 * callbacks on the handler alongside the base receivers, and stop() removes them.
 * configureRecording picks a preferred input and output by device type for the PTT mode, stores
 * both, and applies the input to the recorder. configurePlayback later applies the stored output
 * to a track, so recording should be configured first. Routing listeners on the recorder and track
 * log route changes, and a routed recording device triggers SoundEngine.routeCallAudio.
 */
package com.cyrevia.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;

import app.log.AppLog;
import com.cyrevia.rioslite.RIOSLiteService;

import java.util.List;
import java.util.Locale;

public class RoutedAudioSound extends BaseAudioSound implements AudioSound {

  /**
   * Latest device lists: they begin empty and are replaced by loadDevices and by each
   * findInputDeviceByType or findOutputDeviceByType query.
   */
  AudioDeviceInfo[] inputDevices = new AudioDeviceInfo[0];
  AudioDeviceInfo[] outputDevices = new AudioDeviceInfo[0];

  /**
   * Null means no preference. The input is applied to the recorder at the end of
   * configureRecording, and the output by configurePlayback.
   */
  private AudioDeviceInfo preferredInputDevice;
  private AudioDeviceInfo preferredOutputDevice;

  /**
   * Created only on API 24 and later in registerDeviceCallbacks and reset to null on unregister,
   * so a second stop() skips it.
   */
  private AudioManager.AudioRecordingCallback recordingCallback;

  /**
   * Registered in start(). It only logs devices as they are added or removed and does not change
   * the stored preferences.
   */
  private AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
      super.onAudioDevicesAdded(addedDevices);
      for (AudioDeviceInfo device : addedDevices) {
        AppLog.info("PHONESTATE",
            String.format(Locale.US, "Added Device: %s ", AudioFormatter.deviceInfoString(device)));
      }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
      super.onAudioDevicesRemoved(removedDevices);
      for (AudioDeviceInfo device : removedDevices) {
        AppLog.info("PHONESTATE", String.format(Locale.US, "Removed Device: %s", AudioFormatter.deviceInfoString(device)));
      }
    }
  };

  /**
   * super runs first because loadDevices needs the context it stores.
   */
  public RoutedAudioSound(Context context, Handler handler) {
    super(context, handler);
    loadDevices();
  }

  // --------------------------------------------------------
  private void registerDeviceCallbacks(boolean doRegister) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    if (doRegister) {
      audioManager.registerAudioDeviceCallback(deviceCallback, handler);
      if (Build.VERSION.SDK_INT >= 24) {
        recordingCallback = new AudioManager.AudioRecordingCallback() {
          @Override
          public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);
            for (AudioRecordingConfiguration config : configs) {
              AudioDeviceInfo device = config.getAudioDevice();
              // The recording may report no device, so a placeholder is logged instead of
              // formatting null.
              String deviceName = (device != null) ? AudioFormatter.deviceInfoString(device) : " Null. ";
              String audioSourceName = AudioFormatter.audioSourceName(config.getClientAudioSource());
              int sessionID = config.getClientAudioSessionId();
              AppLog.info("PHONESTATE",
                  String.format(Locale.US, "Recording Client-Session %d AudioSource: %s Config: Device %s ",
                      sessionID, audioSourceName, deviceName));
            }
          }
        };
        audioManager.registerAudioRecordingCallback(recordingCallback, handler);
      }
    } else {
      try {
        if (Build.VERSION.SDK_INT >= 23) {
          audioManager.unregisterAudioDeviceCallback(deviceCallback);
        }
        if (Build.VERSION.SDK_INT >= 24 && recordingCallback != null) {
          audioManager.unregisterAudioRecordingCallback(recordingCallback);
          recordingCallback = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Shared by every playback routing listener; a null preferred or routed device is logged as
   * None.
   */
  private void logPlaybackRoute(AudioRouting router) {
    AppLog.info("PHONESTATE", "Playback Route Changed: ");
    if (router.getPreferredDevice() != null) {
      AppLog.info("PHONESTATE", String.format("Preferred: %s", AudioFormatter.deviceInfoString(router.getPreferredDevice())));
    } else {
      AppLog.info("PHONESTATE", "Preferred: None");
    }

    if (router.getRoutedDevice() != null) {
      AppLog.info("PHONESTATE", String.format("Routed: %s", AudioFormatter.deviceInfoString(router.getRoutedDevice())));
    } else {
      AppLog.info("PHONESTATE", "Routed: None");
    }
  }

  /**
   * Called once from the constructor, so these lists reflect the devices present at creation until
   * a find method refreshes them.
   */
  private void loadDevices() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    AudioDeviceInfo[] inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
    inputDevices = inputs;
    for (AudioDeviceInfo device : inputs) {
      AppLog.info("PHONESTATE", String.format(Locale.US, "INPUT Device: %s", AudioFormatter.deviceInfoString(device)));
    }

    AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    outputDevices = outputs;
    for (AudioDeviceInfo device : outputs) {
      AppLog.info("PHONESTATE", String.format(Locale.US, "OUTPUT Device  %s", AudioFormatter.deviceInfoString(device)));
    }
  }

  /**
   * Queries fresh inputs on each call and returns the first whose type matches, in the order
   * AudioManager returns them. It returns null when none match, for example TYPE_WIRED_HEADSET
   * with no headset attached.
   */
  private AudioDeviceInfo findInputDeviceByType(int type) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    AudioDeviceInfo[] inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
    inputDevices = inputs;
    for (AudioDeviceInfo device : inputs) {
      if (device.getType() == type) {
        AppLog.info("PHONESTATE",
            String.format(Locale.US, "Get Audio Source %s Device: %s", AudioFormatter.deviceTypeName(type), AudioFormatter.deviceInfoString(device)));
        return device;
      }
    }
    return null;
  }

  /**
   * Output counterpart of findInputDeviceByType; it returns null when no device matches.
   */
  private AudioDeviceInfo findOutputDeviceByType(int type) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    outputDevices = outputs;
    for (AudioDeviceInfo device : outputs) {
      if (device.getType() == type) {
        AppLog.info("PHONESTATE",
            String.format(Locale.US, "Get Audio Source %s Device: %s", AudioFormatter.deviceTypeName(type), AudioFormatter.deviceInfoString(device)));
        return device;
      }
    }
    return null;
  }

  /**
   * Base receivers first, then the audio device callbacks; stop() undoes the same two steps.
   */
  @Override
  public void start() {
    super.start();
    registerDeviceCallbacks(true);
  }

  /**
   * Attaches a routing listener to the recorder, switches to communication mode, selects devices
   * for the PTT mode, and finally applies the chosen input device to the recorder.
   */
  @Override
  public void configureRecording(AudioRecord re, int pttMode) {

    // Runs on the handler; each call adds another listener to the given recorder.
    AudioRouting.OnRoutingChangedListener recordRoutingListener = new AudioRouting.OnRoutingChangedListener() {
      @Override
      public void onRoutingChanged(AudioRouting router) {
        RoutedAudioSound.this.onRecordingRouteChanged(router);
      }
    };

    re.addOnRoutingChangedListener(recordRoutingListener, this.handler);

    // The AudioManager here comes from the service's application context, not from the stored
    // context field.
    Context context = RIOSLiteService.getInstance().getApplicationContext();
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    // Same mode and flag rules as the base, plus device selection. Example: pttMode 4 with
    // headsetPlugged true but microphonePlugged false selects the built-in mic and speaker and
    // turns the speakerphone on. A type with no match stores null.
    switch (pttMode) {
      case 5:      //  Configure for Bluetooth PTT
        AppLog.info("PHONESTATE", "PTT Mode: Bluetooth ");
        // With no SCO device attached, both lookups return null, which leaves the recorder on
        // default routing.
        setPreferredInputDevice(findInputDeviceByType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO));
        setPreferredOutputDevice(findOutputDeviceByType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO));
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
        break;
      case 4:      //  Configure for Sonim PTT
        AppLog.info("PHONESTATE", "PTT Mode: SONIM ");
        if (headsetPlugged && microphonePlugged) {
          setPreferredInputDevice(findInputDeviceByType(AudioDeviceInfo.TYPE_WIRED_HEADSET));
          setPreferredOutputDevice(findOutputDeviceByType(AudioDeviceInfo.TYPE_WIRED_HEADSET));
          audioManager.setSpeakerphoneOn(false);
        } else {
          setPreferredInputDevice(findInputDeviceByType(AudioDeviceInfo.TYPE_BUILTIN_MIC));
          setPreferredOutputDevice(findOutputDeviceByType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
          audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        break;
      default:      //  Default configuration
        AppLog.info("PHONESTATE", "PTT Mode: default ");
        if (headsetPlugged && microphonePlugged) {
          setPreferredInputDevice(findInputDeviceByType(AudioDeviceInfo.TYPE_WIRED_HEADSET));
          setPreferredOutputDevice(findOutputDeviceByType(AudioDeviceInfo.TYPE_WIRED_HEADSET));
          audioManager.setSpeakerphoneOn(false);
          audioManager.setBluetoothScoOn(false);
          audioManager.stopBluetoothSco();
        } else {
          setPreferredInputDevice(findInputDeviceByType(AudioDeviceInfo.TYPE_BUILTIN_MIC));
          setPreferredOutputDevice(findOutputDeviceByType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
          audioManager.setSpeakerphoneOn(true);
          audioManager.setBluetoothScoOn(false);
          audioManager.stopBluetoothSco();
        }
        break;
    }
    // Make the preferred Device a result of call device routing.
    re.setPreferredDevice(getPreferredInputDevice());
  }


  @Override
  public void setPreferredInputDevice(AudioDeviceInfo preferredDevice) {
    // Only logs and stores; the recorder is not touched until configureRecording applies the
    // value.
    AppLog.info("PHONESTATE", String.format(Locale.US, "setPreferredInputDevice: %s", (preferredDevice != null) ? AudioFormatter.deviceInfoString(preferredDevice) : " <None> "));
    this.preferredInputDevice = preferredDevice;
  }

  /**
   * Sets communication mode, then applies the current preferred output device to the track. A null
   * preference leaves the track on default routing.
   */
  @Override
  public void configurePlayback(AudioTrack track) {

    AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    // Reads the output chosen by the last configureRecording; it is null before any such call.
    AudioDeviceInfo device = getPreferredOutputDevice();
    AppLog.info("PHONESTATE", "Preferred Output: " + AudioFormatter.deviceInfoString(device));
    track.setPreferredDevice(device);
    // Route changes for the track are logged on the handler through logPlaybackRoute.
    track.addOnRoutingChangedListener(new AudioRouting.OnRoutingChangedListener() {
      @Override
      public void onRoutingChanged(AudioRouting router) {
        logPlaybackRoute(router);
      }
    }, this.handler);
    track.setPreferredDevice(getPreferredOutputDevice());
  }

  @Override
  public void stop() {
    // Undoes start() in the same order: base receivers first, then the device callbacks.
    super.stop();
    registerDeviceCallbacks(false);
  }

  // Routing Listener (input)
  public void onRecordingRouteChanged(AudioRouting router) {
    // Reached on the handler from the listener added in configureRecording.
    AppLog.info("PHONESTATE", "Recording Route Changed: ");
    if (router.getPreferredDevice() != null) {
      AppLog.info("PHONESTATE", String.format("Preferred: %s", AudioFormatter.deviceInfoString(router.getPreferredDevice())));
    } else {
      AppLog.info("PHONESTATE", "Preferred: None");
    }

    if (router.getRoutedDevice() != null) {
      AppLog.info("PHONESTATE", String.format("Routed: %s", AudioFormatter.deviceInfoString(router.getRoutedDevice())));

      // Runs only when the recorder reports an actual routed device; a null route only logs None.
      SoundEngine.getInstance().routeCallAudio();

    } else {
      AppLog.info("PHONESTATE", "Routed: None");
    }
  }

  /**
   * Null until configureRecording or setPreferredInputDevice stores a device.
   */
  public AudioDeviceInfo getPreferredInputDevice() {
    return this.preferredInputDevice;
  }

  public AudioDeviceInfo getPreferredOutputDevice() {
    return this.preferredOutputDevice;
  }

  /**
   * Only stores the device; a track that is already configured keeps its old preference until
   * configurePlayback runs again.
   */
  public void setPreferredOutputDevice(AudioDeviceInfo outputDevice) {
    AppLog.info("PHONESTATE", String.format(Locale.US, "setPreferredOutputDevice: %s", (outputDevice != null) ? AudioFormatter.deviceInfoString(outputDevice) : " <None> "));
    this.preferredOutputDevice = outputDevice;
  }
}

/*
 * Runs push-to-talk voice audio: it captures microphone audio, sends it to the logged-on site,
 * plays received audio, and plays alert tones from a SoundPool. The engine is a lazily created
 * singleton, and start() must run before tones or VOIP filters are used. start() registers the
 * media-button receiver, loads the tones onto the stream that fits the headset mode and, for
 * codecs 5–12, builds the filters. setTransmit opens an AudioRecord and launches a thread whose
 * run() loop calls sendCapturedAudio under audioLock; each read block is VOX-gated, encoded by the
 * configured codec and queued on the site writer. Received blocks go through playAudioBuffer into
 * the static AudioTrack, which exists only between startAudioPlayback and stopAudioPlayback.
 */
package com.cyrevia.sound;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.RIOSLiteService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

// Encapsulates all functions relating to audio playback and audio capture

@SuppressWarnings("deprecation")
public class SoundEngine implements Runnable {

	/**
	 * When set, sendCapturedAudio treats every block as voiced and ignores VOX, and in voxMode 3
	 * this flag alone decides isTransmitActive.
	 */
	public static boolean forceTransmit = false;

	private static SoundEngine instance;

	private boolean verbose = false;

	/**
	 * Held by startAudioRecord, stopAudioRecord and each pass of the send loop, so the recorder is
	 * never replaced or released while a block is being read from it.
	 */
	private final Object audioLock = new Object();

	/**
	 * Static and shared with the send thread; it is created in startAudioRecord and released and
	 * nulled in stopAudioRecord.
	 */
	private static AudioRecord audioRecord = null;
	private BluetoothPttClient scoController;
	/**
	 * The tone fields hold SoundPool sample IDs returned by loadSounds; they stay 0 until
	 * loadSounds runs and are replaced each time it reloads the pool.
	 */
	private int transmitTone;
	private int transactTone;
	private int setKeyTone;
	private int transmitEndTone;
	private boolean headsetMode;
	private int disconnectTone;
	private int reconnectTone;
	private int rimOutgoingTone;
	private int rimIncomingTone;
	private int manDownTone;
	private int dtmfTone;

	/**
	 * Returns false when the device has no adapter; otherwise the adapter must be enabled and the
	 * HEADSET profile must report STATE_CONNECTED.
	 */
	public static boolean isBluetoothHeadsetConnected() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		return mBluetoothAdapter.isEnabled()
				&& (mBluetoothAdapter
						.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);
	}

	private int busyTone;

	/**
	 * Set true by the send thread itself in run() and cleared by stopAudioRecord; the run() loop
	 * keeps going while it is true.
	 */
	private boolean recording;

	private boolean transmitting = false;

	/**
	 * 2 turns on VOX gating in sendCapturedAudio; isTransmitActive also reads 0, 1 and 3.
	 */
	private int voxMode = 0;

	/**
	 * Result of the last VOX decision; outside voxMode 2, every full block sets it true.
	 */
	private boolean voiceDetected = false;

	/**
	 * Attack and hold are in milliseconds, because detectVoice adds 20 to voxCounter for each
	 * 160-sample (20 ms at 8 kHz) chunk.
	 */
	private int voxAttackCount = 40;

	private int voxHoldCount = 800;

	/**
	 * Compared with the mean of four per-sub-block positive peaks in a chunk, in raw 16-bit sample
	 * units.
	 */
	private int voxLevelThreshold = 1000;

	/**
	 * 0 means silent, 1 means voice seen but the PTT is not yet keyed, 2 means keyed, and 3 means
	 * holding after the voice stopped; only the 1→2 and 3→0 transitions send PTT.
	 */
	private int voxState = 0;

	private int voxCounter = 0;

	/**
	 * SoundPool.play arguments are left and right volume, priority, loop count and rate; a loop
	 * count of 0 plays the tone once.
	 */
	public void playTransmitEndTone() {
		if (this.soundPool != null) {
			this.soundPool.play(this.transmitEndTone, 1, 1, 10, 0, 1);
		}
	}

	/**
	 * Wraps writeAudioPlayback so that a decode or write failure is logged and the received block
	 * is dropped instead of reaching the caller.
	 */
	public void playAudioBuffer(final int codec, final byte[] buffer,
			final int count) {
		try {
			writeAudioPlayback(codec, buffer, count);
		} catch (final Exception e) {
			AppLog.error("SONIM", "Exception in PlayAudioBuffer ");
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on codec: 1 decodes with audioKey, 0 decodes into the shared decodedBuffer, and
	 * any other value writes nothing. Blocks that arrive before startAudioPlayback or after
	 * stopAudioPlayback are silently discarded.
	 */
	private void writeAudioPlayback(final int codec, final byte[] buffer,
			final int count) {
		// Debug capture opens the file lazily on the first block after debugBlockCount is set
		// positive; if the open fails, capture is skipped for that block.
		if (this.debugBlockCount > 0 && this.debugFileStream == null) {
			try {
				final File outputFile = new File(Environment
						.getExternalStorageDirectory(),
						"RIOSLite/debug_audio.dat");
				this.debugFileStream = new FileOutputStream(outputFile);
			} catch (final FileNotFoundException e) {
				this.debugFileStream = null;
				e.printStackTrace();
			}
		}

		if (SoundEngine.audioTrack == null) {
			return;
		}

		switch (codec) {
		case 1:
			// Writes the whole decodedBuffer length rather than count, so the buffer length
			// defines the frame size for this codec.
			AudioUtils
					.decode(buffer, count, AudioUtils.decodedBuffer, this.audioKey);
			final short[] audio = AudioUtils.decodedBuffer;
			if (SoundEngine.audioTrack != null) {
				SoundEngine.audioTrack.write(audio, 0, audio.length);
			}
			break;
		case 0:
			// Here count is passed both as the encoded byte count and as the number of samples to
			// write.
			AudioUtils.decodeToBuffer(buffer, count);
			if (SoundEngine.audioTrack != null) {
				SoundEngine.audioTrack.write(AudioUtils.decodedBuffer, 0, count);
			}

			// The encoded input bytes are saved, not the decoded PCM. Each block decrements
			// debugBlockCount, and the file closes once it reaches 0; with a count of 3, three
			// blocks are written and then the file is closed.
			if (this.debugFileStream != null) {
				try {
					this.debugFileStream.write(buffer, 0, count);
				} catch (final IOException e) {
					e.printStackTrace();
				}

				if (--this.debugBlockCount <= 0) {
					try {
						this.debugFileStream.flush();
						this.debugFileStream.close();
						this.debugFileStream = null;
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}
 

	public void playDisconnectTone() {

		if (this.soundPool != null) {
			// A loop count of 1 makes the disconnect tone sound twice.
			this.soundPool.play(this.disconnectTone, 1, 1, 10, 1, 1);
		}

	}

	public void playReconnectTone() {

		if (this.soundPool != null) {
			this.soundPool.play(this.reconnectTone, 1, 1, 10, 0, 1);
		}

	}

	public void playDtmfTone() {

		if (this.soundPool != null) {
			this.soundPool.play(this.dtmfTone, 1, 1, 10, 0, 1);
		}

	}

	public void playTransactTone() {
		if (this.soundPool != null)
			this.soundPool.play(this.transactTone, 1, 1, 10, 0, 1);
	}

	public void playManDownTone() {
		// A loop count of 1 plays the man-down alert twice.
		if (this.soundPool != null)
			this.soundPool.play(this.manDownTone, 1, 1, 10, 1, 1);
	}

	/**
	 * Writes the bytes unchanged as 16-bit PCM to the current track; it does nothing while
	 * playback is stopped.
	 */
	public void playRawAudio(final byte[] buffer) {
		if (SoundEngine.audioTrack != null)
			SoundEngine.audioTrack.write(buffer, 0, buffer.length);
	}

	public void playRimIncomingTone() {
		if (this.soundPool != null)
			this.soundPool.play(this.rimIncomingTone, 1, 1, 10, 0, 1);
	}

	public void playRimOutgoingTone() {
		if (this.soundPool != null)
			this.soundPool.play(this.rimOutgoingTone, 1, 1, 10, 0, 1);
	}

	/**
	 * Reuses the transmit tone sample.
	 */
	public void playStartupTone() {
		this.playTxTone();
	}

	public void playSetKeyTone() {

		if (this.soundPool != null) {
			this.soundPool.play(this.setKeyTone, 1, 1, 10, 0, 1);
		}

	}

	public void playTransmitStartTone() {
		if (this.soundPool != null)
			this.soundPool.play(this.transmitTone, 1, 1, 10, 0, 1);
	}

	public void playTxTone() {
		AppLog.info("AndroidSound", "Playing Tx Tone");
		try {
			if (this.soundPool != null) {
				this.soundPool.play(this.transmitTone, 1, 1, 10, 0, 1);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the same sample as playDtmfTone.
	 */
	public void playEmergencyTone() {

		playDtmfTone();
	}

	/**
	 * Returns false while suspended or when the recorder cannot start; a repeated request for the
	 * current state returns true and changes nothing, including voxMode.
	 */
	public boolean setTransmit(final boolean transmit, final int voxMode) {
		if (this.suspended)
			return false;

		if (this.transmitting == transmit)
			return true;

		// Starting a transmission clears mute, because sendCapturedAudio drops every block while
		// muted is set.
		if (transmit && this.muted) {
			unmute();
		}

		this.transmitting = transmit;
		// Stored before the recorder starts, because the send thread reads voxMode for each block.
		this.voxMode = voxMode;

		if (transmit) {
			if (!startAudioRecord(voxMode )) {
				// Rolls the flag back so that isTransmitting stays false after a failed start.
				this.transmitting = false;
				return false;
			}
			return true;
		} else {
			stopAudioRecord(voxMode);
			voiceDetected = false;
		}

		return true;
	}

	/**
	 * Chooses a route in priority order: Bluetooth SCO when a headset is connected and
	 * media-button mode is on, then the wired headset with the speaker off, otherwise the
	 * speakerphone.
	 */
	public void setupScoRouting() {
		AudioManager audioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));

		if (isBluetoothHeadsetConnected() && AppSettings.isMediaButtonModeTen()) {
			// Failures while starting SCO are ignored and leave whatever route was partly set.
			try {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(false);
				audioManager.startBluetoothSco();
				audioManager.setBluetoothScoOn(true);
			} catch (Exception e) {
			}

			return;
		}

		if (isWiredHeadsetOn()) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * Writes are taken under muteLock, while the send thread reads the volatile field without the
	 * lock.
	 */
	public void mute() {
		synchronized (SoundEngine.this.muteLock) {
			AppLog.warn("AndroidSound", "MuteOn");
			this.muted = true;
		}
	}

	public void unmute() {
		synchronized (SoundEngine.this.muteLock) {
			AppLog.warn("AndroidSound", "MuteOff");
			this.muted = false;
		}
	}

	/**
	 * Returns true for any non-zero state. Because of this, detectVoice reports voice in the
	 * attack and hold states too, and audio is queued before the PTT keys.
	 */
	protected boolean setVoxState(final int state, boolean sendPtt) {
		voxState = state;
		if (sendPtt) {
			// Sends PTT true only when entering state 2, and false otherwise; the second argument
			// is always 2 here.
			getSiteClient().transmitPtt(voxState == 2, 2);
		}

		if (state == 2) {
			AppLog.info("VOX", "+++++++++++++ PTT VOX ON");
		} else if (state == 0) {
			AppLog.info("VOX", "------------- PTT VOX OFF");
		}

		return voxState != 0;
	}

	private RiosSiteClient getSiteClient() {
		return RiosSiteClient.getLogonSite();
	}

	private StreamDecoder txFilter;
	private StreamDecoder rxFilter;
	 

	/**
	 * Builds the instance on first use from the application context; setInstance can replace it.
	 */
	public static SoundEngine getInstance() {
		if (instance == null) {
			Context context = RIOSLiteApp.getInstance()
					.getApplicationContext();
			instance = new SoundEngine(context);
		}

		return instance;
	}

	 

	private final Context context;

	public SoundEngine(final Context context) {
		// Pre-fills the encode buffer with 127 and the play buffer with silence.
		Arrays.fill(this.encodedBuffer, (byte) 127);
		Arrays.fill(this.playBuffer, (short) 0);

		// Below Android M the base focus controller is used; from M on, RoutedAudioSound is used.
		// Both start with no preferred input device.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			this.focusController = new BaseAudioSound(context, null);
		} else {
			this.focusController = new RoutedAudioSound(context, null);
		}
 
		this.focusController.setPreferredInputDevice(null);

		this.context = context;

	}

	public boolean isWiredHeadsetOn() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.isWiredHeadsetOn()) {
			return true;
		} else {
			return false;
		}
	}

	private void logVolume(final String title) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		if (am == null) {
			return;
		}

		int max = am.getStreamMaxVolume(this.streamType);
		int current = am.getStreamVolume(this.streamType);

		AppLog.warn("SONIM", String.format(
				" AudioVolume = %d / %d   [ %s ]", current, max, title));
	}

	/**
	 * Runs under audioLock so that it cannot overlap a send-loop pass or a stop. A denied audio
	 * focus plays the transact tone as an audible failure cue and returns false.
	 */
	private boolean startAudioRecord(final int voxMode) {
		synchronized (SoundEngine.this.audioLock) {

			AppLog.debug("AndroidSound", "StartAudioRecord()");

			if (!this.focusController.requestAudioFocus()) {
				AppLog.error("PHONESTATE", "Failed to get Audio Focus on Record!");
				playTransactTone();
				return false;
			}
 
			
			// Uses five times the platform minimum for 8 kHz mono 16-bit, which gives the
			// 640-sample reads headroom.
			int bufferSize = AudioRecord
					.getMinBufferSize(WAVE_FREQUENCY, CHANNEL, FORMAT); 
			audioRecord = new AudioRecord(AUDIO_SOURCE, WAVE_FREQUENCY,
					CHANNEL, FORMAT, bufferSize * 5);

			this.focusController.configureRecording(audioRecord, voxMode);

			audioRecord.getAudioSessionId();
			// For VOIP codecs, txFilter is disabled and reset while recording; stopAudioRecord
			// enables it again. createVoxFilters must have built it first.
			if (isVoipState()) {
				this.txFilter.setEnabled(false);
				this.txFilter.reset();				 
			}

			try {
				// The recording flag is set by the new thread, so this check only stops a second
				// thread when the previous one is still running.
				if (!this.recording) {
					AppLog.debug("AndroidSound", "recorder.startRecording()");
					audioRecord.startRecording();
					AppLog.debug("AndroidSound", "createSenderThread()");
					startSendThread();

				}

				return true;
			} catch (final IllegalStateException e) {
				this.recording = false;
				AppLog.debug("AndroidSound", "Exception in startAudioRecord()");
				e.printStackTrace();
			} catch (final Exception e) {
				this.recording = false;
				AppLog.debug("AndroidSound", "Exception in startAudioRecord()");
				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * 640 bytes, filled with 127 by the constructor.
	 */
	final byte[] encodedBuffer = new byte[640];

	/**
	 * Runs on the send thread for each loop pass. It returns without reading when the engine is
	 * not transmitting, is muted or has no site client, so in those cases the recorder is not
	 * drained.
	 */
	private void sendCapturedAudio(AudioRecord recorder) {
		byte[] outputBuffer = null;

		if (!this.transmitting) {
			return;
		}

		if (this.muted) {
			return;
		}

		RiosSiteClient site = getSiteClient();

		if (site == null) {
			AppLog.error("AndroidSound", "SendAudioCapture(): m_siteClient is null");
			return;
		}

		// A short or failed read (block below 640 or negative) discards the data and waits for the
		// next pass.
		int block = recorder.read(captureBuffer, 0, AUDIO_BUFFER_SIZE);
		if (block != AUDIO_BUFFER_SIZE) {
			if (verbose) {
				AppLog.debug("AndroidSound",
						String.format("recorder.read %d ", block));
			}

			return;
		}
 
		// Only voxMode 2 runs detectVoice, which also advances the VOX state machine and can key
		// or unkey the PTT.
		if (this.voxMode == 2) {
			voiceDetected = detectVoice(captureBuffer);
		} else {
			voiceDetected = true;
		}
		
		int codec = AppSettings.getAudioCodec();

		if (forceTransmit) {
			voiceDetected = true;
		}

		if (voiceDetected) {
			switch (codec) {
			case 0:
				AudioUtils.encodeToBuffer(captureBuffer, AUDIO_BUFFER_SIZE);
				// Cloned because AudioUtils.encodedBuffer is shared and the next block would
				// overwrite it while it is still queued.
				outputBuffer = AudioUtils.encodedBuffer.clone();
				break;
			case 1:
				this.audioKey = "";
				// Codec 1 gets a fresh buffer for each block, so no copy is needed.
				outputBuffer = AudioUtils.createBuffer();
				AudioUtils.encode(captureBuffer, AUDIO_BUFFER_SIZE,
						outputBuffer, this.audioKey);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// For codecs 5–12 the samples go to txFilter, outputBuffer stays null, and nothing
				// is queued by this method.
				this.txFilter.process(captureBuffer);	
				this.txFilter.flush();
				this.rxFilter.flush();
				break;
			default:
				break;
			}

			if (outputBuffer != null) {
				if (verbose) {
					AppLog.debug("AndroidSound",
							String.format("QUEUE AUDIO BLOCK %d ", outputBuffer.length));
				}
				
				// The block is tagged with the codec that was read above, so a block is never
				// labelled with a codec it was not encoded with.
				site.getWriter().queueAudioBlock(site.txChannelId, RiosSiteClient.logonPort.portId,
						outputBuffer, outputBuffer.length, codec);
			}
		}
	}

	/**
	 * The audio state is the configured codec number; isVoipState treats 5–12 as VOIP.
	 */
	public int getAudioState() {
		return AppSettings.getAudioCodec();
	}

 

	/**
	 * Releases any previous pool first, so every tone ID changes on each reload. The pool allows 5
	 * simultaneous streams and plays on the given stream type.
	 */
	public void loadSounds(Context ctx, int streamType) {
		if (this.soundPool != null) {
			releaseSoundPool();
		}

		this.soundPool = new SoundPool(5, streamType, 0);
		this.transactTone = this.soundPool.load(ctx, R.raw.transacktone, 1);
		this.transmitTone = this.soundPool.load(ctx, R.raw.transmittone1, 1);
		this.setKeyTone = this.soundPool.load(ctx, R.raw.setkeytone, 1);
		this.rimIncomingTone = this.soundPool.load(ctx, R.raw.rim_inc, 1);
		this.rimOutgoingTone = this.soundPool.load(ctx, R.raw.rim_out, 1);
		this.transmitEndTone = this.soundPool.load(ctx, R.raw.transmit_end, 1);
		this.dtmfTone = this.soundPool.load(ctx, R.raw.dtmf911, 1);
		this.busyTone = this.soundPool.load(ctx, R.raw.busysignal, 1);
		this.manDownTone = this.soundPool.load(ctx, R.raw.mandownalert, 1);
		this.disconnectTone = this.soundPool.load(ctx, R.raw.disconnect_4, 1);
		this.reconnectTone = this.soundPool.load(ctx, R.raw.reconnect, 1);
		AppLog.info("AndroidSound", String.format("Sound Pool is created %d)",
				SoundEngine.this.hashCode()));
	}

	/**
	 * Returns false when there is no AudioManager or audio focus is denied; otherwise it creates a
	 * streaming voice-call track at 8 kHz mono 16-bit with the minimum buffer and starts it.
	 */
	public boolean startAudioPlayback() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		if (am == null) {
			return false;
		}

		if (this.focusController.requestAudioFocus()) {
			AppLog.info("AUDIO_FOCUS", "AUDIO FOCUS GRANTED. -- Starting Playback ");
		} else {
			AppLog.error("AUDIO_FOCUS", "AUDIO FOCUS DENIED");
			return false;
		}

		int bufferSize = AudioTrack.getMinBufferSize(
				WAVE_FREQUENCY, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT
		);

		SoundEngine.audioTrack = new AudioTrack(
				AudioManager.STREAM_VOICE_CALL,
				WAVE_FREQUENCY, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize
				, AudioTrack.MODE_STREAM);

		this.focusController.configurePlayback(SoundEngine.audioTrack);

		int volume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// Maps the voice-call volume to a gain against the stream's maximum. For example, 5 of 15
		// gives about 0.33 and the maximum gives 1.0.
		float fvolume = (float) volume / am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		SoundEngine.audioTrack.setVolume(fvolume);

		if (SoundEngine.audioTrack != null) {
			SoundEngine.audioTrack.play();
		}
		return true;
	}


	private void playBusyTone() {
		if (this.soundPool != null) {
			// A loop count of 2 plays the busy tone three times.
			this.soundPool.play(this.busyTone, 1, 1, 10, 2, 1);
		}
	}

 

	/**
	 * Acts only for VOIP codecs, and relies on createVoxFilters having built both filters.
	 */
	public void resetFilters() {

		if (isVoipState()) {
			this.txFilter.reset();
			this.rxFilter.reset();
		}

	}

	public static void playStartupTones() {
		AppSettings.getVoxHighLevel();
		AppSettings.getVoxLowLevel();
		AppSettings.getVoxSetTime();

	}

	public static void setInstance(SoundEngine instance) {
		SoundEngine.instance = instance;
	}

	/**
	 * Builds the transmit and receive filters only when the configured codec is 5–12 at call time;
	 * otherwise they stay as they were, null on first use.
	 */
	public void createVoxFilters() {

		int codec = AppSettings.getAudioCodec();

		if (isVoipState()) {
			this.txFilter = new StreamDecoder(true, false, codec, null);
			this.rxFilter = new StreamDecoder(false, false, codec, null);
			// 1280, the byte length of one 640-sample 16-bit block.
			this.txFilter.setFrameSize(AUDIO_BUFFER_SIZE * 2);
			this.txFilter.setEnabled(true);

			this.rxFilter.setFrameSize(AUDIO_BUFFER_SIZE * 2);
			this.rxFilter.setEnabled(true);
		}

	}

	 

	public int getVoxMode() {
		return this.voxMode;
	}

	private final Object muteLock = new Object();

	/**
	 * Volatile so that the send thread sees changes made by mute and unmute without taking
	 * muteLock.
	 */
	volatile boolean muted;

	/**
	 * While set, setTransmit refuses to start transmitting.
	 */
	private boolean suspended = false;

	/**
	 * Each call starts a new thread with this engine as its Runnable.
	 */
	private void startSendThread() {
		Thread thread = new Thread(this);
		thread.setName("RIOS_AudioSendThread");
		SoundEngine.this.sendThread = thread;
		SoundEngine.this.sendThread.start();
	}

	Thread sendThread;

	/**
	 * Loops until stopAudioRecord clears recording, taking audioLock on each pass. Passes where
	 * the recorder is not in the recording state do nothing, so the loop keeps spinning until it
	 * is stopped.
	 */
	@Override
	public void run() {

		this.recording = true;
		AppLog.warn("AndroidSound", "Audio Send Thread Running ...");

		while (this.recording) {
			synchronized (this.audioLock) {
				try {
					if (audioRecord != null) {
						if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							sendCapturedAudio(audioRecord);
                        }
                    } else {
                        // A missing recorder ends the loop through stopAudioRecord, which clears
                        // recording.
                        AppLog.warn("AndroidSound",
                                "Executing audioSendThread with recorder == null");
                        stopAudioRecord(0);
                    }
                } catch (Exception e) {
                    // Exceptions are logged, and the loop carries on with the next block.
                    String message = e.getMessage();
                    if (message == null) {
                        message = e.toString();
                    }
                    AppLog.error("AndroidSound", message);
					e.printStackTrace();
				}
			}

		}

		// After the loop ends, the site's channel id is logged, with 0 reported as an empty TX
		// queue.
		RiosSiteClient site = getSiteClient();
		if (site != null) {
			AppLog.warn("AndroidSound", String.format(
					"Audio Send Thread Stopping ... TX Queue Empty? %s (%d) ",
					site.getChannelId() == 0, site
							.getChannelId()));
		}
	}

	/**
	 * Expects at least 640 samples, split into four 160-sample (20 ms) chunks; each chunk is split
	 * into four 40-sample sub-blocks. Only positive peaks count, so a sub-block with no positive
	 * sample adds 0. Each chunk steps the state machine once, and the value returned is the last
	 * one set during the four chunks.
	 */
	private boolean detectVoice(final short[] audio) {
		boolean spoken = false;
		for (int c = 0; c < 4; ++c) {
			int total = 0;
			for (int d = 0; d < 4; ++d) {
				short pcmValue = 0;
				for (int s = 0; s < 40; ++s) {
					final short pcm = audio[c * 160 + d * 40 + s];
					if (pcm > pcmValue) {
						pcmValue = pcm;
					}
				}

				total += pcmValue;
			}

			// For example, sub-block peaks of 900, 1200, 1100 and 1000 give a mean of 1050, which
			// is above the default threshold of 1000 and so counts as voiced.
			final int avgVolume = total / 4;
			boolean voicePresent = avgVolume > this.voxLevelThreshold;

			switch (this.voxState) {
			case 0 :
				if (voicePresent) {
					spoken = setVoxState(1, false);
					this.voxCounter = 0;
				}

				break;

			// Attack: entering state 1 resets the counter to 0, then voiced chunks add 20, 40 and
			// 60. The third one passes the default 40, keys the PTT and moves to state 2.
			case 1 :
				if (!voicePresent) {
					spoken = setVoxState(0, false);
				} else {
					this.voxCounter += 20;

					if (this.voxCounter > this.voxAttackCount) {
						spoken = setVoxState(2, true);
					}

				}

				break;

			case 2:
				// The first silent chunk while keyed enters hold with the counter reset; the PTT
				// stays keyed.
				if (!voicePresent) {
					spoken = setVoxState(3, false);
					this.voxCounter = 0;
				} else {
					spoken = true;
				}

				break;

			case 3 :

				if (voicePresent) {
					// In hold, a silent chunk below the limit leaves spoken unchanged, so a block
					// of four such chunks returns false while the PTT is still keyed.
					spoken = true;
					this.voxCounter = 0;
				} else {
					// With voxHoldCount 800, it takes 41 consecutive silent chunks (820 > 800,
					// about 0.8 s) before returning to 0. One voiced chunk keeps state 3 and
					// resets the counter.
					this.voxCounter += 20;

					if (this.voxCounter > this.voxHoldCount) {
						spoken = setVoxState(0, true);
					}

				}

				break;
			}
		}

		return spoken;
	}

	/**
	 * Modes 0 and 1 report the transmit flag, mode 2 the last VOX result, and mode 3 the static
	 * forceTransmit; any other mode returns false.
	 */
	public boolean isTransmitActive() {
		switch (this.voxMode) {
		case 0 :
		case 1 :
			return this.isTransmitting();
		case 2 :
			return this.voiceDetected;
		case 3 :
			return forceTransmit;
		}

		return false;

	}

	public void reset() {
	}

	public boolean isTransmitting() {
		return this.transmitting;
	}

	/**
	 * Follows the same route priority as setupScoRouting.
	 */
	public void routeCallAudio( ) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		// Same priority as setupScoRouting, but MODE_IN_COMMUNICATION is set first for every route.
		if (isBluetoothHeadsetConnected() && AppSettings.isMediaButtonModeTen()) {
			try {
				audioManager.setSpeakerphoneOn(false);
				audioManager.startBluetoothSco();
				audioManager.setBluetoothScoOn(true);
			} catch (Exception e) {
			}
		} else {
			if (isWiredHeadsetOn()) {
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
				audioManager.setSpeakerphoneOn(false);
			} else {
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
				audioManager.setSpeakerphoneOn(true);
			}
		}
	}
	
	/**
	 * Clears recording before taking audioLock, so the send loop leaves after its current pass and
	 * the lock becomes free. Inside the lock, the recorder is stopped only if it is recording and
	 * released only if it was initialized.
	 */
	public void stopAudioRecord( final int voxMode) {
		this.recording = false;

		AppLog.info("OMX-CODEC","Stopping Audio Recorder");

		synchronized (audioLock) {
			// Re-enables the transmit filter that startAudioRecord disabled for VOIP codecs.
			if (isVoipState()) {
				this.txFilter.setEnabled(true);
			}

			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
					audioRecord.release();
				}

				audioRecord = null;
			}

			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			AppSettings.isMediaButtonModeTen();

		}
		AppLog.info("OMX-CODEC","Stopped Audio Recorder.");
	}

	AudioSound focusController;

	/**
	 * The order matters: focus controller, communication mode and media-button receiver first,
	 * then the tones for the chosen stream, and createVoxFilters last. In media-button mode it
	 * also starts Bluetooth discovery and reuses a single BluetoothPttClient across calls.
	 */
	public void start(Handler handler) {
		this.focusController.start();

		AudioManager audioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

		// Media-button mode puts the tones on the voice-call stream, otherwise they go on the
		// notification stream; loading failures are only printed in the notification case.
		if (AppSettings.isMediaButtonModeTen()) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			bluetoothAdapter.startDiscovery();
			if (this.scoController == null) {
				this.scoController = new BluetoothPttClient(context, handler);
			}

			this.scoController.startClient(this.scoController.getDeviceAddress());

			getInstance().loadSounds(this.context, AudioManager.STREAM_VOICE_CALL);
		}
        else {
			try {
	            getInstance().loadSounds(this.context, AudioManager.STREAM_NOTIFICATION);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		getInstance().createVoxFilters();		

	}

	/**
	 * Undoes start; the audio route is reset to normal mode with the speaker on only in
	 * media-button mode and only once a Bluetooth client exists.
	 */
	public void stop() {
		this.focusController.stop();

		AudioManager audioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

		if (AppSettings.isMediaButtonModeTen()) {

			if (this.scoController != null) {
				this.scoController.close();
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setBluetoothScoOn(false);
				audioManager.stopBluetoothSco();
			}
		}

	}

	/**
	 * Codecs 5 to 12 inclusive, the same set that sendCapturedAudio routes through txFilter.
	 */
	public boolean isVoipState() {
		return getAudioState() >= 5 && getAudioState() <= 12;
	}

	FileOutputStream debugFileStream;

	/**
	 * Number of codec-0 playback blocks still to capture to the debug file; 0 turns capture off.
	 */
	int debugBlockCount = 0;

	private int streamType = AudioManager.STREAM_VOICE_CALL;

	final short[] playBuffer = new short[AUDIO_BUFFER_SIZE];

	String audioKey = "";

	/**
	 * Stops the track only if it is initialized and not already stopped, then always releases and
	 * clears it. After that it abandons focus, returns the audio mode to normal and, for VOIP
	 * codecs, shuts down rxFilter.
	 */
	public void stopAudioPlayback() {
		if (SoundEngine.audioTrack == null) {
			return;
		}

		if (SoundEngine.audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
				&& SoundEngine.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			try {
				SoundEngine.audioTrack.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		SoundEngine.audioTrack.release();
		SoundEngine.audioTrack = null;

		AppLog.info("AUDIO_FOCUS", "AndroidSound(): Abandoning Audio Focus ");

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			am.abandonAudioFocus(this.focusListener);
			am.setMode(AudioManager.MODE_NORMAL);
		}

		if (this.isVoipState()) {
			this.rxFilter.shutdown();
		}

	}

	/**
	 * Only logs transient loss, gain and loss; it is the listener passed when focus is abandoned.
	 */
	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(final int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				AppLog.info("AUDIO_FOCUS",
						"AndroidSound(): Audio Focus Loss Transient");
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				AppLog.info("AUDIO_FOCUS", "AndroidSound(): Audio Focus Gained");
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				AppLog.info("AUDIO_FOCUS", "AndroidSound(): Audio Focus Lost");
			}
		}
	};

	private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;

	/**
	 * 640 samples per block, which is 80 ms at 8 kHz and holds exactly the four 160-sample chunks
	 * that detectVoice reads.
	 */
	public static final int AUDIO_BUFFER_SIZE = 320 * 2;

	private static final int WAVE_FREQUENCY = 8000;

	private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT;

	/**
	 * Static, so every instance shares one playback track; null means playback is stopped.
	 */
	static AudioTrack audioTrack;

	final short[] captureBuffer = new short[AUDIO_BUFFER_SIZE];

	public boolean isSuspended() {
		return this.suspended;
	}

	public boolean isHeadsetMode() {
		return this.headsetMode;
	}

	 

	/**
	 * Suspending forces transmitting false, stops the recorder and plays the busy tone, and any
	 * exception is only printed; resuming just clears the flag.
	 */
	public void setSuspended(final boolean suspended, final int reason) {
		try {
			this.suspended = suspended;

			if (suspended) {
				this.transmitting = false;
				this.stopAudioRecord(reason);
				this.playBusyTone();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * The speakerphone is set to the opposite of headset mode, and the tones are reloaded onto the
	 * voice-call stream for a headset or onto the notification stream for the speaker.
	 */
	public void setHeadsetMode(boolean isWiredHeadsetOn) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		this.headsetMode = isWiredHeadsetOn;

		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(!isWiredHeadsetOn);
		}
		if (isHeadsetMode()) {
			loadSounds(RIOSLiteService.getInstance(),
					AudioManager.STREAM_VOICE_CALL);
			if (SoundEngine.audioTrack != null) {
				AppLog.warn("SONIM", "Headset Mode Changed. Restart /w Speaker OFF");
			}
			logVolume("SetHeadsetMode - YES ");
		} else {
			loadSounds(RIOSLiteService.getInstance(), AudioManager.STREAM_NOTIFICATION);
			if (SoundEngine.audioTrack != null) {
				AppLog.warn("SONIM", "Headset Mode Changed. Restart /w Speaker ON");
			}
			logVolume("SetHeadsetMode - NO");
		}

	}

	public boolean isForceTransmit() {
		return forceTransmit;
	}

	private SoundPool soundPool;

	/**
	 * Safe to call repeatedly; the tone IDs stay as they are but have no pool until loadSounds
	 * runs again.
	 */
	public void releaseSoundPool() {
		if (this.soundPool != null) {
			this.soundPool.release();
		}
		this.soundPool = null;
		AppLog.info("AndroidSound", String.format("Sound Pool is disposed %d)",
				this.hashCode()));

	}

	public boolean isMuted() {
		synchronized (SoundEngine.this.muteLock) {
			return this.muted;
		}
	}

	public AudioSound getFocusController() {
		return this.focusController;
	}

	public StreamDecoder getRxFilter() {
		return rxFilter;
	}

	/**
	 * Built when the engine is constructed from the application's package name, so RIOSLiteApp
	 * must already exist by then.
	 */
	private ComponentName mediaButtonReceiver = 
			new ComponentName(RIOSLiteApp.getInstance()
			.getApplicationContext().getPackageName(),
			MediaButtonListener.class.getCanonicalName());

	/**
	 * Fixed at 400 whatever the engine state.
	 */
	public static long getPlaybackDelay() {
		return 400;
	}

}

package com.cyrevia.sound;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.AudioFrameInfo;
import app.settings.Network2;
import app.settings.Port;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues incoming audio blocks into streams and manages playback of the
 * streams, one at a time.
 */
public class AudioStreamReceiver implements Runnable {
	/**
	 * A list an audio streams that are in progress..... managed by this object.
	 * Gets cleared when the thread stops.
	 */
	public ArrayList<Stream> streams = new ArrayList<>();
	/**
	 * Never read or written by the receiver thread; only handed out by getPendingStreams().
	 */
	public ArrayList<Stream> pendingStreams = new ArrayList<>();
	/**
	 * Singleton Instances
	 */
	private static AudioStreamReceiver instance;
	/** Send Status Information To Lock-Screen Controller via StatusHandler */
	Handler statusHandler = null;
	/** Enable Debug Logging Option **/
	private boolean debugLogging = false;
	/**
	 * Handler notified of stream updates.
	 */
	private Handler handler;
	/** State Control for shutdown */
	private boolean stopped = false;
	private Object stopLock = new Object();
	/** State Control for playback */
	private Object playingLock = new Object();
	private Object activeLock = new Object();
	private boolean playing = false;
	int queueThreshold = 10;

	/**
	 * Whole seconds since a System.nanoTime() stamp, truncated toward zero: 1.9e9 ns gives 1. So
	 * "> 1" below means at least 2 s.
	 */
	private long secondsSince(long timestamp) {
		long current = System.nanoTime();
		return (long) ((current - timestamp) / 1E9);
	}

	/**
	 * Created lazily on the first call and then reused for the process.
	 */
	public static AudioStreamReceiver getInstance() {
		if (instance == null) {
			instance = new AudioStreamReceiver();
		}
		return instance;
	}

	/**
	 * Runs on the caller's thread and does not return until the stream is drained, muted or
	 * stopped. Called from run(), so no other stream changes state meanwhile. With useQueued, the
	 * already played codecBlocks are replayed instead of audioBlocks.
	 */
	private void requestPlayback(Stream stream, boolean useQueued) {
		try {
			AppLog.error("AudioStreams", "RequestPlayback for: " + stream.toString());
			if (SoundEngine.getInstance().startAudioPlayback()) {
				stream.setState(ST_PLAYING);

				setPlaying(true);
				setCurrentStream(stream);
				sendStreamUpdate(stream);

				if (AppSettings.lockScreenEnabled) {
					if (statusHandler != null) {
						Message msg = new Message();
						msg.what = 69;
						statusHandler.sendMessage(msg);
					}
				}

				// Collects the replayed blocks so codecBlocks can be restored afterwards and the
				// same stream replayed again.
				ConcurrentLinkedQueue<AudioFrameInfo> temp = new ConcurrentLinkedQueue<>();
				RiosSiteClient client = RiosSiteClient.getLogonSite();

				// Keep playing while the decoder still has pending audio
				boolean awaitDecoder = false;
				AudioFrameInfo block;
				// Runs until no block is left. In VOIP state it also keeps going while the decoder
				// or the codec counter still has work. Outside VOIP state awaitDecoder stays
				// false, so the first empty poll ends playback.
				do {
					// No Need to Play Any Other Stream if RX-Mute is Enabled;
					if (client.isMuted() && stream.sourceNet != client.channelController.getSelectedIndex()) {
						AppLog.warn("AndroidSound", "OnTXMute is Interrupting playback in AudioStream");
						break;
					}

					// Checked on every block so stop() ends playback within one buffer.
					if (isStopped()) {
						// Abort if the receiver is stopped
						stream.audioBlocks.clear(); // clear it
						stream.setState(ST_EMPTY);
						break;
					}

					if (useQueued) {
						// Replay the blocks that were already played
						block = stream.codecBlocks.poll();
						if (block != null) {
							temp.add(block);
						}
					} else {
						block = stream.audioBlocks.poll();
					}

					if (block != null) {
						if (!useQueued) {
							stream.decrementQueueSize();
						}
						// Get The Data for the frame or exit loop
						SoundEngine.getInstance().playAudioBuffer(block.sampleRate, block.payload, block.payload.length);
						// Live blocks are kept in codecBlocks after playing so playQueued() can
						// replay them.
						if (!useQueued) {
							// Take Note of The Frame
							stream.codecBlocks.add(block);
						}
					}

					// If Waiting on a Codec, Let's Run Longer-Regardless if we
					// have any Codec Blocks
					if (SoundEngine.getInstance().isVoipState()) {
						awaitDecoder = (stream.getCodecQueueSize() > 0 || stream.getDecoder().getPendingCount() > 0) ? true : false;
					}

				} while (block != null || awaitDecoder);

				// poll() took blocks from codecBlocks during the replay; put back what was played,
				// followed by any blocks not reached.
				if (useQueued) {
					temp.addAll(stream.codecBlocks);
					stream.codecBlocks = temp;
				}

				// Leave the stream EMPTY, not removed. run() requeues it if more blocks arrive or
				// drops it after 10 s idle.
				stream.setState(ST_EMPTY);
				AppLog.warn("AudioStreams", String.format(Locale.US, "ST_PLAYING -> ST_EMPTY [ %s ]", stream.toString()));
				sendStreamUpdate(stream);

				// Detaches this stream from the port it was attached to in the Stream constructor.
				if (stream.outputChannel != null) {
					stream.outputChannel.onSinkAttached(null);
				}

				setPlaying(false);
				setCurrentStream(null);
				SoundEngine.getInstance().stopAudioPlayback();

			} else {
				// Playback could not start. The queued audio is thrown away and the stream leaves
				// the list, so a new block from the same source starts a fresh stream.
				SoundEngine.getInstance().stopAudioPlayback();

				// Discard the Stream Audio
				stream.audioBlocks.clear();
				stream.setState(ST_EMPTY);
				AppLog.warn("AudioStreams", String.format(Locale.US, "ST_PLAYING -> NO FOCUS / SKIPPING [ %s ]", stream.toString()));

				synchronized (streams) {
					streams.remove(stream);
				}
				setPlaying(false);
				setCurrentStream(null);
				SoundEngine.getInstance().stopAudioPlayback();
			}
		} catch (Exception e) {
			AppLog.debug("Handset", "Exception in requestPlayback()");
			e.printStackTrace();
			setPlaying(false);
			setCurrentStream(null);
			SoundEngine.getInstance().stopAudioPlayback();
		}
	}

	/**
	 * Both handlers get their own Message; one Message object cannot be sent twice.
	 */
	private void sendStreamUpdate(Stream stream) {
		if (statusHandler != null) {
			Message msg = new Message();
			msg.what = 10;
			msg.obj = stream;
			statusHandler.sendMessage(msg);
		}

		if (handler != null) {
			Message msg = new Message();
			msg.what = 10;
			msg.obj = stream;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Most Appropriate Method for Waiting on Incomming Audio
	 */
	private final Object waitLock = new Object();

	/**
	 * Waits only while there are no streams and the receiver is not stopped; signal() or stop()
	 * wakes it.
	 */
	public void await() {
		synchronized (waitLock) {
			try {
				if (isStreamListEmpty() && !isStopped()) {
					waitLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isStreamListEmpty() {
		synchronized (streams) {
			return streams.isEmpty();
		}
	}

	/**
	 * Queue an audio block to an existing stream or create a new one based on
	 * block criteria.
	 * 
	 * @param block
	 *            -The Audio block (Data) to queue
	 */
	public void onBlockReceived(AudioFrameInfo block) {
		boolean isFound = false;
		synchronized (streams) {
			for (int i = 0; i < streams.size(); i++) {
				if (streams.get(i).matches(block)) {
					Stream audioStream = streams.get(i);
					audioStream.queueBlock(block);
					isFound = true;
				}
			} // end for
		}

		if (!isFound) {
			// Create a new stream and add it to the list
			AppLog.warn("AudioStreams", "NEW! Transmission");

			// Prepare the Sco Channel
			SoundEngine.getInstance().setupScoRouting();

			// Create a New Stream
			Stream newStream = new Stream(block);
			// The constructor only sets up the stream; the first block still has to be queued
			// here.
			newStream.queueBlock(block);

			if (newStream.outputChannel != null) {
				newStream.outputChannel.output = newStream;
			}

			synchronized (streams) {
				streams.add(newStream);
			}

			// The port and the talk group both point at the new stream so they can route its
			// audio.
			Port sourcePort = TalkGroupRegistry.findPort(newStream.sourceAsset);
			if (sourcePort != null) {
				sourcePort.setAudioSink(newStream);
			}

			// Attach Stream to Talk-Group (Source)
			Network2 sourceNet = TalkGroupRegistry.findTalkGroup(newStream.sourceNet);
			if (sourceNet != null) {
				sourceNet.setAudioSink(newStream);
			}

			// Notify UI Handlers
			RiosSiteClient.getLogonSite().notifyUiHandler(64, newStream);
			RiosSiteClient.getLogonSite().postToService(64, newStream);
		}
		signal();
	}

	/**
	 * Signals the wait() thread when a new audio message arrives.
	 */
	public void signal() {
		synchronized (waitLock) {
			waitLock.notify();
		}
	}

	public ArrayList<Stream> getPendingStreams() {
		return pendingStreams;
	}

	// //////////////////////////////////////////////////////////////
	// Getters and Setters with Synchronization
	// //////////////////////////////////////////////////////////////

	public boolean isPlaying() {
		synchronized (playingLock) {
			return playing;
		}
	}

	public boolean isStopped() {
		synchronized (stopLock) {
			return stopped;
		}
	}

	/**
	 * Replays the blocks of a stream that were already played.
	 * 
	 * @param stream
	 *            - The stream to play
	 */
	public void playQueued(final Stream stream) {
		requestPlayback(stream, true);
	}

	/**
	 * Takes the lock only for optional logging; no state changes.
	 */
	public void setActiveTransmission(Stream stream) {
		synchronized (transmissionLock) {
			if (debugLogging) {
				AppLog.warn("AudioStreams", " synchronized - setActiveTransmission ");
			}
		}
	}

	public void setPlaying(boolean playing) {
		synchronized (playingLock) {
			this.playing = playing;
		}
	}

	/**
	 * Sets the handler that receives stream updates.
	 * 
	 * @param handler
	 *            - The handler to notify.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setStopped(boolean stopped) {
		synchronized (stopLock) {
			this.stopped = stopped;
		}
	}

	/**
	 * Holds activeLock but stores nothing.
	 */
	public void setCurrentStream(Stream current) {
		synchronized (activeLock) {
		}
	}

	/**
	 * Thread loop that moves the streams through their states and plays them.
	 */
	@Override
	public void run() {
		// Enter a Loop to Sort the Streams and Play Them.
		RiosSiteClient site = RiosSiteClient.getLogonSite();
		long streamAge;

		while (!isStopped()) {
			try {
				// Recomputed each pass because VOIP state can change while running. VOIP needs
				// more than 44 buffered blocks before starting, other audio more than 11.
				if (SoundEngine.getInstance().isVoipState()) {
					// Larger Buffer Threshold for VOIP
					queueThreshold = 44;
				} else {
					queueThreshold = 11;
				}

				// Enter A Loop to Process All Streams and Set Their Player
				// States
				ArrayList<Stream> snapshot;
				synchronized (streams) {
					snapshot = new ArrayList<>(streams);
				}
				for (int i = 0; i < snapshot.size(); i++) {
					Stream activeStream = snapshot.get(i);
					streamAge = System.nanoTime();

					// Process State Transitions
					switch (activeStream.getState()) {
					case ST_QUEUEING:
						// In VOIP state a decoder is set first. The stream stays QUEUEING
						// for this pass.
						if (SoundEngine.getInstance().isVoipState()) {
							if (activeStream.getDecoder() == null) {
								activeStream.setDecoder(activeStream.createDecoder());
								continue;
							}
						}

						// We Are Receiving but Only Buffering a Few Packets
						String streamInfo = activeStream.toString();
						long lastTsAge = secondsSince(activeStream.getLastBlockTime());
						boolean sawNewTS = (lastTsAge > 1);
						boolean isNeedMore = (activeStream.getQueueSize() > queueThreshold);

						// If we have enough to play and/or last TS was long
						// ago...fire!
						if (isNeedMore || (sawNewTS && activeStream.getQueueSize() > 0)) {
							activeStream.setState(ST_READY);

							AppLog.warn("AudioStreams",
									String.format(Locale.US, "ST_QUEUEING --(lastTSAge=%d, qThr=%s)--> ST_READY " + " [ %s ]", lastTsAge,
											(isNeedMore ? "Yes" : "No"), streamInfo));
						}
						break;

					case ST_READY:
						// Never Play If RX Mute Is Enabled
						// If Something is Already Playing, Simply Continue
						if (isPlaying() || SoundEngine.getInstance().isTransmitActive() || site.isMuted()) {
							AppLog.warn("AudioStreams", String.format("Will not play a ready stream. currentlyPlaying:%s  isTransmitOn: %s", isPlaying(),
									SoundEngine.getInstance().isTransmitActive()));

							continue;
						}

						AppLog.warn("AudioStreams", String.format(Locale.US, "ST_READY -> ST_PLAYING [ %s ]", activeStream.toString()));
						requestPlayback(activeStream, false);
						break;

					case ST_EMPTY:
						// Remove if the RX-Mute is enabled and the stream is not
						// from the login user
						boolean skipPlay = (site.isMuted() && activeStream.sourceNet != site.channelController.getSelectedIndex());

						// New blocks, or buffered codec blocks when not muted, send the stream
						// back to QUEUEING instead of aging it out.
						if (activeStream.getQueueSize() > 0 || (activeStream.getCodecQueueSize() > 0 && !skipPlay)) {
							activeStream.setState(ST_QUEUEING);
							AppLog.warn("AudioStreams", String.format(Locale.US, "ST_EMPTY -> ST_QUEUEING [ %s ]", activeStream.toString()));
							continue;
						}

						// See if the stream is Old and Remove if so
						streamAge = secondsSince(activeStream.getLastBlockTime());
						if (streamAge > 10) {
							AppLog.warn("AudioStreams", "Removing old transmission : " + activeStream.toString());

							// Remove the Output Link to the Port
							if (activeStream.outputChannel != null) {
								// Unlink the port first so it no longer points at a removed
								// stream.
								activeStream.outputChannel.output = null;
							}

							synchronized (streams) {
								streams.remove(activeStream);
							}
							AppLog.warn("AudioStreams", String.format(Locale.US, "ST_EMPTY -> ST_DELETED [ %s ]", activeStream.toString()));
							continue;
						}
						break;
					} // end switch
				} // end for loop

				// While muted, only streams from the logged-in network are kept.
				if (site.isMuted()) {
					final int validId = site.channelController.getSelectedIndex();
					synchronized (streams) {
						streams.removeIf(stream -> (stream.sourceNet != validId));
					}
				}

				// prepare to wait
				if (isStreamListEmpty()) {
					await();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} // end while

		// Stopping discards every stream. A restart begins with an empty list.
		synchronized (streams) {
			streams.clear();
		}
	} // end run method

	public void setStatusHandler(Handler statusHandler) {
		this.statusHandler = statusHandler;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Declare public methods that simply wrap the local methods
	// ////////////////////////////////////////////////////////////////////////
	public void start() {
		// Start a Monitoring Thread
		setStopped(false);
		Thread rx = new Thread(this);
		rx.setName("AudioStreams Receiver");
		rx.start();
		AppLog.warn("AudioStreams", "Started AudioReceiver Thread");
	}

	/**
	 * signal() wakes run() if it is blocked in await(), so it can see the stop flag and exit.
	 */
	public void stop() {
		setStopped(true);

		AppLog.warn("AudioStreams", "Stopped AudioReceiver Thread");
		signal();
		return;
	}

	/** Operations on the ActiveStream Object **/
	private final Object transmissionLock = new Object();

	/**
	 * The values do not follow declaration order (DELETED is 4, DECODING 5). They must stay
	 * distinct because stateName() and describe() switch on them.
	 */
	public static final int ST_QUEUEING = 0; // Waiting for Enough Packets to
												// Play
	public static final int ST_READY = 1; // Waiting for Playback to Start
	public static final int ST_PLAYING = 2; // Currently Playing an Item
	public static final int ST_EMPTY = 3; // The Stream is Empty
	public static final int ST_DECODING = 5; // Processing a Requested Stream
	public static final int ST_DELETED = 4; // The Stream is in the Process of
											// Deleting it from the List
											// Container

	public static String stateName(int state) {

		switch (state) {
		case ST_DECODING:
			return "Decoding";
		case ST_READY:
			return "Ready";
		case ST_PLAYING:
			return "Playing";
		case ST_EMPTY:
			return "Empty";
		case ST_DELETED:
			return "Deleted";
		case ST_QUEUEING:
			return "Queueing";
		default:
			return "n/a";
		}
	}

	/**
	 * One transmission from one source, identified by the block's flags and timestamp fields.
	 * matches() relies on the same two fields.
	 */
	public class Stream implements Comparable<Stream> {
		public Stream(AudioFrameInfo block) {
			sourceAsset = block.flags;
			sourceNet = block.timestamp;
			streamId = block.codec;

			startTime = System.nanoTime();
			lastBlockTime = System.nanoTime();
			lastRxTime = String.format("Last RX: %s", DateFormat.format("MM/dd hh:mm:ss a", new Date()).toString());

			audioBlocks = new ConcurrentLinkedQueue<AudioFrameInfo>();
			codecBlocks = new ConcurrentLinkedQueue<AudioFrameInfo>();
			gsmBlocks = new ConcurrentLinkedQueue<AudioFrameInfo>();
			setState(ST_QUEUEING); // default value
			blockCount = 0;

			setProfile(TalkGroupRegistry.findTalkGroup(sourceNet));
			outputChannel = TalkGroupRegistry.findPort(sourceAsset);

			if (outputChannel != null) {
				outputChannel.onSinkAttached(this);
			}

			// Fallback labels split a 32-bit id into high and low 16 bits: 0x00020005 gives "2.5".
			// A matching talk group replaces them with names.
			String rcvrNet = String.format(Locale.US, "%d.%d", sourceNet >> 16 & 0xFFFF, sourceNet & 0xFFFF);
			String rcvrAsset = String.format(Locale.US, "%d.%d", sourceAsset >> 16 & 0xFFFF, sourceAsset & 0xFFFF);

			// Style the Addressing
			if (getProfile() != null) {
				rcvrNet = getProfile().getName();
				Port port = getProfile().findPort(sourceAsset);
				if (port != null) {
					rcvrAsset = port.getLabel();
				}
			}

			rxInfo = " RX: [" + rcvrNet + "] (" + rcvrAsset + ")";
		}

		private Network2 profile;
		public String rxInfo = "";
		private int state;
		private final Object stateLock = new Object();

		public void setProfile(Network2 profile) {
			this.profile = profile;
		}

		/**
		 * The UI handler is notified even when the state does not change.
		 */
		public void setState(int state) {
			synchronized (stateLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", "synchronized - setState() ");
				if (this.state != state) {
					AppLog.warn("AudioStreams", String.format(Locale.US, "%s -> %s [ %s ]", stateName(this.state), stateName(state), toString()));
					this.state = state;
				}

				RiosSiteClient.getLogonSite().notifyUiHandler(64, this);
			}
		}

		/**
		 * The decoder used to process the Audio Stream.
		 */
		private StreamDecoder decoder = null;
		private final Object decoderLock = new Object();

		public void setDecoder(StreamDecoder decoder) {
			synchronized (decoderLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized - SetStrmDecoder() ");
				this.decoder = decoder;
			}
		}

		/**
		 * Determines if the stream is empty and has had no activity for some
		 * time.
		 * 
		 * @return true if a user has stopped transmitting.
		 */
		public boolean isStale() {
			if (getState() == ST_EMPTY) {
				long current = System.nanoTime();
				double elapsed = (current - getLastBlockTime()) / 1E6;
				if (elapsed > 800) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Returns null outside VOIP state. The result is not stored on the stream.
		 */
		public StreamDecoder createDecoder() {
			if (SoundEngine.getInstance().isVoipState()) {
				return SoundEngine.getInstance().getRxFilter().createDecoder(this);
			}

			return null;
		}

		public int secondsSinceStart() {
			long current = System.nanoTime();
			return (int) ((current - startTime) / 1E9);
		}

		public int streamId;

		/** PTT Source Info essential to the point **/
		public int sourceNet;
		/** The transmission port of the source **/
		public int sourceAsset;
		public Port outputChannel;

		/**
		 * Receiver statistics
		 */
		public int blockCount;
		public long lastBlockTime;
		private String lastRxTime;
		public long startTime;

		@Override
		public int compareTo(Stream other) {
			// Compares the other's start time with this one, so the stream started later sorts first.
			return Long.compare(other.startTime, this.startTime);
		}

		/**
		 * Blocks queued for playback on this stream.
		 */
		private ConcurrentLinkedQueue<AudioFrameInfo> audioBlocks;
		private ConcurrentLinkedQueue<AudioFrameInfo> codecBlocks;
		private ConcurrentLinkedQueue<AudioFrameInfo> gsmBlocks;	// Buffered GSM-AMR Blocks

		/**
		 * Stores the Current Size of the AudioQueue
		 */
		private int queueSize = 0;
		private final Object queueLock = new Object();

		/**
		 * Stores the Number of Buffered GSM-AMR Blocks
		 */
		private int codecQueueSize = 0;
		private final Object codecLock = new Object();

		public void decrementCodecQueue() {
			synchronized (codecLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized -decCodecQSize ");
				codecQueueSize--;
			}
		}

		public void decrementQueueSize() {
			synchronized (queueLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized -lockAudioQueueSize ");
				queueSize--;
			}
		}

		/**
		 * Determines if this stream can digest the audio buffer, or if the block
		 * needs a new stream.
		 * 
		 * @param block
		 * @return returns true if the block matches the source information of the
		 *         stream.
		 */
		public boolean matches(AudioFrameInfo block) {
			return this.sourceAsset == block.flags && this.sourceNet == block.timestamp;
		}

		public int getCodecQueueSize() {
			synchronized (codecLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized -getCodecQueueSize ");
				return codecQueueSize;
			}
		}

		public long getLastBlockTime() {
			synchronized (lastBlockLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized - getLastBlockTS ");
				return lastBlockTime;
			}
		}

		public String getLastRxTime() {
			return lastRxTime;
		}

		public Network2 getProfile() {
			return profile;
		}

		public AudioFrameInfo pollGsmBlock() {
			return gsmBlocks.poll(); // Asserts the Queue as Empty if Null
		}

		public String describe() {
			switch (getState()) {
			case ST_QUEUEING:
				return String.format(Locale.US, "Queueing [%d] %ds", getQueueSize(), secondsSinceStart());
			case ST_READY:
				return String.format(Locale.US, "Ready [%d] %ds", getQueueSize(), secondsSinceStart());
			case ST_PLAYING:
				return String.format(Locale.US, "Receiving [%d] %ds", getQueueSize(), secondsSinceStart());
			case ST_EMPTY:
				return String.format(Locale.US, "Empty [%d] %ds", getQueueSize(), secondsSinceStart());
			case ST_DELETED:
				return String.format(Locale.US, "Deleting [%d] %ds", getQueueSize(), secondsSinceStart());
			case ST_DECODING:
				return String.format(Locale.US, "Decoding[%d] %ds", getQueueSize(), secondsSinceStart());
			default:
				return null;
			}
		}

		public int getQueueSize() {
			synchronized (queueLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized - getQueueSize() ");
				return queueSize;
			}
		}

		public String getRxInfo() {
			return rxInfo;
		}

		public Port getOutputChannel() {
			// Looks the port up again on every call rather than returning outputChannel.
			return TalkGroupRegistry.findPort(sourceAsset);
		}

		public int getState() {
			synchronized (stateLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", "synchronized - getState() ");
				return state;
			}
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "qsize: %d  | source asset: %d | source net: %d.%d  | streamID: %d ", getQueueSize(), sourceAsset & 0xFFFF,
					sourceNet >> 16 & 0xFFFF, sourceNet & 0xFFFF, streamId);
		}

		public StreamDecoder getDecoder() {
			synchronized (decoderLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized - getStrmDecoder() ");
				return decoder;
			}
		}

		@SuppressLint("DefaultLocale")
		public String describeAge() {
			String rv;
			// Over 60 s shows minutes and seconds: 125 s gives "2 minutes 5 seconds". Exactly 60
			// still reads "60 seconds ago".
			if (secondsSinceStart() > 60) {
				int minutes = secondsSinceStart() / 60;
				int seconds = secondsSinceStart() % 60;
				rv = String.format(" %d minutes %d seconds ", minutes, seconds);
			} else {
				rv = String.format("%d seconds ago ", secondsSinceStart());
			}
			return rv;

		}

		public void incrementCodecQueue() {
			synchronized (codecLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized -incCodecQSize ");
				codecQueueSize++;
			}
		}

		public void incrementQueueSize() {
			synchronized (queueLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized - incQSize() ");
				this.queueSize++;
			}
		}

		/**
		 * Put an Audio block on the queue for this stream. GSM-AMR blocks are
		 * handed to a decoder when one is available, otherwise they are buffered
		 * on the GSM Queue. Other blocks are queued for playback directly.
		 * 
		 * @param block
		 */
		public void queueBlock(AudioFrameInfo block) {
			AppLog.warn("AudioStreams", String.format(" TID: %d (%d)>> queueBlock() srcPort: %d.%d Codec: %d ", Thread.currentThread().getId(),
					this.hashCode(), block.flags >> 16 & 0xFFFF, block.flags & 0xFFFF, block.sampleRate));

			block.bitrate = blockCount++;

			// GSM-AMR Codecs
			if (block.sampleRate >= 5 && block.sampleRate <= 12) {
				StreamDecoder decoder = getDecoder();
				if (decoder != null) {
					decoder.submitBlock(block);
				} else {
					// Without a decoder, the codec counter and the GSM queue grow together. run()
					// reads the counter to requeue EMPTY streams.
					incrementCodecQueue();
					gsmBlocks.add(block);
					AppLog.debug("AudioStreams", String.format("TID: %d - Buffering GSM-AMR ... %d", Thread.currentThread().getId(), getCodecQueueSize()));
				}
			} else {

				// some codecs are compatible and can be queued directly
				setLastBlockTime(System.nanoTime());
				audioBlocks.add(block);
				incrementQueueSize();

				if (getProfile() != null) {
					getProfile().setUpdateTime(getLastBlockTime());

					Port port = getProfile().findPort(block.flags);
					if (port != null) {
						port.setTimestamp(getLastBlockTime());
					}
				}
			}
		}

		private final Object lastBlockLock = new Object();

		public void setLastBlockTime(long lastBlockTime) {
			synchronized (lastBlockLock) {
				if (debugLogging)
					AppLog.warn("AudioStreams", " synchronized - SetLastBlockTS ");
				this.lastBlockTime = lastBlockTime;
			}
		}
	}
}

package com.cyrevia.sound;

import app.garteren.RiosSiteClient;
import app.settings.AudioFrameInfo;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the voice codecs 5 to 12 (AMR-NB modes 4.75 to 12.2 kbit/s), which are not
 * rebuilt here. It keeps the codecs' frame sizes and timing: every 20 ms (160 samples) becomes one
 * frame of the mode's storage size (a header byte, then the body), four frames to a 640-sample
 * block. The body is not AMR: it carries evenly spaced samples in mu-law, which the decoder side
 * spreads back over the 20 ms, so the audio gets through coarsely.
 * <p>
 * An encoder (tx filter) sends its own blocks to the site; a decoder of a stream hands decoded
 * 640-sample mu-law (codec 0) blocks back to its stream for playback.
 */
public class StreamDecoder {

  /** Storage size of one 20 ms frame for codecs 5..12 (header byte included). */
  private static final int[] FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32};

  private static final int FRAME_SAMPLES = 160;

  private final boolean encoder;
  private final int codec;
  private final AudioStreamReceiver.Stream stream;
  private int frameSize = SoundEngine.AUDIO_BUFFER_SIZE * 2;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private int pendingCount;

  public StreamDecoder(boolean encoder, boolean option, int codec, AudioStreamReceiver.Stream stream) {
    this.encoder = encoder;
    this.codec = codec;
    this.stream = stream;
  }

  /** Bytes of one 640-sample block of the codec (four 20 ms frames). */
  public static int getCodecFrameSize(int codec) {
    return 4 * FRAME_BYTES[Math.max(0, Math.min(7, codec - 5))];
  }

  /** Size in bytes of the 16-bit PCM blocks handed to process. */
  public void setFrameSize(int frameSize) {
    this.frameSize = frameSize;
  }

  /** The stand-in codes whatever it is handed, so this changes nothing. */
  public void setEnabled(boolean enabled) {
  }

  /** Drops encoded output not yet sent. */
  public synchronized void release() {
    pending.reset();
    pendingCount = 0;
  }

  /** Encodes one PCM block; flush sends it. */
  public synchronized void process(short[] pcm) {
    int samples = Math.min(pcm.length, frameSize / 2);
    int size = FRAME_BYTES[codec - 5];
    for (int f = 0; f + FRAME_SAMPLES <= samples; f += FRAME_SAMPLES) {
      pending.write(((codec - 5) << 3) | 0x04);
      for (int i = 0; i < size - 1; i++) {
        pending.write(AudioUtils.linearToMulaw(pcm[f + i * FRAME_SAMPLES / (size - 1)]));
      }
    }
    pendingCount++;
  }

  /** An encoder sends what it has encoded to the transmit destination. */
  public synchronized void flush() {
    if (!encoder || pending.size() == 0) {
      return;
    }
    RiosSiteClient site = RiosSiteClient.getLogonSite();
    byte[] block = pending.toByteArray();
    pending.reset();
    pendingCount = 0;
    if (site != null) {
      site.getWriter().queueAudioBlock(site.txChannelId, RiosSiteClient.logonPort.portId, block, block.length, codec);
    }
  }

  public synchronized void reset() {
    release();
  }

  public synchronized void shutdown() {
    release();
  }

  /** The stream's decoder, or a new one that first decodes the blocks the stream buffered without one. */
  public StreamDecoder createDecoder(AudioStreamReceiver.Stream stream) {
    StreamDecoder decoder = stream.getDecoder();
    if (decoder == null) {
      decoder = new StreamDecoder(false, false, codec, stream);
      AudioFrameInfo block;
      while ((block = stream.pollGsmBlock()) != null) {
        stream.decrementCodecQueue();
        decoder.submitBlock(block);
      }
    }
    return decoder;
  }

  /** Decodes a received block into a 640-sample mu-law block queued on the stream. */
  public synchronized void submitBlock(AudioFrameInfo block) {
    int mode = Math.max(0, Math.min(7, block.sampleRate - 5));
    int size = FRAME_BYTES[mode];
    short[] pcm = new short[SoundEngine.AUDIO_BUFFER_SIZE];
    int frames = Math.min(block.payload.length / size, pcm.length / FRAME_SAMPLES);
    for (int f = 0; f < frames; f++) {
      for (int i = 0; i < FRAME_SAMPLES; i++) {
        int k = Math.min(size - 2, i * (size - 1) / FRAME_SAMPLES);
        pcm[f * FRAME_SAMPLES + i] = AudioUtils.mulawToLinear(block.payload[f * size + 1 + k]);
      }
    }
    byte[] out = new byte[pcm.length];
    for (int i = 0; i < pcm.length; i++) {
      out[i] = AudioUtils.linearToMulaw(pcm[i]);
    }
    AudioFrameInfo decoded = new AudioFrameInfo();
    decoded.flags = block.flags;
    decoded.timestamp = block.timestamp;
    decoded.codec = block.codec;
    decoded.streamId = block.streamId;
    decoded.sampleRate = 0;
    decoded.payload = out;
    if (stream != null) {
      stream.queueBlock(decoded);
    }
  }

  public synchronized int getPendingCount() {
    return pendingCount;
  }
}

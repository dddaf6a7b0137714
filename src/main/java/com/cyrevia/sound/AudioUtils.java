package com.cyrevia.sound;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Voice block codecs and the camera's colour conversions.
 * <p>
 * Codec 0 is G.711 mu-law: one byte a sample, 640 samples (80 ms at 8000 Hz) a block.
 * Codec 1 is GSM 6.10 in the Microsoft (WAV49) packing: two 160-sample frames in 65 bytes,
 * so a 640-sample block is 130 bytes.
 */
public class AudioUtils {

	public static final int BLOCK_SAMPLES = 640;

	public static final int GSM_BLOCK_SIZE = 130;

	/** Output of encodeToBuffer (codec 0); shared, the caller copies it. */
	public static final byte[] encodedBuffer = new byte[BLOCK_SAMPLES];

	/** Output of decodeToBuffer and decode. */
	public static final short[] decodedBuffer = new short[BLOCK_SAMPLES];

	static {
		Arrays.fill(encodedBuffer, (byte) 0x7F);
	}

	// ------------------------------------------------------------------ codec 0: mu-law

	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	public static byte linearToMulaw(short sample) {
		int pcm = sample;
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) pcm = -pcm;
		if (pcm > CLIP) pcm = CLIP;
		pcm += BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		int mantissa = (pcm >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	public static short mulawToLinear(byte value) {
		int u = ~value & 0xFF;
		int t = (((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4);
		return (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
	}

	public static void encodeToBuffer(short[] pcm, int count) {
		for (int i = 0; i < count; i++) {
			encodedBuffer[i] = linearToMulaw(pcm[i]);
		}
	}

	public static void decodeToBuffer(byte[] data, int count) {
		for (int i = 0; i < count; i++) {
			decodedBuffer[i] = mulawToLinear(data[i]);
		}
	}

	// ------------------------------------------------------------------ codec 1: GSM 6.10 (WAV49)

	/** Bits of the 76 parameters of one GSM frame, in bit-stream order (260 bits). */
	private static final int[] PARAM_BITS = new int[76];

	static {
		int[] lar = {6, 6, 5, 5, 4, 4, 3, 3};
		System.arraycopy(lar, 0, PARAM_BITS, 0, 8);
		int p = 8;
		for (int sub = 0; sub < 4; sub++) {
			PARAM_BITS[p++] = 7; // Nc
			PARAM_BITS[p++] = 2; // bc
			PARAM_BITS[p++] = 2; // Mc
			PARAM_BITS[p++] = 6; // xmaxc
			for (int k = 0; k < 13; k++) PARAM_BITS[p++] = 3; // xMc
		}
	}

	private static final Encoder gsmEncoder = new Encoder();
	private static final GSMDecoder gsmDecoder = new GSMDecoder();

	private static final ArrayDeque<byte[]> bufferPool = new ArrayDeque<>();

	/** A 130-byte block for codec 1; handed back through onAudioSent once it is on the wire. */
	public static byte[] createBuffer() {
		synchronized (bufferPool) {
			byte[] b = bufferPool.poll();
			return b != null ? b : new byte[GSM_BLOCK_SIZE];
		}
	}

	public static void onAudioSent(byte[] payload) {
		if (payload == null || payload.length != GSM_BLOCK_SIZE) return;
		synchronized (bufferPool) {
			if (bufferPool.size() < 16) bufferPool.add(payload);
		}
	}

	/**
	 * Encodes count samples (a multiple of 320) into output, 65 bytes for each 320 samples.
	 */
	public static void encode(short[] pcm, int count, byte[] output, String key) {
		short[] frame = new short[160];
		byte[] coded = new byte[33];
		int[] params = new int[76];
		synchronized (gsmEncoder) {
			for (int f = 0; f * 160 + 160 <= count; f++) {
				System.arraycopy(pcm, f * 160, frame, 0, 160);
				gsmEncoder.encode(frame, coded);
				readParams(coded, params);
				// frame f starts at bit 260 * f of the LSB-first stream
				writeBitsLsb(output, (f / 2) * 520 + (f % 2) * 260, params);
			}
		}
	}

	/**
	 * Decodes a codec 1 block of count bytes into output (320 samples for each 65 bytes).
	 */
	public static void decode(byte[] input, int count, short[] output, String key) {
		byte[] coded = new byte[33];
		byte[] pcm = new byte[320];
		int[] params = new int[76];
		synchronized (gsmDecoder) {
			for (int f = 0; (f / 2) * 65 + 65 <= count && f * 160 + 160 <= output.length; f++) {
				readBitsLsb(input, (f / 2) * 520 + (f % 2) * 260, params);
				writeParams(coded, params);
				try {
					gsmDecoder.decode(coded, 0, pcm, 0, false);
				} catch (InvalidGSMFrameException e) {
					Arrays.fill(pcm, (byte) 0);
				}
				for (int i = 0; i < 160; i++) {
					output[f * 160 + i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
				}
			}
		}
	}

	/** Parameters of a standard 33-byte frame: 0xD magic nibble, then MSB-first. */
	private static void readParams(byte[] frame, int[] params) {
		int bit = 4;
		for (int i = 0; i < 76; i++) {
			int v = 0;
			for (int b = 0; b < PARAM_BITS[i]; b++, bit++) {
				v = (v << 1) | ((frame[bit >> 3] >> (7 - (bit & 7))) & 1);
			}
			params[i] = v;
		}
	}

	private static void writeParams(byte[] frame, int[] params) {
		Arrays.fill(frame, (byte) 0);
		frame[0] = (byte) 0xD0;
		int bit = 4;
		for (int i = 0; i < 76; i++) {
			for (int b = PARAM_BITS[i] - 1; b >= 0; b--, bit++) {
				frame[bit >> 3] |= ((params[i] >> b) & 1) << (7 - (bit & 7));
			}
		}
	}

	private static void writeBitsLsb(byte[] out, int bit, int[] params) {
		for (int i = 0; i < 76; i++) {
			for (int b = 0; b < PARAM_BITS[i]; b++, bit++) {
				int mask = 1 << (bit & 7);
				if (((params[i] >> b) & 1) != 0) out[bit >> 3] |= mask;
				else out[bit >> 3] &= ~mask;
			}
		}
	}

	private static void readBitsLsb(byte[] in, int bit, int[] params) {
		for (int i = 0; i < 76; i++) {
			int v = 0;
			for (int b = 0; b < PARAM_BITS[i]; b++, bit++) {
				v |= ((in[bit >> 3] >> (bit & 7)) & 1) << b;
			}
			params[i] = v;
		}
	}

	// ------------------------------------------------------------------ camera frames

	/** YV12 (Y, V, U planes) to YUV420 packed semi-planar (Y, then interleaved U and V). */
	public static void YV12toYUV420PackedSemiPlanar(byte[] input, byte[] output, int width, int height) {
		int frameSize = width * height;
		int qFrameSize = frameSize / 4;
		System.arraycopy(input, 0, output, 0, frameSize);
		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + qFrameSize + i];
			output[frameSize + i * 2 + 1] = input[frameSize + i];
		}
	}

	/** NV21 (Y, interleaved V and U) to YUV420 packed semi-planar (Y, interleaved U and V). */
	public static void NV21toYUV420PackedSemiPlanar(byte[] input, byte[] output, int width, int height) {
		int frameSize = width * height;
		int qFrameSize = frameSize / 4;
		System.arraycopy(input, 0, output, 0, frameSize);
		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i * 2 + 1];
			output[frameSize + i * 2 + 1] = input[frameSize + i * 2];
		}
	}
}

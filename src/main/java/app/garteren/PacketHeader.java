/*
 * Decodes a header at a given offset into public big-endian fields, which the getters and toString
 * then report; every field stays zero until parse runs.
 */
package app.garteren;

import android.annotation.SuppressLint;

import org.apache.commons.io.EndianUtils;

public class PacketHeader {
	public int payloadType;
	public int seq;
	public long timestamp;

	public int getPayloadType() {
		return this.payloadType;
	}

	public int getSeq() {
		return this.seq;
	}

	// Reads an RTP-style header: payload type, sequence number and timestamp.
	public void parse(byte[] payload, int offset) {
		byte flags = payload[offset];
		int payloadTypeAndMFlag = payload[offset + 1];
		payloadType = payloadTypeAndMFlag & 0x7F;
		int mFlag = payload[offset + 1] & 0x80;

		// Masking each byte undoes sign extension, so bytes 0x01 and 0xFF give 256 + 255 = 511
		// instead of 256 - 1 = 255.
		seq = ((payload[offset + 2] << 8) & 0xFF00) + (payload[offset + 3] & 0xFF);
		// The long mask keeps a set top bit positive, so 0x80 in the first timestamp byte yields
		// 2147483648, not a negative value.
		timestamp = ((payload[offset + 4] << 24) & 0xFF000000L) + (payload[offset + 5] << 16 & 0x00FF0000) + ((payload[offset + 6] << 8) & 0x0000FF00)
				+ (payload[offset + 7] & 0x0000FF);

		EndianUtils.readSwappedInteger(payload, 8);

	}

	@Override
	@SuppressLint("DefaultLocale")
	public String toString() {
		return String.format("Seq:%d PayloadType:%d  TimeStamp: %d", getSeq(), getPayloadType(), timestamp);
	}
}

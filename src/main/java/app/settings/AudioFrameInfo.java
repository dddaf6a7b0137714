/*
 * Describes one audio frame and builds its 17-byte little-endian header. The header holds a length
 * that counts both header and payload, the fixed type 0x0a, a codec/rate byte, the timestamp and
 * the flags. The constructor seeds sampleRate from the app's configured audio codec, and
 * getFrameSize maps a codec number to a per-frame size.
 */
package app.settings;

import org.apache.commons.io.EndianUtils;

import com.cyrevia.sound.StreamDecoder;

public class AudioFrameInfo {

    public byte[] payload;
    public int streamId;
    public byte codec;
    public int timestamp;

    public int flags;
    public int bitrate;
    public int sampleRate = 0;

    public AudioFrameInfo() {
        sampleRate = AppSettings.getAudioCodec();
    }
    /**
     * Codec 1 gives 130, codecs 5 through 12 are answered by the stream decoder, and any other
     * value, including 0, falls back to 640.
     */
    public static int getFrameSize(int codec) {

        switch(codec) {

            case 1:
                return 130;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return StreamDecoder.getCodecFrameSize(codec);

            default:
                return 640;
        }

    }
    public byte[] toBytes() {
        byte[] bytes = new byte[17];
        // Only the 17 header bytes are returned, but the length field counts the payload too, so
        // payload must be set; a 160-byte payload gives 177.
        int length = payload.length + 17;
        int type = 0x0a;
        // Codec in the high nibble, fixed 4 in the low nibble
        byte rate = (byte)((sampleRate << 4) + 0x04);

        EndianUtils.writeSwappedInteger(bytes, 0, length);
        EndianUtils.writeSwappedInteger(bytes, 4, type);
        // With sampleRate 3 this byte is (3 << 4) + 4 = 0x34; values of 16 or more overflow the
        // nibble and are truncated by the byte cast.
        bytes[8] = rate;
        EndianUtils.writeSwappedInteger(bytes, 9, timestamp);
        EndianUtils.writeSwappedInteger(bytes, 13, flags);
        return bytes;
    }

}

package com.cyrevia.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice codecs 0 and 1. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    private static short[] tone() {
        short[] pcm = new short[640];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * i / 16));
        return pcm;
    }

    /** Codec 0: G.711 mu-law, one byte a sample; silence and full scale have their standard codes. */
    @Test
    public void muLawRoundTripKeepsSamplesWithinItsStep() {
        assertEquals((byte) 0xFF, AudioUtils.linearToMulaw((short) 0));
        assertEquals((byte) 0x80, AudioUtils.linearToMulaw((short) 32767));
        assertEquals((byte) 0x00, AudioUtils.linearToMulaw((short) -32768));
        short[] pcm = tone();
        AudioUtils.encodeToBuffer(pcm, 640);
        AudioUtils.decodeToBuffer(AudioUtils.encodedBuffer, 640);
        for (int i = 0; i < 640; i++) {
            int step = Math.max(8, Math.abs(pcm[i]) / 16);
            assertTrue(i + ": " + pcm[i] + " -> " + AudioUtils.decodedBuffer[i], Math.abs(pcm[i] - AudioUtils.decodedBuffer[i]) <= step);
        }
    }

    /** Codec 1: 640 samples become one 130-byte GSM 6.10 block that decodes back to the tone. */
    @Test
    public void gsmBlockIs130BytesAndDecodesBackToTheTone() {
        short[] pcm = tone();
        byte[] block = AudioUtils.createBuffer();
        assertEquals(130, block.length);
        short[] decoded = new short[640];
        for (int round = 0; round < 3; round++) {
            AudioUtils.encode(pcm, 640, block, "");
            AudioUtils.decode(block, block.length, decoded, "");
        }
        double signal = 0;
        for (int i = 160; i < 640; i++) {
            signal += pcm[i] * (double) pcm[i];
        }
        // the decoded tone has the same energy within 3 dB and follows the input
        double out = 0, cross = 0;
        for (int i = 160; i < 640; i++) {
            out += decoded[i] * (double) decoded[i];
            cross += decoded[i] * (double) pcm[i];
        }
        assertTrue(out / signal > 0.5 && out / signal < 2);
        assertTrue(Math.abs(cross) / Math.sqrt(out * signal) > 0.5);
    }
}

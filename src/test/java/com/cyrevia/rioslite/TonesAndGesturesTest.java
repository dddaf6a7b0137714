package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.media.AudioManager;
import android.media.SoundPool;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sounds SoundEngine loads and the gestures SiteViewActivity acts on, from the app's raw resources. */
@RunWith(RobolectricTestRunner.class)
public class TonesAndGesturesTest {

    private static final int[] TONES = { R.raw.transacktone, R.raw.transmittone1, R.raw.setkeytone, R.raw.rim_inc,
            R.raw.rim_out, R.raw.transmit_end, R.raw.dtmf911, R.raw.busysignal, R.raw.mandownalert,
            R.raw.disconnect_4, R.raw.reconnect };

    /** Each tone loads into a SoundPool as SoundEngine loads it, and is a short 8 kHz mono WAV. */
    @Test
    public void tonesLoadIntoSoundPool() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for (int tone : TONES) {
            assertTrue(pool.load(ctx, tone, 1) > 0);
            try (DataInputStream in = new DataInputStream(ctx.getResources().openRawResource(tone))) {
                byte[] head = new byte[44];
                in.readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                String name = ctx.getResources().getResourceEntryName(tone);
                assertEquals(name, "RIFF", new String(head, 0, 4, "US-ASCII"));
                assertEquals(name, "WAVE", new String(head, 8, 4, "US-ASCII"));
                assertEquals(name, 1, b.getShort(22));          // mono
                assertEquals(name, 8000, b.getInt(24));         // 8 kHz
                assertEquals(name, 16, b.getShort(34));         // 16-bit samples
                assertTrue(name, b.getInt(40) < 8000);          // under 0.5 s of data
            }
        }
        pool.release();
    }

    /** The gesture library loads, and each gesture SiteViewActivity acts on is recognised as itself above its 1.0 score. */
    @Test
    public void gestureLibraryHoldsTheGesturesTheSiteViewActsOn() {
        GestureLibrary library = GestureLibraries.fromRawResource(RuntimeEnvironment.getApplication(), R.raw.gestures);
        assertTrue(library.load());
        for (String name : new String[] { "schedtran", "map", "camera", "makegroup", "chat" }) {
            ArrayList<Gesture> stored = library.getGestures(name);
            assertEquals(name, 1, stored.size());
            // Drawn again a little larger and off the line, as a finger would.
            float[] p = stored.get(0).getStrokes().get(0).points;
            ArrayList<GesturePoint> drawn = new ArrayList<>();
            for (int i = 0; i < p.length; i += 2) {
                drawn.add(new GesturePoint(p[i] * 1.2f + 7 * (i % 3), p[i + 1] * 1.2f - 5 * (i % 4), 10L * i));
            }
            Gesture gesture = new Gesture();
            gesture.addStroke(new GestureStroke(drawn));
            Prediction best = library.recognize(gesture).get(0);
            assertEquals(name, best.name);
            assertTrue(name, best.score > 1.0);
        }
    }
}

package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.settings.Network2;

import com.cyrevia.rioslite.activities.AlertButtonActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.sound.AudioUtils;
import com.cyrevia.sound.SoundEngine;

import org.apache.commons.io.EndianUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * PTT audio, tones, buttons and alerts, with alice logged on through the app and bob on a plain socket.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends SiteSessionBase {

    /** The microphone: a 1 kHz tone at 8 kHz, delivered in real time. */
    static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        int phase;

        @Override
        public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) audio[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * (phase++ % 8) / 8));
            SystemClock.sleep(size / 8);
            return size;
        }
    };

    @Override
    protected void preferences(SharedPreferences.Editor e) {
        e.putString("mediabutton_mode", "1");
        e.putString("alert_trigger_time", "1");
        e.putBoolean("transmit_end_tone", true);
    }

    @After
    public void stopTalking() {
        SoundEngine.getInstance().setTransmit(false, 0);
        ShadowAudioRecord.clearSource();
    }

    /** The site's group "Team" selected as the PTT destination. */
    private Network2 selectTeam() {
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.getNets().size() > 0));
        Network2 team = client.getNets().get(0);
        service.switchNet(team);
        return team;
    }

    /** Audio blocks bob received so far. */
    private static int audioCount(Peer peer) {
        return peer.bodies(10).size();
    }

    private static double rms(short[] pcm) {
        double sum = 0;
        for (short s : pcm) sum += s * (double) s;
        return Math.sqrt(sum / pcm.length);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void pttSendsTheMicrophoneEncodedToTheGroupAndStopsOnRelease() {
        ShadowAudioRecord.setSource(MICROPHONE);
        Network2 team = selectTeam();
        SiteViewActivity view = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        View ptt = view.findViewById(R.id.imgPTTButton);

        touch(ptt, MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> audioCount(bob) >= 3));
        byte[] block = bob.bodies(10).get(1);
        assertEquals(team.getNetId(), EndianUtils.readSwappedInteger(block, 1));
        assertEquals(ALICE, EndianUtils.readSwappedInteger(block, 5));
        // codec 1 (the site's default): GSM 6.10 blocks of 130 bytes that decode back to the tone
        byte[] payload = Arrays.copyOfRange(block, 9, block.length);
        assertEquals(130, payload.length);
        short[] pcm = new short[640];
        AudioUtils.decode(payload, payload.length, pcm, "");
        assertTrue(rms(pcm) > 2000);

        touch(ptt, MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> !SoundEngine.getInstance().isTransmitting()));
        int sent = audioCount(bob);
        SystemClock.sleep(400);
        assertEquals(sent, audioCount(bob));
    }

    /** Bob's GSM blocks to the group reach alice's speaker decoded; the PTT line names the group. */
    @Test
    public void audioRelayedFromAnotherClientIsDecodedAndPlayed() {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DBG
        Network2 team = selectTeam();
        SiteViewActivity view = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        short[] tone = new short[640];
        MICROPHONE.readInShortArray(tone, 0, 640, true);
        byte[] gsm = AudioUtils.createBuffer();
        AudioUtils.encode(tone, 640, gsm, "");
        byte[] body = new byte[9 + gsm.length];
        body[0] = (byte) ((1 << 4) | 4);
        EndianUtils.writeSwappedInteger(body, 1, team.getNetId());
        EndianUtils.writeSwappedInteger(body, 5, BOB);
        System.arraycopy(gsm, 0, body, 9, gsm.length);
        Arrays.fill(AudioUtils.decodedBuffer, (short) 0);
        for (int i = 0; i < 15; i++) bob.send(10, body);
        TextView status = view.findViewById(R.id.site_stats_line);
        assertTrue(waitFor(() -> rms(AudioUtils.decodedBuffer) > 2000 && status.getText().toString().contains("Team")));
    }

    /** The transmit tone plays when the site acks PTT, the end tone on release (both settings on). */
    @Test
    public void transmitTonesPlay() {
        ShadowAudioRecord.setSource(MICROPHONE);
        selectTeam();
        SiteViewActivity view = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        ShadowSoundPool pool = Shadows.shadowOf((SoundPool) ReflectionHelpers.getField(SoundEngine.getInstance(), "soundPool"));
        View ptt = view.findViewById(R.id.imgPTTButton);
        touch(ptt, MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> pool.wasResourcePlayed(R.raw.transmittone1)));
        assertFalse(pool.wasResourcePlayed(R.raw.transmit_end));
        touch(ptt, MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> pool.wasResourcePlayed(R.raw.transmit_end)));
    }

    private static void mediaButton(int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** In toggle mode (1) a headset-hook click keys PTT; pressing it again mutes at once and the release unkeys. */
    @Test
    public void headsetButtonTogglesPttAndMutesOnTheSecondPress() {
        ShadowAudioRecord.setSource(MICROPHONE);
        selectTeam();
        mediaButton(KeyEvent.ACTION_DOWN);
        mediaButton(KeyEvent.ACTION_UP);
        assertTrue(waitFor(() -> audioCount(bob) >= 2));

        mediaButton(KeyEvent.ACTION_DOWN);
        assertTrue(SoundEngine.getInstance().isMuted());
        SystemClock.sleep(200);
        int sent = audioCount(bob);
        SystemClock.sleep(400);
        assertEquals(sent, audioCount(bob));
        mediaButton(KeyEvent.ACTION_UP);
        assertTrue(waitFor(() -> !SoundEngine.getInstance().isTransmitting()));
    }

    /** The SOS key held past the trigger time sends alice's emergency; bob's emergency opens the alert screen. */
    @Test
    public void emergencyAlertIsSentAndAnIncomingOneOpensTheAlertScreen() {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DBG
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.sonim.intent.action.SOS_KEY_DOWN"));
        ShadowLooper.idleMainLooper();
        SystemClock.sleep(1100);
        app.sendBroadcast(new Intent("com.sonim.intent.action.SOS_KEY_UP"));
        assertTrue(waitFor(() -> alertFrom(bob, ALICE)));

        byte[] frame = new byte[18];
        EndianUtils.writeSwappedInteger(frame, 0, BOB);
        EndianUtils.writeSwappedInteger(frame, 4, 10);
        EndianUtils.writeSwappedInteger(frame, 8, 131077);
        EndianUtils.writeSwappedInteger(frame, 14, 1);
        bob.send(5, frame);
        assertTrue(waitFor(() -> alertScreenFor(BOB)));
    }

    /** Whether the peer got the emergency frame (131077, value 1) of an asset. */
    private static boolean alertFrom(Peer peer, int asset) {
        for (byte[] b : peer.bodies(5)) {
            if (EndianUtils.readSwappedInteger(b, 0) == asset && EndianUtils.readSwappedInteger(b, 8) == 131077
                    && EndianUtils.readSwappedInteger(b, 14) == 1) return true;
        }
        return false;
    }

    private static boolean alertScreenFor(int asset) {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(AlertButtonActivity.class.getName())
                    && next.getIntExtra("AlertAssetId", 0) == asset) return true;
        }
        return false;
    }
}

package com.cyrevia.rioslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.Network2;

import com.cyrevia.rioslite.activities.AlertButtonActivity;
import com.cyrevia.rioslite.activities.ChooseAssetsActivity;
import com.cyrevia.rioslite.activities.InstantRecallActivity;
import com.cyrevia.rioslite.activities.SnapshotViewerActivity;
import com.cyrevia.rioslite.activities.VideoViewerActivity;
import com.cyrevia.rioslite.frags.PTTButtonFragment;
import com.cyrevia.rioslite.ports.VideoFeedAdapter;
import com.cyrevia.rioslite.activities.RIOSCameraActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.sound.AudioUtils;
import com.cyrevia.sound.RoutedAudioSound;
import com.cyrevia.sound.SoundEngine;

import org.apache.commons.io.EndianUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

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
            sleep(size / 8);
            return size;
        }
    };

    @Rule
    public final TestName test = new TestName();

    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** A bonded Bluetooth PTT microphone with the headset profile connected. */
    private static void pairPttMicrophone() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        BluetoothDevice mic = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(mic).setName("AINA PTT Mic");
        Shadows.shadowOf(mic).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)));
        Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(mic));
    }

    @Override
    protected void preferences(SharedPreferences.Editor e) {
        // the sessions list and the sound engine are static: the service made for this test makes its own
        ConnectionController.getSessions().clear();
        SoundEngine.setInstance(null);
        e.putString("mediabutton_mode", "1");
        e.putString("alert_trigger_time", "1");
        e.putBoolean("transmit_end_tone", true);
        if (test.getMethodName().startsWith("bluetooth")) {
            e.putString("mediabutton_mode", "10");
            pairPttMicrophone();
        }
        if (test.getMethodName().startsWith("voip")) e.putString("audio_codec", "5");
    }

    @After
    public void stopTalking() {
        SoundEngine.getInstance().setTransmit(false, 0);
        ShadowAudioRecord.clearSource();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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
        sleep(300);
        int sent = audioCount(bob);
        sleep(400);
        assertEquals(sent, audioCount(bob));
    }

    /** Bob's GSM blocks to the group reach alice's speaker decoded; the PTT line names the group. */
    @Test
    public void audioRelayedFromAnotherClientIsDecodedAndPlayed() {
        Network2 team = selectTeam();
        byte[] body = gsmBlockFrom(BOB, team.getNetId());
        Arrays.fill(AudioUtils.decodedBuffer, (short) 0);
        for (int i = 0; i < 15; i++) bob.send(10, body);
        assertTrue(waitFor(() -> rms(AudioUtils.decodedBuffer) > 2000));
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

    /** A PTT start message with no group selected (a port PTT, VoIP off) keys the button red. */
    @Test
    public void pttStartMessageWithNoGroupSelectedShowsTheButtonKeyed() {
        SiteViewActivity view = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        assertNull(RiosSiteClient.getCurrent().getActiveGroup());
        PTTButtonFragment ptt = (PTTButtonFragment) view.getSupportFragmentManager().findFragmentById(R.id.ptt_button_frag);
        ptt.handleMessage(Message.obtain(null, 60, Boolean.TRUE));
        assertEquals(Color.RED, ((ColorDrawable) view.findViewById(R.id.imgPTTButton).getBackground()).getColor());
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
        sleep(200);
        int sent = audioCount(bob);
        sleep(400);
        assertEquals(sent, audioCount(bob));
        mediaButton(KeyEvent.ACTION_UP);
        assertTrue(waitFor(() -> !SoundEngine.getInstance().isTransmitting()));
    }

    /** The SOS key held past the trigger time sends alice's emergency; bob's emergency opens the alert screen. */
    @Test
    public void emergencyAlertIsSentAndAnIncomingOneOpensTheAlertScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.sonim.intent.action.SOS_KEY_DOWN"));
        ShadowLooper.idleMainLooper();
        sleep(1100);
        app.sendBroadcast(new Intent("com.sonim.intent.action.SOS_KEY_UP"));
        assertTrue(waitFor(() -> alertFrom(bob, ALICE)));

        bob.send(5, portFrame(BOB, 131077, 1));
        assertTrue(waitFor(() -> alertScreenFor(BOB)));
    }

    /** A port frame (type 5 body) with an int value, as a client sends its own port state. */
    private static byte[] portFrame(int asset, int frameId, int value) {
        byte[] frame = new byte[18];
        EndianUtils.writeSwappedInteger(frame, 0, asset);
        EndianUtils.writeSwappedInteger(frame, 4, 10);
        EndianUtils.writeSwappedInteger(frame, 8, frameId);
        EndianUtils.writeSwappedInteger(frame, 14, value);
        return frame;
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

    /** Screens bound to the running service, as the system binds them. */
    private void bindScreensToService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RIOSLiteService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RIOSLiteService.class), service.onBind(intent));
    }

    /** The media messages (type 49) bob received with a subtype, payload after the 24-byte header. */
    private static List<byte[]> media(Peer peer, int subType) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] b : peer.bodies(49)) {
            if (b[13] == subType) list.add(Arrays.copyOfRange(b, 16, b.length));
        }
        return list;
    }

    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1E, (byte) 0x95};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    /** The device's AVC encoder: the parameter sets first, then one IDR unit a frame. */
    static final ShadowMediaCodec.CodecConfig.Codec AVC = new ShadowMediaCodec.CodecConfig.Codec() {
        boolean configSent;

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!configSent) {
                out.put(SPS).put(PPS);
                configSent = true;
            } else {
                out.put(new byte[] {0, 0, 0, 1, 0x65, (byte) in.remaining(), 1, 2, 3});
            }
            in.position(in.limit());
        }
    };

    /** Send on: preview frames are encoded with the device's AVC codec and sent after their SDP. */
    @Test
    public void cameraVideoIsEncodedAndSentWithItsSdp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480)).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline)})
                        .build()).build());
        ShadowMediaCodec.addEncoder("c2.device.avc.encoder", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 1024, AVC));
        bindScreensToService();
        RIOSCameraActivity camera = start(RIOSCameraActivity.class, new Intent().putExtra("siteId", 1));
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camLinearContainer)).getChildAt(0);
        for (SurfaceHolder.Callback cb : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
            cb.surfaceChanged(preview.getHolder(), ImageFormat.NV21, 640, 480);
        }
        ((ToggleButton) camera.findViewById(R.id.camera_toggle_send)).performClick();

        ShadowCamera device = Shadows.shadowOf(((com.cyrevia.rioslite.CameraPreview) preview).camera);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        assertTrue(waitFor(() -> {
            device.invokePreviewCallback(frame.clone());
            sleep(50);
            return media(bob, 4).size() >= 2;
        }));
        String sdp = new String(media(bob, 3).get(0));
        assertTrue(sdp, sdp.contains("sprop-parameter-sets=" + Base64.encodeToString(Arrays.copyOfRange(SPS, 4, SPS.length), Base64.NO_WRAP)));
        String videoControl = sdp.replaceFirst("(?s).*m=video.*?a=control:(\\S+).*", "$1");
        String audioControl = sdp.replaceFirst("(?s).*m=audio.*?a=control:(\\S+).*", "$1");
        assertFalse(sdp, videoControl.equals(audioControl));  // each track is set up by its own control id
        byte[] video = media(bob, 4).get(1);
        assertEquals(0x65, video[4]);
    }

    private static MediaCodecInfo.CodecProfileLevel level(int profile) {
        MediaCodecInfo.CodecProfileLevel l = new MediaCodecInfo.CodecProfileLevel();
        l.profile = profile;
        l.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        return l;
    }

    /** A media message as a client sends it: group, port, status, type 131 and the subtype, then the payload. */
    private static byte[] mediaBody(int port, int subType, int status, byte[] payload) {
        byte[] b = new byte[16 + payload.length];
        EndianUtils.writeSwappedInteger(b, 4, port);
        EndianUtils.writeSwappedInteger(b, 8, status);
        b[12] = (byte) 131;
        b[13] = (byte) subType;
        System.arraycopy(payload, 0, b, 16, payload.length);
        return b;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** Bob's camera images make a feed; its row opens the viewer, which shows the still and the frames that follow. */
    @Test
    public void videoFeedFromAnotherClientOpensInTheViewer() {
        bindScreensToService();
        SiteViewActivity view = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        // bob's port is a video source (priority 1), then his camera sends an image
        bob.send(5, portFrame(BOB, 131595, 1));
        bob.send(49, mediaBody(BOB, 2, 1, jpeg()));
        assertTrue(waitFor(() -> TalkGroupRegistry.findFeed(BOB) != null));
        VideoFeedAdapter feeds = new VideoFeedAdapter(view, RiosSiteClient.getCurrent());
        feeds.getView(0, null, new FrameLayout(view)).findViewById(R.id.row_connectBtn).performClick();
        VideoViewerActivity viewer = start(VideoViewerActivity.class, nextStarted(VideoViewerActivity.class));
        assertNotNull(((ImageView) viewer.findViewById(R.id.videoviewer_image)).getDrawable());

        bob.send(49, mediaBody(BOB, 2, 7, jpeg()));
        TextView info = viewer.findViewById(R.id.videoviewer_info);
        assertTrue(waitFor(() -> info.getText().toString().equals("Frame# 7")));
    }

    /** The destinations chosen in the asset picker get the next camera frame as a snapshot; a received picture opens in the viewer. */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    /** The device's JPEG encoder for camera frames. */
    @Implements(YuvImage.class)
    public static class DeviceJpegEncoder {
        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
            stream.write(JPEG);
            return true;
        }
    }

    @Test
    @Config(shadows = DeviceJpegEncoder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotIsSentToTheChosenAssetsAndAReceivedOneIsShown() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        bindScreensToService();
        RIOSCameraActivity camera = start(RIOSCameraActivity.class, new Intent().putExtra("siteId", 1));
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camLinearContainer)).getChildAt(0);
        for (SurfaceHolder.Callback cb : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
            cb.surfaceChanged(preview.getHolder(), ImageFormat.NV21, 640, 480);
        }
        Shadows.shadowOf(camera).clickMenuItem(R.id.mnui_snapshot_dest);
        Intent pick = nextStarted(ChooseAssetsActivity.class);
        Shadows.shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("assets", new int[] {BOB}));
        camera.findViewById(R.id.btn_camera_snapshot).performClick();
        ShadowCamera device = Shadows.shadowOf(((com.cyrevia.rioslite.CameraPreview) preview).camera);
        device.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        assertTrue(waitFor(() -> bob.bodies(61).size() == 1));
        byte[] snapshot = bob.bodies(61).get(0);
        assertEquals(ALICE, EndianUtils.readSwappedInteger(snapshot, 0));
        assertEquals(1, EndianUtils.readSwappedShort(snapshot, 4));
        assertEquals(BOB, EndianUtils.readSwappedInteger(snapshot, 12));
        assertArrayEquals(JPEG, Arrays.copyOfRange(snapshot, 16, snapshot.length));

        File received = File.createTempFile("received", ".jpg");
        Files.write(received.toPath(), jpeg());
        SnapshotViewerActivity viewer = start(SnapshotViewerActivity.class, new Intent().putExtra("img_path", received.getPath()));
        assertNotNull(((ImageView) viewer.findViewById(R.id.videoviewer_image)).getDrawable());
    }

    /** After a transmission has played, instant recall lists it and plays it again. */
    @Test
    public void instantRecallListsAReceivedTransmissionAndReplaysIt() {
        Network2 team = selectTeam();
        SiteViewActivity view = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        byte[] body = gsmBlockFrom(BOB, team.getNetId());
        for (int i = 0; i < 12; i++) bob.send(10, body);
        assertTrue(waitFor(() -> rms(AudioUtils.decodedBuffer) > 2000));
        assertTrue(waitFor(() -> !isPlaying()));
        Arrays.fill(AudioUtils.decodedBuffer, (short) 0);

        view.openInstantRecall();
        InstantRecallActivity recall = start(InstantRecallActivity.class, nextStarted(InstantRecallActivity.class));
        ListView rows = (ListView) ((ViewGroup) recall.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, rows.getCount());
        assertTrue(rows.getItemAtPosition(0).toString(), rows.getItemAtPosition(0).toString().contains("RX: [Team]"));
        rows.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> rms(AudioUtils.decodedBuffer) > 2000));
    }

    private static boolean isPlaying() {
        return com.cyrevia.sound.AudioStreamReceiver.getInstance().isPlaying();
    }

    /** One codec 1 block of the test tone, as a client sends it from an asset to a group. */
    private static byte[] gsmBlockFrom(int asset, int netId) {
        short[] tone = new short[640];
        MICROPHONE.readInShortArray(tone, 0, 640, true);
        byte[] gsm = AudioUtils.createBuffer();
        AudioUtils.encode(tone, 640, gsm, "");
        byte[] body = new byte[9 + gsm.length];
        body[0] = (byte) ((1 << 4) | 4);
        EndianUtils.writeSwappedInteger(body, 1, netId);
        EndianUtils.writeSwappedInteger(body, 5, asset);
        System.arraycopy(gsm, 0, body, 9, gsm.length);
        return body;
    }

    /** Without a wired headset, PTT audio is played to the built-in speaker. */
    @Test
    public void pttAudioIsRoutedToTheBuiltInSpeaker() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        Shadows.shadowOf(audio).setOutputDevices(Collections.singletonList(speaker));
        ShadowAudioRecord.setSource(MICROPHONE);
        selectTeam();
        assertTrue(RiosSiteClient.getCurrent().transmitPtt(true, 0));
        RoutedAudioSound routing = (RoutedAudioSound) SoundEngine.getInstance().getFocusController();
        assertEquals(speaker, routing.getPreferredOutputDevice());
    }

    /** In Bluetooth mode (10) the app connects to the bonded PTT microphone; its "+PTT" lines key and release PTT. */
    @Test
    public void bluetoothMicrophonePttLinesKeyPtt() throws Exception {
        ShadowAudioRecord.setSource(MICROPHONE);
        selectTeam();
        BluetoothDevice mic = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        OutputStream lines = Shadows.shadowOf(mic.createRfcommSocketToServiceRecord(SPP)).getInputStreamFeeder();
        lines.write("+PTT=P".getBytes());
        assertTrue(waitFor(() -> audioCount(bob) >= 2));
        lines.write("+PTT=R".getBytes());
        assertTrue(waitFor(() -> !SoundEngine.getInstance().isTransmitting()));
    }
}

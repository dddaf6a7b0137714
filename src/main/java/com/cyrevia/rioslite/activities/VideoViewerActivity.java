/*
 * Plays one live camera feed, either as decoded still images or as an H.264 stream rebuilt from
 * RTP packets. initRiosActivity looks up the feed for the intent's port and picks the display path
 * from the feed's naluLengthSize. dispatchMessage routes type-28 camera packets: subtypes 2 and 7
 * are stills, and subtype 4 is RTP, which handleRtpPacket splits into audio and video. depacketize
 * joins FU-A fragments in nalBuffer, and sendToDecoder feeds whole NAL units to the decoder that
 * onSurfaceReady creates. onResume and onPause start and stop the feed request and the indicator
 * timer, and the stopped flag makes sendToDecoder drop data while paused.
 */
package com.cyrevia.rioslite.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.garteren.PacketHeader;
import app.garteren.RemoteSocket;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.AudioFrameInfo;
import app.settings.CameraPacket;
import app.settings.VideoTrack;
import app.video.codec.PreviewView;
import app.video.codec.VideoEncoder;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.VideoRenderer;
import com.cyrevia.sound.AudioStreamReceiver;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewerActivity extends SiteViewBaseActivity {

	TextView titleView = null;
	TextView infoView = null;
	ImageView imageView = null;
    ImageView recvIndicator = null;
	Button muteButton = null;
	/**
	 * Audio starts muted, so RTP audio packets are dropped until the mute button is pressed.
	 */
	boolean muted = true;

	VideoTrack  session;
	int netId, portId;
	PreviewView glView;

	private Timer sendTimer;
	private TimerTask sendTask;
	

	final String TAG = "VideoViewer";
	
	/**
	 * Null until onSurfaceReady creates it, and sendToDecoder skips enqueuing while it is null.
	 */
	VideoEncoder decoder = null;
	boolean stopped = false;
	/**
	 * Reused for every RTP packet, and sendToDecoder takes its presentation timestamp from the
	 * most recently parsed header.
	 */
	PacketHeader parser = new PacketHeader();


	boolean debugLog = false;

	/**
	 * Recording writes happen only when recordStream was opened (which needs recordEnabled) and
	 * recording is true.
	 */
	boolean recordEnabled = false;
	FileOutputStream recordStream = null;
	boolean recording = false;
	boolean recordRequested = false;

    /**
     * Turns the indicator red when no frame has ever arrived or the last one is over 10 seconds
     * old. For example, a last frame at 12,000 ms checked at 23,000 ms gives 11,000 > 10,000, so
     * the indicator goes red. showFrame and RTP packets turn it green again.
     */
    private void updateIndicator() {
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - this.lastFrameTime > 10000 || lastFrameTime == 0) {
            recvIndicator.setBackgroundResource(R.drawable.red_circle);
        }
    }

    private void handleRtpPacket(CameraPacket packet) {
        // packet.length includes the camera packet header, so payloadLen is the number of RTP
        // bytes held in payload.
        int payloadLen = packet.length - CameraPacket.HEADER_SIZE;

        if (payloadLen > 8 && packet.payload != null && payloadLen <= packet.payload.length) {

            parser.parse(packet.payload, 1);
            // media data follows a 13-byte header
            int dataLen = payloadLen - 13;
            // A payloadLen of 9 to 12 would make dataLen negative, so those packets are dropped
            // here.
            if (dataLen < 0)
                return;

            switch (parser.payloadType) {
                // RTP payload type 0 is handled as audio and dynamic type 96 as H.264 video; any
                // other type is ignored.
                case 0:
                    if (this.muted)
                        break;
                    AudioFrameInfo audio = new AudioFrameInfo();
                    audio.sampleRate = 0;
                    audio.timestamp = packet.count;
                    audio.flags = packet.offset;
                    audio.codec = 55;
                    // As a result, streamId is dataLen + 17: a 113-byte payload gives dataLen 100
                    // and streamId 117.
                    payloadLen += 17;
                    audio.streamId = payloadLen - 13;

                    audio.payload = new byte[dataLen];
                    // Copies only the media bytes after the 13-byte header into a fresh array, so
                    // the receiver does not hold the packet's buffer.
                    System.arraycopy(packet.payload, 13, audio.payload, 0, dataLen);

                    AudioStreamReceiver.getInstance().onBlockReceived(audio);
                    break;
                case 96:
                    depacketize(packet.payload, 13, dataLen);
                    break;
            }
        }
    }

	
	/**
	 * Checks the indicator 2 seconds after resume and then every 10 seconds. The check is posted
	 * to the UI thread because views can't be touched from the Timer's thread.
	 */
	private void  startSendTimer() {

		sendTask = new TimerTask() {

		    public void run() {

		    	runOnUiThread(new Runnable() {
                    public void run()
                    {
                        updateIndicator();
                    }
                });
            }
        };

		sendTimer = new java.util.Timer();
		sendTimer.schedule(sendTask, 2000, 10000);

	}

	/**
	 * Each cancel is guarded separately, so if one of them throws (for example on null), the
	 * exception is logged and the other is still cancelled.
	 */
	private void  stopSendTimer() {
		try
		{
			AppLog.debug(TAG, "calling sendTimer.cancel()");
			sendTimer.cancel();
		}
		catch (Exception e)
		{
			AppLog.debug(TAG, e.toString());
		}

		try
		{
			AppLog.debug(TAG, "calling sendTask.cancel()");
			sendTask.cancel();
		}
		catch (Exception e)
		{
			AppLog.debug(TAG, e.toString());
		}

	}

	/**
	 * On the GL path imageView is null, so the frame becomes the GL view's background instead. In
	 * every case, even for a null block, the indicator turns green and lastFrameTime is updated.
	 */
	private void showFrame(byte[] mediaBlock) {

		if (mediaBlock != null) {

			if (imageView != null)
			{
				Bitmap img = BitmapFactory.decodeByteArray(mediaBlock, 0, mediaBlock.length);
	            imageView.setImageBitmap(img);

				if (debugLog)
		            AppLog.debug("VIDEO", String.format("viewer updating image with feed: %d mediablock=%d", Arrays.hashCode(mediaBlock), Arrays.hashCode(mediaBlock) ) );
			}
			else if (glView != null)
			{
                Bitmap img = BitmapFactory.decodeByteArray(mediaBlock, 0, mediaBlock.length);

                BitmapDrawable drawable = new BitmapDrawable(img);
                glView.setBackgroundDrawable(drawable);
			}

		}

        recvIndicator.setBackgroundResource(R.drawable.green_circle);
		session.frameIndex = 0;
		lastFrameTime = Calendar.getInstance().getTimeInMillis();


	}

	public void MutebuttonClicked(View v) {
		muted = !muted;
		updateMuteButton();

	}
	
	/**
	 * Zero means no frame has arrived yet, which updateIndicator treats as stale.
	 */
	long lastFrameTime = 0;
	/**
	 * Mirrors nalBuffer's length so appendNal knows when it must grow.
	 */
	int bufferCap = 50000;
	byte[] nalBuffer = new byte[50000];
	int nalLength = 0;

	/**
	 * Grows the buffer to exactly the size needed, copying the bytes collected so far. For
	 * example, 49,000 bytes held plus a 2,000-byte fragment grows it from 50,000 to 51,000. The
	 * buffer is never shrunk.
	 */
	protected void appendNal(byte [] data, int offset, int length) {
		int newLength = nalLength + length;
		if (newLength > bufferCap) {
			bufferCap = newLength;
			byte [] expand = new byte[bufferCap];
			System.arraycopy(nalBuffer, 0, expand, 0, nalLength);
			nalBuffer = expand;
		}
		System.arraycopy(data,  offset, nalBuffer, nalLength, length);
		nalLength = newLength;
	}

	/**
	 * Replaces every child of the camera container with a full-size GL preview and its renderer.
	 * The record file is opened only when recordEnabled is set, and a failed open leaves
	 * recordStream null, which turns off all recording writes.
	 */
	protected void setupGlView() {

        glView = new PreviewView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(params);
        final LinearLayout cl = findViewById(R.id.ll_cam_container);
        cl.removeAllViews();
        cl.addView(glView);
        cl.bringChildToFront(glView);

        glView.setRenderer(new VideoRenderer());

        if (recordEnabled) {
        	try {
				String root = Environment.getExternalStorageDirectory().getPath();
				recordStream = new FileOutputStream(String.format(Locale.US, "%s/RIOSLite/rios264.bin", root) );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				recordStream = null;
			}

        }

	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void dispatchMessage(Message msg) {
		CameraPacket frame; 
		
		switch (msg.what) {

		case 8:
			RiosSiteClient site = (RiosSiteClient) msg.obj;
			// When a local site reports it is connected, the video request is queued again so the
			// feed restarts after a reconnect.
			if (site.isLocalSite() && site.getConnectionStatus() == RemoteSocket.ConnectionState.CONNECTED)
				this.getCurrentSite().getWriter().queueVideoRequest(this.netId, this.portId);
			super.dispatchMessage(msg);
			break;

		// Type 10 is swallowed here instead of being passed to the base class.
		case 10:
			break;
			
		case 28:
			frame = (CameraPacket) msg.obj;
			// status serves as the frame number shown in the info line.
			infoView.setText(String.format("Frame# %d",frame.status));

			switch (frame.getSubType())
			{
                case 2:
                    // Stills are shown only on the still-image path (naluLengthSize 2) and only
                    // for this activity's port.
                    if (frame.offset == this.portId && session.naluLengthSize == 2) {
                        showFrame(frame.payload);
                    }
                    break;

                case 7:
                	if (frame.offset == this.portId && session.naluLengthSize == 2) {
                		showFrame(frame.payload);
                	}
					break;

				case 4:
					AppLog.info("VIDEO_RTP", String.format("MBT_RTP_PACKET Packet: %d", frame.status));
					handleRtpPacket(frame);
					// The indicator turns green for every RTP packet received, even one that
					// handleRtpPacket drops.
					this.recvIndicator.setBackgroundResource(R.drawable.green_circle);
					break;
			}

			break;

			default:
				super.dispatchMessage(msg);
		}
	}

	protected void updateMuteButton() {
		
		if (muted) {
			muteButton.setText("Un-Mute");
		} else {
			muteButton.setText("Mute");
		}
	}

	/**
	 * Starts the decoder on the surface and, once it has started, feeds the feed's SPS and then
	 * PPS as codec config so that later frames can be decoded. Any exception skips the video
	 * request.
	 */
	@SuppressLint("InlinedApi")
	public void onSurfaceReady(Surface surface) {
		
		try {

			decoder = new VideoEncoder(surface);
			decoder.startDecoder();

			if (decoder.isStarted())
			{
	            byte [] pps = session.getPps();
	            byte [] sps = session.getSps();
	            
	            if (sps != null )
	            	decoder.enqueueFrame(sps, 0, sps.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
	            
	            if (pps != null )
	            	decoder.enqueueFrame(pps, 0, pps.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
	
				// Each parameter set is written after a 00 00 01 start code.
				if (recordStream != null && recording)
				{
					try {
						recordStream.write(0);
						recordStream.write(0);
						recordStream.write(1);
						recordStream.write(sps, 0, sps.length);
	
						recordStream.write(0);
						recordStream.write(0);
						recordStream.write(1);
						recordStream.write(pps, 0, pps.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Queued even if the decoder did not start, as long as nothing threw.
			this.getCurrentSite().getWriter().queueVideoRequest(this.netId, this.portId);
			
		} catch (Exception e) {
			AppLog.error("VIDEO_RTP", " Error initializing OmxHelper in VideoViewer.onSurfaceReady");
			e.printStackTrace();
		}
		
	}
	
	
	/*
	 * RTP Depacketizer is taking RTP payload to create RAW frame block. 
	 * Can receive multiple RTP packets-types and form complete frame.
	 * Caller enqueue to decoder as soon as bitstream buffer is ready.
	 */
	protected void depacketize(final byte [] data, int offset, int length) {
		// Rejects a null array, a negative offset, fewer than 2 bytes, or a range running past the
		// end of the array.
		if (data == null || offset < 0 || length < 2 || length > data.length - offset)
			return;
		byte val = data[offset];
		byte next = data[offset + 1];
		
		// The low 5 bits of the first byte give the packet's NAL type. For FU-A, the second byte
		// is the FU header: its low 5 bits hold the real H.264 type, and its top two bits mark the
		// start and end fragments.
		int nalType = val & 0x1F;						// 00011111 = 0x1F
		int nalH264Type = next & 0x1F;				
		boolean fuS = (next & 0x80) != 0;
		boolean fuE = (next & 0x40) != 0;
		
		switch (nalType) {
		case 28:	// FU-A Fragmentation Unit
			if (fuS && fuE) {	// Start and End
			
				// Rebuilds a NAL header in the FU header's position, writing into the caller's
				// array. The F and NRI bits come from the indicator and the type from the FU
				// header, so the NAL starts at offset+1. For example, indicator 0x7C and FU header
				// 0x85 give 0x60|0x05 = 0x65, an IDR slice.
				data[offset + 1] = (byte) ((val & 0xE0) | nalH264Type);
				sendToDecoder(data, offset + 1, length - 1, nalH264Type);
				
			} else if (fuS && !fuE) {	// Start and no End
				
				// Any pending partial NAL is passed to the decoder as it stands before the new one
				// begins.
				if (nalLength > 0) {
					if (debugLog)
						AppLog.error("VIDEO_RTP", "Got start of new packet before completing previous one, discarding old.");
					sendToDecoder(nalBuffer, 0, nalLength, nalBuffer[0] & 0x1F);
					nalLength = 0;
				}
				data[offset + 1] = (byte) ((val & 0xE0) | nalH264Type);
				appendNal(data, offset + 1, length - 1);
				
			} else if (!fuS && !fuE && nalLength > 0) {	// Continuation/Middle BYTE
				
				appendNal(data, offset + 2, length - 2);
				
			} else if (!fuS && fuE && nalLength > 0) {	// End of Packet

				appendNal(data, offset + 2, length - 2);
				sendToDecoder(nalBuffer, 0, nalLength, nalBuffer[0] & 0x1F);
				// Reset so the next start fragment begins a fresh NAL.
				nalLength = 0;
				
			}
		break;


		// Single NAL unit packets
		case 1: case 2: case 3: case 4: case 5: case 6:
		case 7: case 8: case 9: case 10: case 11: case 12:
		case 13: case 14: case 15: case 16: case 17: case 18:
		case 19: case 20: case 21: case 22: case 23:
			if (debugLog)
				AppLog.warn("VIDEO_RTP", String.format("Single NAL Unit Type: %d [ %02X %02X %02X %02X ]",
						nalType, data[offset], data[offset + 1], data[offset + 2], data[offset + 3]));

			sendToDecoder(data, offset, length, nalType);
			break;
			
		default:
			if (debugLog)
				AppLog.warn("VIDEO_RTP", String.format("NAL Type not handled: %d H264Type: %d ", nalType, nalH264Type));
		}
	}
	
	@SuppressLint("InlinedApi")
	protected void sendToDecoder(byte [] data, int offset, int length, int nalType) {
		// Drops all data while the activity is paused.
		if (stopped)
			return;
		
		try {
			
			int codecFlag = 0;
			// Key frames (type 5) and SPS/PPS (types 7 and 8) get the matching MediaCodec flag,
			// and other types are enqueued with no flag.
			if (nalType == 5)
				codecFlag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
			else if (nalType == 7 || nalType == 8)
				codecFlag = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
			
			if (recordStream != null && this.recording) {
				try {
					// Each recorded NAL is preceded by four fixed bytes and a 00 00 01 start code.
					recordStream.write(0x0A);
					recordStream.write(0x55);
					recordStream.write(0x40);
					recordStream.write(0x1E);
					recordStream.write(0);
					recordStream.write(0);
					recordStream.write(1);
					recordStream.write(data, offset, length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (decoder != null)
			{
	            decoder.enqueueFrame(data, offset, length, parser.timestamp, codecFlag);
	            // One dequeue follows each enqueue, so output is drained as input arrives.
	            decoder.dequeueFrame();
			}

		} catch(Exception e) {
			AppLog.error("VIDEO_RTP", "Exception in sendToDecode()");
			e.printStackTrace();
		}
	}

	@Override
	protected void initRiosActivity() {
		super.initRiosActivity();

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		this.netId = extras.getInt("sourceNetId");
 		this.portId = extras.getInt("sourcePortId");
 		// Ends the activity when no feed is registered for this port, leaving session null.
 		session = TalkGroupRegistry.findFeed(this.portId);
 		if (session == null) {
 			this.finish();
 			return;
 		}

 		titleView.setText(session.getDisplayName());
        // A value of 4 selects the GL decoder path, and nulling imageView routes showFrame to the
        // GL view. A value of 2 shows the feed's last image as the first still. Any other value
        // sets up neither.
        switch (session.naluLengthSize) {

            case 4:
                imageView = null;
                setupGlView();
                break;

            case 2:
                showFrame(session.config.payload);
                break;
        }
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_viewer_layout);
		titleView = findViewById(R.id.videoviewer_title);
		infoView = findViewById(R.id.videoviewer_info);
		
		titleView.setText("Loading ...");

		recvIndicator = findViewById(R.id.video_recv_indicator);

		imageView = findViewById(R.id.videoviewer_image);
		muteButton = (Button) findViewById(R.id.ibtn_mute_audio);
		
		// The layout might not contain the mute button, so it is shown and labelled only when
		// found.
		if (muteButton != null)
		{
			muteButton.setVisibility(View.VISIBLE);
			updateMuteButton();
		}
		
		recordEnabled = recordRequested || recording; 
		initSiteView();
	}

	
	@Override
	protected void onPause() {
		super.onPause();

		if (glView != null)
		{
			try
			{
				glView.onPause();
			}
			catch (Exception e)
			{
				AppLog.error("GLSurface.onPause", e.toString());
				e.printStackTrace();
			}			
		}
		
		// Set before the codec is stopped, so data still reaching sendToDecoder is dropped rather
		// than queued into a stopped decoder.
		this.stopped = true;
		
		if (this.getCurrentSite() != null)
			this.getCurrentSite().getWriter().queueVideoStop(this.netId, this.portId);
		stopSendTimer();
		
		if (decoder != null)
			decoder.stopCodec();

		// The recording file is flushed and closed on every pause.
		if (recordStream != null) {

			try {
				recordStream.flush();
				recordStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (glView != null)
		{
			try
			{
				glView.onResume();
			}
			catch (Exception e)
			{
				AppLog.error("GLSurface.onResume", e.toString());
				e.printStackTrace();
			}
		}

		// Clears stopped and restarts the indicator timer and the feed request, or only shows a
		// message when there is no logon site. The decoder is not recreated here; only
		// onSurfaceReady creates it.
		this.stopped = false;
		startSendTimer();

		if (this.getCurrentSite() != null)
			this.getCurrentSite().getWriter().queueVideoRequest(this.netId, this.portId);
		else
			showMessage("Logon-Site Not Initialized");
	}


}

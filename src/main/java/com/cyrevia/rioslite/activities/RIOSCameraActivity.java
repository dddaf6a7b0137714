/*
 * Shows the device camera preview and sends its frames to the logged-on site in one of three send
 * modes: 0 sends raw preview frames on a fixed-rate timer, 1 (auto) sends each frame as soon as
 * the keep-alive lag allows, and 2 feeds frames through an H.264 encoder on a timer. Camera frames
 * arrive in decodeFrame, which either queues them at once or parks the newest one in pendingFrame
 * under frameLock. A java.util.Timer then calls onTimerTick, which drains pendingFrame. Snapshots
 * are taken from the next streamed frame, or from a one-shot preview callback when not streaming,
 * copied into snapshotHolder and queued to the chosen destinations. The shared streamState is used
 * as follows: isKeyFrame is the stream-on flag, sliceCount and lastIndex hold width and height,
 * offset holds the camera facing, and mtu holds the send mode. Resolution, destination and encoder
 * choices are kept in SharedPreferences.
 */
package com.cyrevia.rioslite.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.CameraPacket;
import app.settings.Port;
import app.settings.Utils;
import app.video.codec.FrameState;
import app.video.codec.SdpListener;
import app.video.codec.VideoEncoder;
import app.video.codec.VideoEncoder.VideoPreset;

import com.cyrevia.rioslite.CameraPreview;
import com.cyrevia.rioslite.FrameListener;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.VideoDecoder;
import com.cyrevia.sound.AudioUtils;
import com.cyrevia.sound.SoundEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RIOSCameraActivity extends SiteViewBaseActivity implements VideoDecoder, FrameListener, SdpListener
{

	/**
	 * Static, so it outlives the instance. onPause sets it from the send toggle, onCreate clears
	 * it, and start() re-checks the toggle when it is true, so streaming resumes after a pause and
	 * resume.
	 */
	private static boolean streamWasOn;
	/**
	 * Reloaded from cameraView by most methods before use. camResIndex and snapResIndex are
	 * positions in this list.
	 */
	ArrayList<Size> supportedResolutions;
	CameraPacket sdpPacket;

	public long startTimeMillis;
	VideoEncoder encoder;
	/**
	 * Labels for the choice dialogs, filled by loadResolutionList. It stays null until the list
	 * has been loaded once, and the menu handlers test for that.
	 */
	String[] resolutionLabels = null;

	/**
	 * Frames counted since the last status refresh. updateStatusText resets it, and so does each
	 * change of the send toggle.
	 */
	int fpsCounter = 0;
	int siteId2;

	/**
	 * When true, the H.264 path first converts each preview frame into previewBuffer and encodes
	 * that buffer instead of the camera buffer.
	 */
	boolean useColorConversion = true;

	/**
	 * camResIndex is the streaming size and snapResIndex the snapshot size, both as positions in
	 * supportedResolutions. -1 means no streaming size is known.
	 */
	int camResIndex = 0;
	int snapResIndex = 0;
	String spareString = "";
	private TextView captionView = null;
	private CameraPreview cameraView;
	private ToggleButton sendToggle = null;
	private Button snapshotButton;
	private boolean snapshotPending = false;
	/**
	 * Index into VideoEncoder.PRESETS. Stored preferences default it to 2.
	 */
	private int h264ProfileIndex = -1;
	private boolean recordAudio = false;
	/**
	 * 0 = fixed fps timer, 1 = auto, 2 = H.264. It is chosen in onCreate from the codec and fps
	 * settings.
	 */
	private int sendMode = 1;
	FrameState streamState = new FrameState();
	private TextView fpsLabel = null;
	/**
	 * Copied from AppSettings.getVideoSenderFps(), where -1 means auto. In mode 2, startSendTimer
	 * turns -1 into 6.
	 */
	int fpsTarget = -1;
	private Timer sendTimer;
	private TimerTask sendTask;
	private final String logTag = "RIOSCamera";

	int[] snapshotDests = new int[0];

	/**
	 * Newest captured frame not yet sent. The camera side writes it in decodeFrame and the timer
	 * thread clears it; both do so only while holding frameLock.
	 */
	PendingFrame pendingFrame = null;
	final Object frameLock = new Object();
	/**
	 * Target of the colour conversion in H.264 mode. It is reallocated to
	 * cameraView.getBufferSize(res) each time H.264 streaming starts, so its length matches the
	 * incoming frames.
	 */
	byte[] previewBuffer = new byte[39168];

	/**
	 * decodeFrame uses this to advance streamState.timestampUs by the wall-clock gap between
	 * frames. The toggle listener resets it, so the first frame after a toggle only adds the time
	 * since the toggle.
	 */
	long lastFrameMillis = 0;
	
	boolean previewSmall;

	/**
	 * Pairs a camera callback buffer with the cpLen flags passed to decodeFrame. The buffer still
	 * belongs to the camera and goes back through addCallbackBuffer once it has been sent, encoded
	 * or replaced.
	 */
	public class PendingFrame
	{
		public byte[] data;
		public long timestamp;
		int flags;

		public PendingFrame(byte[] bytes, int flags)
		{
			data = bytes;
			this.flags = flags;
		}
	}

	/**
	 * Starts or stops streaming from the send toggle. On start it sets the socket traffic class,
	 * starts the encoder in mode 2, switches the camera to the video size and starts the send
	 * timer. On stop it reverses those steps and returns the camera to the snapshot size. Both
	 * paths then reset the site's ack and keep-alive counters.
	 */
	OnCheckedChangeListener checkedListener = new OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Recompute the streaming index first, because the H.264 path below and
			// applyVideoResolution both read camResIndex.
			camResIndex = resolveCameraIndex();
			// This flag gates decodeFrame, onTimerTick and sendEncodedFrame, so it is set before
			// the timer starts and the first tick sees the new state.
			streamState.isKeyFrame = isChecked;
			if (isChecked)
			{
				
				// The socket gets one traffic class while streaming and a different one, set in
				// the else branch, while idle.
				RiosSiteClient.getLogonSite().getSocketClient().setTrafficClass(104);

				if (sendMode == 2 && camResIndex > -1)
				{
					Size res = supportedResolutions.get(camResIndex);
					previewBuffer = new byte[ cameraView.getBufferSize(res)];
					// startEncoder stops any running encoder first. Preferences are saved only
					// after a successful start, so the encoder's colorFormat and codecName are
					// persisted.
					boolean isStarted = startEncoder(res.width, res.height, cameraView.getBufferSize(res));
					if (!isStarted)
					{
						showMessage("Failed to start Encoder");						
					}
					else
					{
						saveCameraPreferences();
					}
				}
				// Runs in every send mode. With camResIndex -1 it only logs and leaves the current
				// preview running.
				applyVideoResolution(camResIndex);
				startTimeMillis = Calendar.getInstance().getTimeInMillis();
	            
				AppLog.info(logTag, "onCheckedChanged, starting video preview");

				// The timer period depends on sendMode; see startSendTimer.
				startSendTimer();
				if (siteService != null)
				{
					if (recordAudio)
					{
						siteService.onSessionEnd();
					}
				}
				// UI message 63 carries recordAudio when streaming starts and false when it stops.
				if (siteService != null) siteService.notifyUiHandler(63, recordAudio);
			}
			else
			{
                RiosSiteClient.getLogonSite().getSocketClient().setTrafficClass(160);
				if (sendMode == 2)
				{
					stopEncoder();
				}
				// Returning to the snapshot size here means a later snapshot taken while idle uses
				// the snapshot resolution.
				applySnapshotResolution(snapResIndex);
				stopSendTimer();
				if (siteService != null)
				{
					if (SoundEngine.getInstance().isForceTransmit())
					{
						siteService.onSiteIdle();
					}
				}
				if (siteService != null) siteService.notifyUiHandler(63, false);
			}
			
	        // The counter resets below dereference siteService, so the logon site is fetched when
	        // none is attached yet.
	        if (siteService == null) siteService = RiosSiteClient.getLogonSite();
	        // Clearing pending acks and keep-alive state lets the auto-mode throttle in
	        // decodeFrame and the status counters start from zero on each toggle.
	        siteService.setPendingAcks(0);
	        siteService.onKeepAliveTick(0);
	        siteService.txAckCount = 0;
	        fpsCounter = 0;
	        lastFrameMillis = System.currentTimeMillis();
		}

	};

	/**
	 * Looks up the size at pos, stores its width in streamState.sliceCount and its height in
	 * lastIndex, and restarts the camera in still-preview mode. For a list of three sizes, pos 2
	 * is applied and pos 3 or -1 only logs.
	 */
	@SuppressLint("DefaultLocale")
	private void applySnapshotResolution(int pos)
	{
		supportedResolutions = (ArrayList<Size>) cameraView.getSupportedResolutions();
		if (supportedResolutions == null) return;
		if (pos > -1 && pos < supportedResolutions.size())
		{
			AppLog.info(logTag, "applySnapshotResolution() valid position");
			Size size = supportedResolutions.get(pos);
			streamState.lastIndex = size.height;
			streamState.sliceCount = size.width;
			cameraView.startStillPreview(size);
			if (captionView != null)
			{
				captionView.setText(String.format("Preview Snapshot (%dx%d)", size.width, size.height));
			}
		}
		else
		{
			AppLog.info(logTag, "applySnapshotResolution() Invalid position");
		}

	}

	/**
	 * Same lookup as applySnapshotResolution, but starts a video preview. Only a valid position
	 * enables the send toggle.
	 */
	@SuppressLint("DefaultLocale")
	private void applyVideoResolution(int pos)
	{
		supportedResolutions = (ArrayList<Size>) cameraView.getSupportedResolutions();
		if (supportedResolutions == null) return;
		if (pos > -1 && pos < supportedResolutions.size())
		{
			AppLog.info(logTag, "applyVideoResolution() valid position");
			Size size = supportedResolutions.get(pos);
			streamState.lastIndex = size.height;
			streamState.sliceCount = size.width;
			System.gc();
			cameraView.startVideoPreview(size);
			if (captionView != null)
			{
				captionView.setText(String.format("Preview Video (%dx%d)", size.width, size.height));
			}
			sendToggle.setEnabled(true);
		}
		else
		{
			AppLog.info(logTag, "applyVideoResolution() InValid position");
		}

	}

	/**
	 * Builds and queues a snapshot from one preview frame. The frame is stored in snapshotHolder
	 * together with streamState, whose width and height go out with the image format to each
	 * destination. The button is re-enabled and snapshotPending cleared on every path, including
	 * when no destinations are set, so the user can retry.
	 */
	private void queueSnapshotFrame(byte[] input)
	{
		if (sendMode == 2)
		{
			// H.264 mode: convert the preview frame to semi-planar YUV 420
			byte[] output = new byte[input.length];
			switch (cameraView.getImageFormat())
			{
			case ImageFormat.YV12:
				AudioUtils.YV12toYUV420PackedSemiPlanar(input, output, streamState.sliceCount, streamState.lastIndex);
				input = output;
				break;
			case ImageFormat.NV21:
				AudioUtils.NV21toYUV420PackedSemiPlanar(input, output, streamState.sliceCount, streamState.lastIndex);
				break;
			default:
				input = output;
				break;
			}
		}

		// setBuffer copies the bytes, so the held snapshot is unaffected when the camera reuses
		// this buffer for a later frame.
		snapshotHolder.setBuffer(input);
		snapshotHolder.offset = 0;
		snapshotHolder.state = streamState;
		AppLog.info(logTag, String.format("Queueing Snapshot frame %d bytes", input.length));
		
		if (snapshotHolder.destinations.length > 0)
		{
			siteService.getWriter().queueSnapshot(snapshotHolder.buffer, snapshotHolder.state.sliceCount, snapshotHolder.state.lastIndex,
					cameraView.getImageFormat(), snapshotHolder.destinations);			
		}
		else
		{
			showMessage("Snapshot Destinations are not set.");
		}
		snapshotButton.setEnabled(true);
		snapshotPending = false;
	}

	/**
	 * The last value returned by queueVideoRtp in H.264 mode, shown in the status text.
	 */
	private int queuedCount = 0;
	/**
	 * Runs on the timer thread in mode 2. It takes the latest pendingFrame under frameLock,
	 * converts it when useColorConversion is set, and returns the camera buffer. It then feeds the
	 * encoder with a presentation time of (1000000/fpsTarget) * pendingAcks microseconds. With
	 * fpsTarget 6 and 10 pending acks, that is 166666 * 10 = 1666660 µs. If the encoder accepts
	 * the frame, the encoded output is dequeued and queued as RTP.
	 */
	private void sendEncodedFrame()
	{
        if (!encoder.isStarted())
        	return;
        if (!streamState.isKeyFrame)
        	return;

		synchronized (frameLock)
		{
            AppLog.info(logTag, "FPS Timer Fired: Encoding H.264 Frame and sending it ");
            
            if (pendingFrame == null)
            {
                AppLog.warn(logTag, "FPS Timer Fired: no captured frames, returning ... ");
                return;
            }
            updateStatusText();
            try
            {
                if (pendingFrame == null) return;
                
                byte[]data = pendingFrame.data;
				if (data == null) return;
            		boolean enqueued;
            		int pacCounter = siteService.getPendingAcks();
            		if (useColorConversion)
            		{
                    	AppLog.info(logTag, String.format(Locale.US, "src.len=%d dst.len=%d width=%d height=%d WxH=%d CamRes: %dx%d ", 
                    			pendingFrame.data.length, previewBuffer.length, 
                    			streamState.sliceCount, streamState.lastIndex,
                    			streamState.sliceCount * streamState.lastIndex,
                    			cameraView.previewWidth, cameraView.previewHeight));
                		// The converters write into previewBuffer sized for the current
                		// resolution, so a frame of any other length returns here without being
                		// encoded.
                		if (data.length != previewBuffer.length)
                		{
                    		AppLog.warn(logTag, "ColorConversion Array Size Mismatch, dropping preview frame.");
                			return;
                		}
                		switch (cameraView.getImageFormat())
                		{
                		case ImageFormat.YV12:
                			AudioUtils.YV12toYUV420PackedSemiPlanar(data, previewBuffer, streamState.sliceCount, streamState.lastIndex);
                			break;
                		case ImageFormat.NV21:
                			AudioUtils.NV21toYUV420PackedSemiPlanar(data, previewBuffer, streamState.sliceCount, streamState.lastIndex);
                			break;
                		}
                		
                		// In this branch the encoder reads previewBuffer, so the camera buffer can
                		// be handed back before encoding. In the else branch it is handed back
                		// only after enqueueFrame has read it.
                		addPreviewCallbackBuffer(data);
                		enqueued = encoder.enqueueFrame(previewBuffer, 0, previewBuffer.length, (1000000/fpsTarget) * pacCounter, 0);
                	}
                	else
                	{
						long encodeUs = (1000000/fpsTarget) * pacCounter;
                		enqueued = encoder.enqueueFrame(data, 0, data.length, encodeUs, 0);
 	
                		addPreviewCallbackBuffer(data);
                	}
                // updateStatusText reads this count, and addPreviewCallbackBuffer logs it.
                cameraView.bufferCount++;
                if (enqueued)
                {
                	byte[] encodedData = encoder.dequeueFrame();
                	queuedCount = siteService.getWriter().queueVideoRtp(encodedData, pendingFrame.flags, streamState, cameraView.getImageFormat());
                }
                // Clearing the frame makes the next tick wait for a fresh camera frame instead of
                // encoding the same one again.
                pendingFrame = null;
            }
            catch (Exception e)
            {
                AppLog.error(logTag, "OmxHelper.enqueueBuffer failed.");
                e.printStackTrace();
            }
            fpsCounter++;
        }
	}
	
	// use h264ProfileIndex
    private int resolveCameraIndex() {
    	// Codec 0 keeps the stored index and falls back to 640x480 only when nothing is stored.
    	// Codec 1 maps the current resolution to a preset (preset 2 if none matches) and then
    	// looks up that preset's size. The result is -1 if the camera lacks that size, and
    	// applyVideoResolution then only logs it.
    	switch (AppSettings.getEffectiveVideoCodec())
    	{
    	case 0:
            if (camResIndex == -1) camResIndex = findResolutionIndex(640, 480);
    	break;
    	case 1: //h264
			h264ProfileIndex = findCurrentResIndex();
			if (h264ProfileIndex == -1)
			{
				h264ProfileIndex = 2; //default profile
			}
			VideoPreset preset = VideoEncoder.PRESETS[h264ProfileIndex];
			camResIndex = findResolutionIndex(preset.width, preset.height);
    	break;
    	}
    	return camResIndex;
    }
    
	/**
	 * Creates a new CameraPreview for the facing in streamState.offset and puts it in place of
	 * whatever the container held. It then wires the send toggle and the snapshot button. The
	 * toggle listener is attached before setChecked, so restoring a checked state changes the
	 * toggle and runs the listener's start path.
	 */
	private void setupViews()
	{
		captionView = (TextView) findViewById(R.id.tvTopCaption);
	
		cameraView = new CameraPreview(this, this, streamState.offset);
		cameraView.setRIOSCamHandler(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		cameraView.setLayoutParams(layoutParams);
		LinearLayout linearContainer = (LinearLayout) findViewById(R.id.camLinearContainer);
		linearContainer.removeAllViews();
		linearContainer.addView(cameraView);
		linearContainer.bringChildToFront(cameraView);
		
		sendToggle = (ToggleButton) findViewById(R.id.camera_toggle_send);
		sendToggle.setOnCheckedChangeListener(this.checkedListener);
		sendToggle.setChecked(streamState.isKeyFrame);

		fpsLabel = (TextView) findViewById(R.id.camera_fps);

		snapshotButton = (Button) findViewById(R.id.btn_camera_snapshot);
		snapshotButton.setText("Take Snapshot");
		snapshotButton.setOnClickListener(clickListener);
	}

	/**
	 * Logs the camera's FPS ranges and reloads the size list. For type 1 under the H.264 codec,
	 * the labels are preset names, so a dialog choice is a preset index. Otherwise each camera
	 * size becomes a "WxH" label whose index is its position in supportedResolutions. If the
	 * camera returns no list, the labels stay as they were.
	 */
	@SuppressLint("DefaultLocale")
	private void loadResolutionList(int type)
	{
		for (int[] range : cameraView.getSupportedFPSRange())
		{
			AppLog.info(logTag, String.format("FPS Range: %d - %d ", range[0], range[1]));
		}
		cameraView.getSupportedPreviewFormats();

		supportedResolutions = (ArrayList<Size>) cameraView.getSupportedResolutions();
		
		if (supportedResolutions == null) return;
		if (type == 1  && AppSettings.getEffectiveVideoCodec() == 1)
		{
			resolutionLabels = new String[VideoEncoder.PRESETS.length];
			for (int i = 0; i < VideoEncoder.PRESETS.length; i++)
			{
				resolutionLabels[i]  =  VideoEncoder.PRESETS[i].name;
			}
			return;
		}
		
		resolutionLabels = new String[supportedResolutions.size()];

		int item = 0;
		for (Size size : supportedResolutions)
		{			
			resolutionLabels[item] = String.format("%dx%d", size.width, size.height);
			item++;
		}
	}
	
	/**
	 * Runs on the timer thread and does nothing unless streaming and connected. Mode 0 sends the
	 * parked frame and clears it. Mode 1 only refreshes the status once a second, because
	 * decodeFrame sends directly in that mode. Mode 2 hands off to sendEncodedFrame.
	 */
	private void onTimerTick() {
        if (!streamState.isKeyFrame) return;	
        if (this.siteService == null || !this.siteService.isConnected()) return;
        
    	switch (this.sendMode)
    	{
    		case 0:
    			synchronized(frameLock) {
    				if ( this.pendingFrame == null ) return;
    				// Counts sent frames until the count equals fpsTarget. With fpsTarget 5, the
    				// tick that finds the counter at 5 refreshes the status instead, and the
    				// counter is reset to 0 later on the UI thread.
    				if (fpsCounter == fpsTarget)
    				{
    					updateStatusText();
    				}
    				else
    				{
    					fpsCounter++;
    				}
                    siteService.getWriter().queueVideoRtp(this.pendingFrame.data, this.pendingFrame.flags, streamState, cameraView.getImageFormat());
                    this.pendingFrame = null;
                    AppLog.info(this.logTag, "Timer Sent a frame");
    			}
    			break;
    		
    		case 1:
    			updateStatusText();
    			break;
    		case 2:
    			sendEncodedFrame();
    	}
	}

	/**
	 * A fresh TimerTask is built on each start, because java.util.Timer rejects a task that was
	 * already scheduled or cancelled. Every mode waits 100 ms before the first tick.
	 */
	private void startSendTimer() {
        this.sendTask = new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        };
        
		switch (sendMode)
        {
		case 0:
			
			// The period is 1000/fpsTarget ms, so fpsTarget 10 gives a tick every 100 ms.
			int millis = 1000/fpsTarget;
			sendTimer = new Timer();
			sendTimer.schedule(sendTask, 100, millis);
			break;
        case 1: //auto
    		fpsCounter = 0;
            sendTimer = new Timer();
            sendTimer.schedule(sendTask, 100, 1000);
            break;
        case 2: // h264
            // calc frameduration to sleep as:  1000 / fps
        	if (fpsTarget == -1) fpsTarget = 6;
            // With the default of 6 fps, 1000/6 gives a 166 ms period.
            int ms = 1000/fpsTarget;
            sendTimer = new Timer();
            sendTimer.schedule(sendTask, 100, ms);
            break;
        }
	}

	SnapshotBuffer snapshotHolder = new SnapshotBuffer();
	
	/**
	 * Marks a snapshot as pending. While streaming, decodeFrame sees the flag and sends the next
	 * frame to queueSnapshotFrame. When idle, the camera switches to the snapshot size and a
	 * one-shot callback delivers exactly one frame to the same method.
	 */
	private void requestSnapshot()
	{
		snapshotPending = true;
		
		// Special case: Stream is off, capture a preview frame for snapshot
		if (!streamState.isKeyFrame)
		{
			AppLog.info(logTag,  "StreamOff, applying Snapshot resolution");
			applySnapshotResolution(snapResIndex);
			cameraView.camera.setOneShotPreviewCallback(new PreviewCallback()
			{
				@Override
				public void onPreviewFrame(byte[] data, Camera camera)
				{
					queueSnapshotFrame(data);
				}
			});
		}
		
	}

	/**
	 * Cancels the timer and the task in separate guarded blocks, then nulls both so startSendTimer
	 * builds new ones. Either may be null, for example when streaming never started, and the null
	 * checks skip the cancel.
	 */
	private void stopSendTimer()
	{
		try
		{
			AppLog.debug(logTag, "calling sendTimer.cancel()");
			if (sendTimer != null)
			{
				sendTimer.cancel();
			}
			sendTimer = null;
		}
		catch (Exception e)
		{
			AppLog.debug(logTag, e.toString());
		}
		try
		{
			AppLog.debug(logTag, "calling sendTask.cancel()");
			if (sendTask != null)
			{
				sendTask.cancel();
			}
			sendTask = null;
		}
		catch (Exception e)
		{
			AppLog.debug(logTag, e.toString());
		}
	}

	/**
	 * Flips streamState.offset between back and front and leaves any other value unchanged. It
	 * then rebuilds the views so a new CameraPreview opens the other camera. The menu only calls
	 * this while not streaming.
	 */
	private void toggleCameraSource()
	{
		switch (streamState.offset)
		{
		case CameraInfo.CAMERA_FACING_BACK:
			streamState.offset = CameraInfo.CAMERA_FACING_FRONT;
			break;
		case CameraInfo.CAMERA_FACING_FRONT:
			streamState.offset = CameraInfo.CAMERA_FACING_BACK;
			break;
		}
		
		setupViews();
	}

	/**
	 * Disables the button until queueSnapshotFrame re-enables it, which prevents overlapping
	 * requests. Without destinations it only shows a status message.
	 */
	OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (snapshotHolder.destinations.length > 0)
			{
				snapshotButton.setEnabled(false);
				requestSnapshot();
			}
			else
			{
				showStatus("No Destinations Specified");
			}
		}
	};
	
	/**
	 * Called from the timer thread, so it posts to the UI thread before touching fpsLabel. The
	 * text shows fps, keep-alive lag and pending acks according to the send mode. It ends by
	 * resetting fpsCounter.
	 */
	private void updateStatusText() {
        runOnUiThread(new Runnable()
		{
			@SuppressLint("DefaultLocale")
			@Override
            public void run() {
				int frameCount = 0;
				if (cameraView != null)
				{
					frameCount = cameraView.bufferCount;
				}
                switch (sendMode) {
                case 2:
                	fpsLabel.setText(String.format("send-mode: H.264 | Queued: %d | %d FPS | f#: %d", queuedCount, fpsTarget, siteService.getPendingAcks() ));  
                	
                break;
                case 0:
                	fpsLabel.setText(String.format("send-mode:%d fps  p-acks:%d | %d FPS | f#: %d", fpsTarget, siteService.getKeepAliveLag(), fpsCounter, siteService.getPendingAcks() ));  
                	break;
                case 1: //auto
                    fpsLabel.setText(String.format("send-mode: Auto  p-acks:%d | %d FPS | f# %d", siteService.getKeepAliveLag(), fpsCounter, siteService.getPendingAcks()));
                    break;
                }
                fpsCounter = 0;
            }
        });
    }

	
	/**
	 * Handles the result of the choice dialogs: type 1 is the streaming resolution and type 2 the
	 * snapshot resolution, with -1 meaning no choice. Under codec 0, which is a position in
	 * supportedResolutions. Under codec 1 it is a preset index, which findResolutionIndex maps to
	 * a camera position, or to -1 if the camera lacks that size. Each accepted choice is
	 * persisted.
	 */
	@Override
	protected void onChoiceSelected(int which, int type)
	{
		switch (type)
		{
		case 1:
			if (which==-1) return;
			switch(AppSettings.getEffectiveVideoCodec())
			{
			case 0:
				camResIndex = which;
				saveCameraPreferences();
				if (!streamState.isKeyFrame)
				{
					applyVideoResolution(snapResIndex);
				}
				break;
			case 1:
				if (which > -1 && which <= VideoEncoder.PRESETS.length)
				{
					h264ProfileIndex = which;

					VideoPreset preset = VideoEncoder.PRESETS[which];
					camResIndex = findResolutionIndex(preset.width, preset.height);
					saveCameraPreferences();
					if (!streamState.isKeyFrame)
					{
						applyVideoResolution(snapResIndex);
					}
				}
				break;
			}
			break;
		case 2:
			if (which==-1) return;
			snapResIndex = which;
			saveCameraPreferences();
			if (!streamState.isKeyFrame)
			{
				applySnapshotResolution(snapResIndex);
			}
			break;
		}
	}
	
	/**
	 * Finds the preset whose width and height exactly equal the camera size at camResIndex. If
	 * that size matches the third preset, the result is 2. It returns -1 when camResIndex is out
	 * of range or no preset matches.
	 */
	public int findCurrentResIndex()
	{
		supportedResolutions = (ArrayList<Size>) cameraView.getSupportedResolutions();
		if (supportedResolutions==null) return -1;
		if (camResIndex < 0 || camResIndex > supportedResolutions.size()-1)
		{
			return -1;
		}
		Camera.Size currentSize = supportedResolutions.get(camResIndex);
		int result = 0;
		for (VideoPreset resolution: VideoEncoder.PRESETS)
		{
			if (currentSize.width == resolution.width && 
				currentSize.height == resolution.height)
				return result;
			result++;
		}
		
		return -1 ;
	}
	
	/**
	 * Linear search returning the first exact match. For the list [1280x720, 640x480], the pair
	 * (640, 480) gives 1 and (800, 600) gives -1.
	 */
	public int findResolutionIndex(int width, int height)
	{
		supportedResolutions = (ArrayList<Size>) cameraView.getSupportedResolutions();
		if (supportedResolutions==null) return -1;
		int result = 0;
		for (Size resolution : supportedResolutions)
		{
			if (resolution.width == width && resolution.height == height)
				return result;
			result++;
		}
		return -1; //not found
	}
	
	/**
	 * Returns a camera buffer to the camera through addCallbackBuffer on the UI thread. A buffer
	 * whose Arrays.hashCode equals that of the snapshot copy is not returned. decodeFrame calls
	 * this when a newer frame replaces a pending one.
	 */
	@Override
	public void onFrame(final byte[] data) {
		synchronized (this.frameLock) {
			if (this.snapshotHolder.getBuffer() != null )
				if (Arrays.hashCode(data) == Arrays.hashCode(snapshotHolder.getBuffer()))
                    return;
                
            runOnUiThread(new Runnable()
            {
				@Override
                public void run() {
                    try {
                        cameraView.camera.addCallbackBuffer(data);
                        AppLog.warn(logTag, String.format("finished with Buffer: calling addCallback Buffer on %d", Arrays.hashCode(data)));
                    } catch (Exception e) {
                        AppLog.error(RIOSCameraActivity.this.logTag, "Exception thrown in finished with CameraBuffer runnable");
                        e.printStackTrace();
                    }
                }
            });
        }
	}

	/**
	 * Messages with what 16 are swallowed here; every other message goes to the base class.
	 */
	@Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
        case 16:
        	return;
        }
    	super.dispatchMessage(msg);
    }

	public RIOSCameraActivity()
	{
	}

	/** RIOSCamera Handler Interface Listener **/
	@Override
	public void start()
	{
		if (streamWasOn)
		{
			sendToggle.setChecked(true);
		}
		else
		{
			if (streamState.isKeyFrame)
			{
				camResIndex = resolveCameraIndex();
				applyVideoResolution(camResIndex);
			}
			else
			{
				applySnapshotResolution(snapResIndex);
			}			
		}	
		cameraView.autoFocus();
	}

	@Override
	public void onPreviewSurfaceCreated()
	{
		AppLog.info(logTag, "RIOSCamerActivity.onPreviewSurfaceCreated()");
		loadResolutionList(2);
		try
		{
			if (camResIndex > -1 && supportedResolutions != null && supportedResolutions.size() > camResIndex)
			{
				Size resolution = supportedResolutions.get(camResIndex);
				streamState.lastIndex = resolution.height;
				streamState.sliceCount = resolution.width;
			}
			switch (AppSettings.getEffectiveVideoCodec())
			{
			case 1: //h264
				VideoPreset preset = VideoEncoder.PRESETS[h264ProfileIndex];
				camResIndex = findResolutionIndex(preset.width, preset.height);
				break;
			default:
	            if (camResIndex == -1) camResIndex = findResolutionIndex(640, 480);
				break;
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AppLog.error(logTag, "Error in OnPreviewSurfaceCreated");
		}
	}

	@Override
	protected void initRiosActivity() {
		super.initRiosActivity();
		siteService.setCameraCallback(this); 
	    // The send mode is copied into streamState for the siteService code.
	    streamState.mtu = sendMode;

	}
	
	/**
	 * Switches the preview between filling its container and a 64x64 box.
	 */
	protected void togglePreviewSize() {
		
		if (previewSmall) {
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			cameraView.setLayoutParams(layoutParams);
			previewSmall = false;
		}
		else {
			LayoutParams layoutParams = new LayoutParams(64, 64);
			cameraView.setLayoutParams(layoutParams);
			previewSmall = true;
		}
	}
	
	/**
	 * Wraps the encoder's SDP text in a CameraPacket whose length is the header size plus the SDP
	 * length, with fpsTarget in status and type 131, subtype 3. The packet is registered as the
	 * site's tx info before being sent. A send failure is only logged.
	 */
	@Override
	public void onSdpReady(String sdp) {
		sdpPacket = new CameraPacket();
		sdpPacket.sequence = 49;
		sdpPacket.length = CameraPacket.HEADER_SIZE + sdp.length();
	    sdpPacket.payload = sdp.getBytes();
	    sdpPacket.count = 0;	    
	    sdpPacket.offset = Port.selectedPortId;
	    sdpPacket.status = fpsTarget;
	    sdpPacket.setType(131);
	    sdpPacket.setSubType(3);
	        
        RiosSiteClient.getLogonSite().setTxInfo(sdpPacket);
        try
        {
            getCurrentSite().getWriter().sendMediaBuffer(sdpPacket);
        }
        catch (Exception e)
        {
            AppLog.error(logTag, "Error Sending SDP: " +  e.toString());
            e.printStackTrace();
        }
		
	}


	/**
	 * Restores stored settings. Missing keys give CAM_RES -1, SNAP_RES 0, H264ProfileIndex 2 and
	 * RecordAudio true. Under the H.264 codec, a stored colour format and codec name are copied
	 * into the encoder, so onCreate creates the encoder before calling this.
	 */
	protected void loadCameraPreferences()
	{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		camResIndex = prefs.getInt("CAM_RES", -1);
		snapResIndex = prefs.getInt("SNAP_RES", 0);
		snapshotDests = Utils.parseIntArray (prefs.getString("SNAP_DESTS", ""));
		snapshotHolder.destinations = snapshotDests;
		colorFormat = prefs.getInt("ColorFormat", -1);
		codecName = prefs.getString("h264CodecName", "");
		h264ProfileIndex = prefs.getInt("H264ProfileIndex", 2);
		recordAudio = prefs.getBoolean("RecordAudio", true);
		if (AppSettings.getEffectiveVideoCodec() == 1)
		{
			if (colorFormat != -1)
			{
				encoder.colorFormat = colorFormat;
				encoder.codecName = codecName;
			}
		}
	}
	
	/**
	 * Handles each camera frame. It returns false when not connected or not streaming, when the
	 * frame was used for a pending snapshot, or when auto mode is throttled. Otherwise it returns
	 * true after queueing or parking the frame. timestampUs advances by the wall-clock
	 * milliseconds since the previous frame.
	 */
	@Override
	public boolean decodeFrame(byte[] data, int cpLen) {
		if (siteService == null || !siteService.isConnected())	return false; 
		if (!streamState.isKeyFrame) return false;
		if (snapshotPending)
        {
            queueSnapshotFrame(data);
            return false;
        }
		long now = System.currentTimeMillis();
		streamState.timestampUs += (now - lastFrameMillis);
		lastFrameMillis = now;
		switch (sendMode)
		{
		
		case 1: //auto mode, send as soon as the pending ack count allows it
			// With an ack limit of 3, a keep-alive lag of 3 sends the frame and a lag of 4 returns
			// false.
			if (siteService.getKeepAliveLag() <= AppSettings.getCamPendingAckLimit())
			{
				siteService.getWriter().queueVideoRtp(data, cpLen, streamState, cameraView.getImageFormat());
				fpsCounter++;
				return true;
			}
			else
			{
				return false; //failed due to ack
			}
		case 0:
		case 2:
			synchronized(frameLock) {
				// Only the newest frame is kept. When a frame is already parked, its buffer goes
				// back to the camera and the new data, flags and timestamp take its place.
				if (pendingFrame == null)
				{
					this.pendingFrame = new PendingFrame(data, cpLen);
				}
				else
				{
					if (pendingFrame.data !=null)
					{
						//drop frame: recycle data buffer
						onFrame(pendingFrame.data);
						pendingFrame.data = data;
						pendingFrame.flags = cpLen;
						pendingFrame.timestamp = streamState.timestampUs;
						
					}
				}
			}
			return true;
		default:
			return false;
		}
	}
	
/**
 * Returns the buffer to the camera directly on the calling thread, which is the timer thread in
 * sendEncodedFrame, rather than posting to the UI thread as onFrame does.
 */
protected void addPreviewCallbackBuffer(byte[] data) {

		cameraView.camera.addCallbackBuffer(data);
		AppLog.warn(logTag, String.format("finished with Buffer (2) hash %d, count: %d", 
				Arrays.hashCode(data), cameraView.bufferCount));
}

	/**
	 * Encoder settings that are mirrored to and from the preferences under the H.264 codec.
	 */
	private int colorFormat = -1;
	private String codecName = "";
	
	
	/**
	 * Persists the resolution indexes, the destinations joined into one string, and the audio
	 * flag. Under the H.264 codec it also reads the encoder's colour format and codec name, so the
	 * encoder must exist then. apply() writes asynchronously.
	 */
	protected void saveCameraPreferences()
	{
		String dest = Utils.join(snapshotDests);
		
		Editor edit = getPreferences(Context.MODE_PRIVATE).edit();
		edit.putInt("CAM_RES", camResIndex);
		edit.putInt("SNAP_RES", snapResIndex);
		edit.putString("SNAP_DESTS", dest);		
		edit.putBoolean("RecordAudio", recordAudio);
		if (AppSettings.getEffectiveVideoCodec() == 1)
		{
			colorFormat = encoder.colorFormat;
			codecName = encoder.codecName;
			edit.putString("h264CodecName", codecName);
			edit.putInt("ColorFormat", colorFormat);
			edit.putInt("H264ProfileIndex", h264ProfileIndex);		
		}
		edit.apply();
	}

	/**
	 * Opens the asset picker with the current destinations preselected. Request code 3 is matched
	 * in onActivityResult.
	 */
	protected void launchAssetPicker()
	{
		Intent intent = new Intent(this, ChooseAssetsActivity.class);
		intent.putExtra("siteId", siteService.getSiteId());
		intent.putExtra("title", "Select Assets");
		intent.putExtra("groupId", -1);
		intent.putExtra("selected_ports", this.snapshotDests);
		intent.putExtra("request_code", 3);
		this.startActivityForResult(intent, 3);
	}

	/**
	 * For request 3 with RESULT_OK, the returned "assets" array becomes the destinations of both
	 * snapshotHolder and snapshotDests and is then persisted. Any other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 3:
			if (resultCode == Activity.RESULT_OK)
			{
				snapshotHolder.destinations = data.getIntArrayExtra("assets");
				snapshotDests = snapshotHolder.destinations;
				saveCameraPreferences();
			}
			break;
		}
	}

	/**
	 * The order of steps matters here. The send mode and encoder are set first, because
	 * loadCameraPreferences writes into the encoder. streamState is restored or defaulted before
	 * setupViews, because the preview is created from streamState.offset and the toggle reads
	 * isKeyFrame. A fresh start uses the back camera at 640x480 with streaming off.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);
		// Cleared on each creation, because as a static it would otherwise carry over from an
		// earlier instance.
		streamWasOn = false;


		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

		if (AppSettings.getEffectiveVideoCodec() == 1)
		{
			this.sendMode = 2; // h264
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
                this.encoder = new VideoEncoder(null);
                this.encoder.listener = this;
			}
        }
        else
		{
			if (AppSettings.getVideoSenderFps() == -1)
			{
				this.sendMode = 1; //auto
			}
			else
			{
				this.sendMode = 0; //fixed fps
			}
		}

		loadCameraPreferences();

        fpsTarget = AppSettings.getVideoSenderFps();

		if (savedInstanceState != null)
		{
			streamState.offset = savedInstanceState.getInt("camsrc", CameraInfo.CAMERA_FACING_BACK);
			streamState.sliceCount = savedInstanceState.getInt("pwidth", 640);
			streamState.lastIndex = savedInstanceState.getInt("pheight", 480);
			streamState.isKeyFrame = savedInstanceState.getBoolean("streamOn", false);
			streamState.sent = false;
			// Falls back to the send mode just chosen when the saved state has no mode.
			streamState.mtu = savedInstanceState.getInt("videoSendMode", sendMode);
		}
		else
		{
			streamState.offset = CameraInfo.CAMERA_FACING_BACK;
			streamState.sliceCount = 640;
			streamState.lastIndex = 480;
			streamState.isKeyFrame = false;
			streamState.sent = false;
			streamState.mtu = sendMode;
		}

		setupViews();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.camera_layout_root);
		layout.invalidate();
		initSiteView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.camera_menu, menu);
		MenuItem item = menu.findItem(R.id.mnui_audio_toggle);
		// The check mark mirrors the stored recordAudio setting.
		item.setChecked(recordAudio);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.mnui_camsrc_toggle:
			// Switching cameras while streaming is refused, since toggleCameraSource rebuilds the
			// preview.
			if (!streamState.isKeyFrame)
			{
				toggleCameraSource();
			}
			else
			{
				showStatus("Cannot change Camera while streaming video. Please stop streaming and Retry");
			}
			
			break;
		case R.id.mnui_preview_toggle:
			
			togglePreviewSize();
			
			break;
			
		case R.id.mnui_snapshot_res:
			loadResolutionList(2);
			// Snapshot choices always list camera sizes, so the preselected index is snapResIndex.
			if (resolutionLabels == null) return false;
			showChoiceDialog("Snapshot Resolution", 2, resolutionLabels, snapResIndex);
			return true;

		case R.id.mnui_video_res:

			// The labels must already exist, normally from loading at surface creation, before the
			// list is rebuilt as type 1 below.
			if (resolutionLabels == null) return false;
			if (streamState.isKeyFrame)
			{
				showStatus("Cannot change resolution while streaming video. Please stop streaming and Retry");
				return true;
			}

			loadResolutionList(1);
			switch (AppSettings.getEffectiveVideoCodec())
			{
			case 0:
				// The preselection matches the list just built: a camera-size index under codec 0
				// and a preset index under H.264.
				showChoiceDialog("Streaming Resolution", 1, resolutionLabels, camResIndex);
				break;
			case 1: //h264
				
					showChoiceDialog("Streaming Resolution", 1, resolutionLabels, h264ProfileIndex);					
				break;
			}

			return true;

		case R.id.mnui_snapshot_dest:
			loadResolutionList(2);
			launchAssetPicker();
			return true;
		case R.id.mnui_audio_toggle:
			// The check mark is flipped by hand, and the new state is persisted and reported to
			// the site.
			item.setChecked(!item.isChecked());
			recordAudio = item.isChecked();
			saveCameraPreferences();
			if (siteService != null)
			{
				siteService.notifyUiHandler(63, recordAudio);
			}
			break;
		}

		// Cases that break rather than return still reach the base class handler.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Remembers whether streaming was on, then unchecks the toggle, which runs the stop path:
	 * encoder stopped, timer cancelled and snapshot preview applied. It also removes the site
	 * callback. Under codec 0 it releases the CameraPacket buffer, which onResume allocates again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		streamWasOn = sendToggle.isChecked();

		if (sendToggle.isChecked()) {
			
			sendToggle.setChecked(false);
			streamState.isKeyFrame = false;
		}

		if (siteService!=null)
		{
			siteService.setCameraCallback(null);
		}

		if (AppSettings.getEffectiveVideoCodec() == 0)
		{
			CameraPacket.releaseBuffer();
		}
		
	}

	/**
	 * The camera switch item appears only when the device has more than one camera, and its title
	 * names the camera not currently in use.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// menu is a menu inflated from a xml resource file
		MenuItem item = menu.findItem(R.id.mnui_camsrc_toggle);
		if (item != null)
		{
			item.setVisible(android.hardware.Camera.getNumberOfCameras() > 1);
			if (item.isVisible())
			{
				switch (streamState.offset)
				{
				case CameraInfo.CAMERA_FACING_BACK:
					item.setTitle("Use Front Camera");
					break;
				case CameraInfo.CAMERA_FACING_FRONT:
					item.setTitle("Use Rear Camera");
					break;
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Re-reads the fps setting, which startSendTimer relies on. It also allocates the CameraPacket
	 * buffer for codec 0 and re-registers the site callback.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		fpsTarget = AppSettings.getVideoSenderFps();
		if (AppSettings.getEffectiveVideoCodec() == 0)
		{
			CameraPacket.allocateBuffer();
		}
		if (siteService != null)
		{
			siteService.setCameraCallback(this);
		}
	}

	/**
	 * camsrc, pwidth, pheight, streamOn and videoSendMode are the keys that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("siteId", siteId2);
		outState.putInt("camsrc", streamState.offset);
		outState.putInt("pwidth", streamState.sliceCount);
		outState.putInt("pheight", streamState.lastIndex);
		outState.putBoolean("streamOn", streamState.isKeyFrame);
		outState.putBoolean("rotate", streamState.sent);
		outState.putInt("videoSendMode", streamState.mtu);
		super.onSaveInstanceState(outState);
		
	}

	/**
	 * frameWidth and frameHeight are only logged. The encoder is configured from h264ProfileIndex
	 * and frameSize. Below API 16 it returns false, and the toggle listener then shows the failure
	 * message.
	 */
	public boolean startEncoder(int frameWidth, int frameHeight, int frameSize)
	{
		AppLog.warn(logTag, String.format(Locale.US,"STARTING H.264 ENCODER Resolution: %dx%d Buffer Size: %d ", frameWidth, frameHeight, frameSize));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
        	stopEncoder();
    		return this.encoder.startEncoder(h264ProfileIndex, frameSize);
		}
        return false;
    }


	/**
	 * Does nothing below API 16 or when no encoder exists, so it can be called whether or not
	 * encoding ever started.
	 */
	public void stopEncoder()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
    		if (encoder!=null)
    		{
    			encoder.stopCodec();
    		}
		}
    }


/**
 * Holds the snapshot image as a private copy, the FrameState whose sliceCount and lastIndex give
 * its width and height, and the destination ids.
 */
private class SnapshotBuffer
{
	private byte[] buffer;
	public int offset;
	public FrameState state;
	int[] destinations;
	
	public byte[] getBuffer() { return buffer; }
	/**
	 * Copies into a new array, so later writes to the caller's buffer do not change the snapshot.
	 * A null argument throws NullPointerException.
	 */
	public void setBuffer(byte[] buffer)
	{
		this.buffer = new byte[buffer.length];
		System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
	}
	
}
}

package com.cyrevia.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.FileUtils;
import app.settings.Utils;

import com.cyrevia.rioslite.ButtonTracker;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.RIOSLiteService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives headset plug and media button broadcasts.
 * Media button presses either toggle PTT or, in man-down mode,
 * are read as short tap gestures that switch PTT on or off.
 */
public class MediaButtonListener extends BroadcastReceiver
{
	/**
	 * These fields are static, so they persist across broadcasts for as long as the process lives,
	 * even when each broadcast gets a new receiver instance.
	 */
	private static int clickCount = 0;
	private static int alarm_threshhold = 3;
	private static int READINGS_LIMIT = 6;

	/**
	 * This holds at most READINGS_LIMIT (6) events. The oldest is dropped first.
	 */
	private static ArrayList<KeyEvent> recentEvents = new ArrayList<>();
	/**
	 * This holds the release of an unpaired man-down press, or null when none is pending. It is
	 * cleared after a pair is evaluated and on any headset plug or unplug.
	 */
	private static KeyEvent lastKeyEvent = null ;

	/**
	 * These are instance fields. When a plug intent lacks an extra, the value stays as left by an
	 * earlier broadcast to this instance, or false.
	 */
	boolean headsetPlugged = false;
	boolean microphonePlugged = false;

	public MediaButtonListener()
	{
		new MediaButtonHandler(this);
	}

	/**
	 * The handler holds only a weak reference, so it does not keep the receiver reachable.
	 */
	static class MediaButtonHandler extends Handler {
		WeakReference<MediaButtonListener> listener;
		MediaButtonHandler(MediaButtonListener caller ) {
			this.listener = new WeakReference<MediaButtonListener>(caller);
		}
		@Override
		public void handleMessage(Message message)
		{
			// get() returns null once the receiver has been collected. The resulting exception
			// ends in the catch below.
			MediaButtonListener mbl = listener.get(); //getting caller instance
			try{

				mbl.checkAlarm(message);
			} catch(Exception e){
				e.printStackTrace();
				// A crash report is written only while a controller exists.
				if (RiosSiteClient.getLogonSite() != null) {
					Utils.stackTraceToString(e);
					StringBuilder sb = new StringBuilder();
					FileUtils.writeCrashReport(RIOSLiteApp.getInstance().getApplicationContext(),e,sb);
				}
			}
		}
	}


	/**
	 * The emergency is sent only when a controller exists, but the tone always plays.
	 */
	static void sendAlert() {
		// send an emergency for this asset through the controller
		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		if (controller != null) {
			controller.sendEmergency(RiosSiteClient.getAssetId(),true);
		}

		SoundEngine.getInstance().playStartupTone();

	}


	/**
	 * Keeps the recent key events and, on key up, acts according to the media button mode:
	 * toggle PTT, or in man-down mode compare this press with the previous one.
	 * @param keyEvent  the new key
	 */
	private void handleKeyEvent(final KeyEvent keyEvent)
	{
		recentEvents.add(keyEvent);
		clickCount++;
		if (recentEvents.size() > READINGS_LIMIT) {
			recentEvents.remove(0);
		}

		int rc = keyEvent.getRepeatCount() ;
		String sAction = "<action>" ;
		// This is the time since the press began. A release at 1080 for a press down at 1000 gives
		// 80.
		long duration =  keyEvent.getEventTime() - keyEvent.getDownTime() ;

		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			sAction = "Action-DOWN" ;
			// Audio is muted as soon as the press starts, before the release arrives.
			if (SoundEngine.getInstance().isTransmitActive()) {
				AppLog.error("TICTOC", " __________SUPPRESSING AUDIO______________") ;
				SoundEngine.getInstance().mute();
				RiosSiteClient.getLogonSite();
			}
		}
		else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			sAction = "Action-UP" ;
		}

		// Modes act only on release, so each press is handled once.
		if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			int mask = AppSettings.getMediaButtonMode() ;
			// Mode 1 toggles PTT, mode 3 pairs presses, and any other value does nothing.
			switch (mask) {
				default:
					break;
				case 1:
					this.togglePtt();
					break;
				case 3:
					String fmt = "KeyCode: %d - %s (rc-%d) | EventTime: %d  Duration: %d" ;
					String method = "MANDOWN";
					String.format(fmt, keyEvent.getKeyCode(), sAction,  keyEvent.getEventTime(), rc, duration ) ;
					// now combine last click with this click
					KeyEvent previousKeyEvent = lastKeyEvent;
					if (previousKeyEvent != null) {
						// This measures from the previous release to now, not to this event's
						// time. Only releases within 1000 ms of each other pair up.
						long tdiff = Math.abs(previousKeyEvent.getEventTime() - SystemClock.uptimeMillis());
						if ( tdiff < 1000) {
							AppLog.warn(method, String.format("LastKeyEvent t=%d ,  %d msec ago.", previousKeyEvent.getEventTime(),
									previousKeyEvent.getEventTime() - SystemClock.uptimeMillis() ));

							// Example: press down at 1000 and up at 1060 gives 60. The second
							// press down at 1150 gives a gap of 90, and its release at 1220 gives
							// 70. That is a tap pair with a short gap, so PTT switches on.
							long previousDuration = previousKeyEvent.getEventTime() - previousKeyEvent.getDownTime();
							long gapDuration = keyEvent.getDownTime() - previousKeyEvent.getEventTime();
							long currentDuration = keyEvent.getEventTime() - keyEvent.getDownTime();
							String down = Character.toString('\u21E9');
							String up   = Character.toString('\u21E7');
							// description of the down - up - down - up sequence
							String seq = String.format("%s --- %d --- %s -... %d ...- %s --- %d --- %s ",
									down,                 previousDuration,
									up,                                   gapDuration,
									down,                                             currentDuration,
									up);
							boolean found = matchPttGesture(previousDuration, gapDuration, currentDuration);
							// Any pair that does not switch PTT, including when no controller
							// exists, stops transmitting.
							if (!found) {
								SoundEngine.getInstance().setTransmit(false, SoundEngine.getInstance().getVoxMode());
							}
							AppLog.info(method, seq);
							// Clearing the pending press makes a third press start a new pair
							// instead of pairing with the second.
							lastKeyEvent = null;
							AppLog.warn(method, "LastKeyEvent Cleared.");

						} else {
							// A stale pending press is replaced, so this release becomes the first
							// of a possible new pair.
							lastKeyEvent = keyEvent;
							AppLog.warn(method, String.format("LastKeyEvent t=%d , %d msec ago.", keyEvent.getEventTime(), Math.abs(lastKeyEvent.getEventTime() - SystemClock.uptimeMillis())));

						}
					}
					else {
						lastKeyEvent = keyEvent;
						AppLog.warn(method, String.format("LastKeyEvent t=%d , %d msec ago.", keyEvent.getEventTime(), Math.abs(lastKeyEvent.getEventTime() - SystemClock.uptimeMillis())));

					}
					break;
			}


		}

	}

	/**
	 * Two short presses form a tap gesture; the gap between them selects PTT on or PTT off.
	 *
	 * @param durationDown duration of the first press
	 * @param gapDuration   gap between the first release and the second press
	 * @param durationUp  duration of the second press
	 * @return true if the gesture switched PTT
	 */
	private boolean matchPttGesture(long durationDown, long gapDuration, long durationUp) {
		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		if(controller == null){
			return false;
		}

		// Both presses must be under 100 ms to count as taps.
		boolean tapSequence = (durationDown < 100 && durationUp < 100) ;

		if (!tapSequence) {
			// no match for PTT possible
			return false ;
		}

		if ( controller == null) {
			// just abort
			return false;
		}

		// A gap under 200 ms switches PTT on, and 200 to 599 ms switches it off. From 600 ms up
		// nothing happens and the method returns false.
		final long OFF = 200 ;
		final long ON  = 600 ;
		boolean pttOn  = gapDuration < OFF ;
		// pttOff is also true whenever pttOn is, so both switching cases return true.
		boolean pttOff = gapDuration < ON  ;
		if (pttOn) {
			AppLog.error("MANDOWN", "PTT ON") ;
			// The controller is unmuted before PTT goes on.
			controller.setMuted(false);
			controller.setPtt(true, 1);
		}
		else if (pttOff ) {
			AppLog.error("MANDOWN", "PTT OFF") ;
			controller.setPtt(false, 1);
		}

		return pttOff ;

	}
	/**
	 * Switches PTT off while transmitting, otherwise on.
	 * @return false if there is no controller
	 */
	private boolean togglePtt() {
		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		if(controller == null){
			return false;
		}

		// The toggle follows the sound engine's transmit state. It returns true whenever a
		// controller exists.
		if (SoundEngine.getInstance().isTransmitActive()   ) {
			String method = "MANDOWN";
			AppLog.error(method, "PTT OFF");
			controller.setPtt(false, 1);
			return true;
		}
		else {
			String method = "MANDOWN";
			AppLog.error(method, "PTT ON");
			controller.setPtt(true, 1);
		}
		return true;
	}
	public void checkAlarm(Message message)
	{
		// Only message code 0 is evaluated, and the threshold is reread from settings each time.
		if (message.what == 0 ) {
			alarm_threshhold = AppSettings.getPttAlertTrigger() ;
			// This uses integer division by 4. With a threshold of 3, a count of 11 gives 2 and
			// sends no alert, while 12 gives 3 and sends one.
			if ((clickCount / 4) >= alarm_threshhold) {
				AppLog.error("MANDOWN", String.format(" ALARM DETECTED SENDING ALERT MBtnCount: %d MDTrigger: %d", clickCount, alarm_threshhold)) ;
				sendAlert();
				// after an alert, stop the transmit
				RiosSiteClient controller = RiosSiteClient.getLogonSite();
				if (controller != null) {
					controller.setPtt(false, 1);
				}
			}
			else {
				AppLog.warn("MANDOWN", String.format("CLEAR - NO ALERT MBtnCount: %d MDTrigger: %d", clickCount, alarm_threshhold)) ;
			}
			// The count is reset after every check, whether or not an alert was sent.
			clickCount = 0;
		}
	}


	void sendStatus(String status)
	{
		// Status is forwarded to the UI only when the show button events setting is on.
		if (! AppSettings.getShowButtonEvents())
		{
			return;
		}

		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		if (controller != null) {
			controller.notifyUiHandler(19, status);
		}
	}



	/**
	 * Handles headset plug events and media button key events.
	 * @param context the context
	 * @param intent  the received intent
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				AppLog.info("SONIM", "Headset Event Captured");
				String method = "SONIM";
				// clear the pending key event upon plug / unplug
				lastKeyEvent = null;
				// When the extra is absent, the earlier value is kept.
				if (intent.hasExtra("state")) {
					headsetPlugged = intent.getIntExtra("state", 0) == 1;
				}
				if (intent.hasExtra("microphone")) {
					microphonePlugged = intent.getIntExtra("microphone", 0) == 1;
				}
				String headsetDescription = String.format("headset event: name=%s state=%s microphone=%s",
						intent.getStringExtra("name"),
						headsetPlugged ? "plugged" : "unplugged",
						microphonePlugged ? "yes" : "no");
				sendStatus(headsetDescription);
				AppLog.warn(method, headsetDescription);
				SoundEngine.getInstance().getFocusController().setDeviceFlags(headsetPlugged,microphonePlugged);

				if (headsetPlugged) {

					SoundEngine.getInstance().setHeadsetMode(true);
				}
				else {
					SoundEngine.getInstance().setHeadsetMode(false);

				}
				// let the service re-evaluate audio focus
				Intent serviceIntent = new Intent(context, RIOSLiteService.class);
				serviceIntent.setAction("com.cyrevia.rioslite.audiofocus");
				context.startService(serviceIntent);
			}
			else
			if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

				RiosSiteClient controller = RiosSiteClient.getLogonSite();
				if(controller == null){
					return;
				}
				// Media buttons are ignored until logon is complete.
				if (! controller.isLogonComplete() ) {
					return;
				}
				AppLog.info("SONIM","@@@ MEDIA BUTTON EVENT @@@");
				KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

				int keyCode = keyEvent.getKeyCode();
				int action = keyEvent.getAction();
				AppLog.info("keycode", String.valueOf(keyCode));
				AppLog.info("action", String.valueOf(action));

				// Only play/pause and headset hook keys are handled. The key event is processed
				// before the button press is tracked.
				if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||  keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
					this.handleKeyEvent(keyEvent);
					if(action==KeyEvent.ACTION_DOWN){
						ButtonTracker.trackButton(1,true);
					} else if(action==KeyEvent.ACTION_UP){
						ButtonTracker.trackButton(1,false);
					}
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			if (RiosSiteClient.getLogonSite() != null) {
				Utils.stackTraceToString(e);
				StringBuilder sb = new StringBuilder();
				FileUtils.writeCrashReport(RIOSLiteApp.getInstance().getApplicationContext(), e, sb);
			}
		}

	}

}

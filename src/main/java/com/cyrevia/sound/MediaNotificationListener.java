/*
 * Handles side-key and PTT broadcasts. Without a logon site controller it only logs, plays a
 * transact tone for a Sonim PTT key down, and returns. With a controller it notifies the service,
 * may relaunch the app, and then dispatches on the intent action. Key downs record presses in
 * ButtonTracker under ids 2 to 5, and the matching key ups read back the held duration to decide
 * whether to alert, play a prompt or end PTT. Exceptions raised during dispatch are caught and
 * written as a crash report afterwards.
 */
package com.cyrevia.sound;

import android.content.Context;
import android.content.Intent;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.FileUtils;
import app.settings.Utils;

import com.cyrevia.rioslite.ButtonTracker;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.RIOSLiteService;

/**
 * Receives the Sonim side key broadcasts and the app's own PTT broadcasts
 * and forwards them to the controller.
 */
public class MediaNotificationListener extends androidx.legacy.content.WakefulBroadcastReceiver
{

	public MediaNotificationListener()
	{
		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		// The debug line is written only when a controller exists and button events are enabled in
		// settings.
		if (controller != null && AppSettings.getShowButtonEvents()) {
			controller.logDebug("MediaNotificationListener Instantiated");
		}
	}

	void triggerAlert()
	{
		// send an emergency for this asset through the controller
		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		if (controller != null) {
			controller.sendEmergency(RiosSiteClient.getAssetId(), true);
		}
	}

	/**
	 * Handles the side key and PTT broadcasts.
	 *
	 * @param context the context
	 * @param intent the received intent
	 */
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		final String SIDEBUTTONS = "SONIM";
		Exception oops = null;

		RiosSiteClient controller = RiosSiteClient.getLogonSite();
		if (controller != null) {
			if (AppSettings.getShowButtonEvents()) {
				controller.logDebug("MediaNotificationListener onReceive");
			}
			// Every broadcast that reaches dispatch first posts message 79 to the service,
			// whatever its action.
			controller.postToService(79, new Integer(15));
		} else
		{
			AppLog.error("RIOSLITE", "App Not Running in MediaNotificationListener") ;
			if (intent.getAction().equals("com.sonim.intent.action.PTT_KEY_DOWN")) {
				SoundEngine.getInstance().playTransactTone();
			}

			return;
		}
		try {

			// start the app when the service is not running
			if (RIOSLiteService.getInstance() == null && controller != null ) {
				// If the service instance is gone, the app's launch activity is started with
				// CLEAR_TOP before the action is handled.
				Intent i = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);

			}

			if (intent.getAction().equals("com.sonim.intent.action.YELLOW_KEY_DOWN")) {
				ButtonTracker.trackButton(2,true);

				// The check runs half a second past the trigger time: a trigger of 3 s gives 3500
				// ms, and the tone plays only if key 2 is still pressed then.
				long delayMillis = AppSettings.getAlertTriggerTime() * 1000 + 500 ;
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// still held after the alert trigger time
						if (ButtonTracker.isPressed(2)) {
							SoundEngine.getInstance().playEmergencyTone();
						}
					}
				};
				RIOSLiteService.getInstance().getHandler().postDelayed(runnable , delayMillis);


			} else if (intent.getAction().equals("com.sonim.intent.action.YELLOW_KEY_UP")) {

				long duration = ButtonTracker.trackButton(2, false);

				// Integer division makes the prompt need a whole second beyond the trigger: with a
				// trigger of 3, durations from 4000 to 59999 ms qualify, and -1 is excluded.
				if (duration < (1000 * 60)) { if( (duration / 1000) > AppSettings.getAlertTriggerTime() && duration != -1) {
					if (controller != null) {
						controller.playSoundPrompt();
					}
				}
				}
			} else if (intent.getAction().equals("com.sonim.intent.action.PTT_KEY_DOWN")
					|| intent.getAction().equals("com.cyrevia.rioslite.action.PTT_KEY_DOWN")) {
				ButtonTracker.trackButton(3, true);
				AppLog.info(SIDEBUTTONS, "Received PTT DOWN Message ");
				if (controller != null) {
					// In rapid PTT alert mode, a Sonim key down is deferred through the
					// controller's delayed PTT down, while the app's own broadcast acts at once.
					if (controller.udbHandler.isRapidPttAlert() && !intent.getAction().equals("com.cyrevia.rioslite.action.PTT_KEY_DOWN")) {
						controller.scheduleDelayedPttDown(4);
					} else {
						AppLog.info(SIDEBUTTONS, "Performing PTT DOWN Action ");

						// PTT is not requested again while the sound engine is already
						// transmitting.
						if (!SoundEngine.getInstance().isTransmitting()) {
							controller.setPtt(true, 4);
						}
					}
				} else {
					SoundEngine.getInstance().playTransactTone();
				}
			} else if (intent.getAction().equals("com.sonim.intent.action.PTT_KEY_UP")
				|| intent.getAction().equals("com.cyrevia.rioslite.action.PTT_KEY_UP")) {
				long duration = ButtonTracker.trackButton(3, false);
				AppLog.info(SIDEBUTTONS, String.format("Received PTT UP Message -- %d <--> %d ", duration, AppSettings.getPollIntervalMs()));

				// a short press from the side key
				if (duration < AppSettings.getPollIntervalMs() && duration != -1 && !intent.getAction().equals("com.cyrevia.rioslite.action.PTT_KEY_UP"))
				{
					// For a short side-key press, shorter than the poll interval, outside rapid
					// mode PTT is simply switched off.
					if (! controller.udbHandler.isRapidPttAlert()) {

						controller.setPtt(false, 4);
						return;
					}
					// In rapid mode a short press stops local transmit, reports the short click,
					// and clears the pending delayed down and the transmit timer.
					SoundEngine.getInstance().setTransmit(false, SoundEngine.getInstance().getVoxMode());
					if ( controller != null) {
						controller.onShortPttClick();
						controller.clearDelayedPttDown();
						controller.clearTransmitTimer();
					}
				} else {
					if (controller != null) {

						// For a long press or the app's own PTT up, pending delayed down and
						// transmit timer are cleared before PTT goes off.
						controller.clearDelayedPttDown();

						controller.clearTransmitTimer();
						AppLog.info("RIOSTAK", "Performing PTT UP Action ");
						controller.setPtt(false, 4);
						return;
					}

				}

			} else if (intent.getAction().equals("com.sonim.intent.action.SOS_KEY_DOWN")) {
				ButtonTracker.trackButton(4,true);

				// Unlike the yellow key, the SOS check runs at exactly the trigger time.
				long delay = (AppSettings.getAlertTriggerTime() * 1000);
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// still held after the alert trigger time
						if (ButtonTracker.isPressed(4)) {
							SoundEngine.getInstance().playStartupTone();
						}
					}
				};
				RIOSLiteService.getInstance().getHandler().postDelayed(runnable , delay);


			} else if (intent.getAction().equals("com.sonim.intent.action.SOS_KEY_UP")) {

				long duration = ButtonTracker.trackButton(4, false);

				// With a trigger of 3, durations from 3000 to 59999 ms raise the emergency,
				// because the second count is truncated.
				if ( (duration / 1000L) < 60.0  && (duration / 1000L) >= AppSettings.getAlertTriggerTime() && duration != -1 ) {
					triggerAlert();
				}
			} else if (intent.getAction().equals("com.sonim.intent.action.GREEN_KEY_DOWN")) {
				ButtonTracker.trackButton(5,true);


			} else if (intent.getAction().equals("com.sonim.intent.action.GREEN_KEY_UP")) {

				ButtonTracker.trackButton(5, false);

			} else if (intent.getAction().equals("com.cyrevia.rioslite.action.SETPTT_ASSET")) {

				controller.postToService(82,intent);

			} else if (intent.getAction().equals("com.cyrevia.rioslite.action.SETPTT_NET")) {

				controller.postToService(83,intent);

			} else if (intent.getAction().equals("com.cyrevia.rioslite.action.TOGGLE_MON")) {

				controller.postToService(85,intent);

			}


		}
		catch (Exception e) {
			oops = e ;
			e.printStackTrace();
		}
		// The crash report is written after the try block, and a failure while writing it is only
		// printed.
		if (oops != null ) {
			try {
				Exception ex = oops;

				Utils.stackTraceToString(ex);
				StringBuilder sb = new StringBuilder();
				FileUtils.writeCrashReport(RIOSLiteApp.getInstance().getApplicationContext(), ex, sb);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}

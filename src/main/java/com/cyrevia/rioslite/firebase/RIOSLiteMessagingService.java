/*
 * Handles incoming Firebase Cloud Messaging messages. onMessageReceived logs the sender and
 * payload, then processMessage reads the "textmsg" data field and acts on its prefix. Text
 * starting with "!.alert" carries a sub-command that acts on the RiosSiteClient singleton, when
 * one exists, and posts a local notification through showNotification. "!.resetc", "!.autologon",
 * "!.conalarm" and "!.keepalive" drive a connection reset, a service start, an alarm post and
 * keep-alive handling. Refreshed tokens go to RiosSiteClient.setPushToken. Every notification here
 * uses the same id resource, so each new one replaces the one before.
 */
package com.cyrevia.rioslite.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.settings.AppSettings;
import app.log.AppLog;
import app.garteren.RiosSiteClient;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteService;
import com.cyrevia.rioslite.activities.MainActivity;

import java.util.Map;

public class RIOSLiteMessagingService extends FirebaseMessagingService
{
	private String tag = "FIREBASE";

	/**
	 * Builds and posts a notification on the channel named by R.string.channel_id. Tapping it
	 * opens MainActivity and dismisses it. It uses the ringtone from AppSettings and a red light
	 * cycling 5000 ms on and 5000 ms off. Posting again with the same id updates the existing
	 * notification instead of adding another.
	 */
	private void showNotification(String title, int id, String content)
	{
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent mIntent = new Intent(this, MainActivity.class);
		// Request code 0 with FLAG_IMMUTABLE, so the activity intent cannot be altered by whoever
		// fires it.
		PendingIntent pi = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
		Uri alarmSound = AppSettings.getGcmRingtone();

		String NOTIFICATION_CHANNEL_ID = getResources().getString(R.string.channel_id);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.rioslite);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pi);
		builder.setSound(alarmSound);
		builder.setChannelId(NOTIFICATION_CHANNEL_ID);
		builder.setLights(Color.RED, 5000, 5000);

		Notification n = builder.build();
		// Light and sound set on the builder take effect only where channels do not govern them;
		// on channel-based Android the channel's settings apply.
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		manager.notify(id, n);
	}


	@Override
	public void onNewToken(String token)
	{
		AppLog.debug(tag,"Refreshed token: " + token);
		RiosSiteClient.setPushToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		AppLog.debug(tag, "From: " + remoteMessage.getFrom());

		if(remoteMessage.getData().size() > 0)
		{
			AppLog.debug(tag,"Message data payload: " + remoteMessage.getData());


		}

		if(remoteMessage.getNotification() != null)
		{
			AppLog.debug(tag,"Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
		// Runs for every message, whether or not it has a data or notification part.
		processMessage(remoteMessage);

	}

	protected void processMessage(RemoteMessage msg)
	{
		// Any exception in the dispatch is logged and swallowed. For example, a data map without
		// "textmsg" leaves textcmd null, and the first startsWith throws.
		try
		{
			// On platform levels below KITKAT the message is ignored entirely.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				Map<String, String> data = msg.getData();

				for(Map.Entry<String, String> info: data.entrySet())
				{
					String s = info.getKey() + "/" + info.getValue();
					AppLog.info("FIREBASE",s);
				}

				String textcmd = data.get("textmsg");
				String role   = data.get("senderid");
				AppLog.warn("FCM",String.format("Received FCM Message: %s from %s " ,textcmd ,role));

				String cmd="";

				if(textcmd.startsWith("!.alert"))
				{
					// "!.alert" is seven characters. "!.alert !.audible on" becomes " !.audible
					// on", which trim turns into "!.audible on".
					cmd=textcmd.substring(7).trim();
					if(cmd.startsWith("!.setdiagmode"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						if(client!=null)
						{
							client.setConnected(true);
							client.resetConnection("FCM: Diagnostics Mode.",true);
						}

						showNotification("RIOS Alert", R.string.gcm_offline_message,"Entering Diagnostic Reporting Mode");
					}

					else if(cmd.startsWith("!.audible on"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						if(client!=null)
						{
							client.setTxSecondary(true);
						}

						showNotification("RIOS Alert", R.string.gcm_offline_message,"Entering Audible Events Mode");
					}

					else if(cmd.startsWith("!.audible off"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						if(client!=null)
						{
							client.setTxSecondary(false);
						}

						showNotification("RIOS Alert", R.string.gcm_offline_message,"Exiting Audible Events Mode");
					}

					else if(cmd.startsWith("!.setloadtest1"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						if(client!=null)
						{
							client.setLocked(true);
							client.resetConnection("FCM: Load Test Mode.",true);
						}

						showNotification("RIOS Alert", R.string.gcm_offline_message,"Entering Load Test Mode");
					}

					else if(cmd.startsWith("!.getlogs"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						if(client!=null)
						{
							client.logRemote("fcm-request","Console Requested Logs");
							client.sendStats(this);
							client.logConnError();
						}

						showNotification("RIOS Alert", R.string.gcm_offline_message,"Sending Diagnostic Logs");
					}

					else if(cmd.startsWith("!.getgps"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						if(client!=null)
							client.notifyRefresh();

						showNotification("RIOS Alert", R.string.gcm_offline_message,"Sending Diagnostic Logs");
					}

					else if(cmd.startsWith("!.im"))
					{
						RiosSiteClient client = RiosSiteClient.getInstance();
						// The bar is escaped because split takes a regex. Exactly four fields are
						// needed: "!.im|x|Title|Body" shows title "Title" with body "Body". Any
						// other count shows nothing.
						String[] args = cmd.split("\\|");
						if(args.length==4)
						{
							showNotification(args[2], R.string.gcm_offline_message, args[3]);
						}
					}

					else if(cmd.startsWith("!.crash"))
					{
						// Posts message code 89 with no payload to the client's UI handler.
						RiosSiteClient.getInstance().notifyUiHandler(89,null);
					}

					//Helper message - simple version of notification
					else
						showNotification("RIOS Alert", R.string.gcm_offline_message, cmd);
				}

				//Commanded Server Reset
				else if(textcmd.startsWith("!.resetc"))
				{
					AppLog.error("KEEP-ALIVE","SERVER REQUESTED CONNECTION RESET!");
					RiosSiteClient client = RiosSiteClient.getInstance();
					if(client!=null)
					{
						client.logDebug("FCM Reset Received");
						// Clears any lock set by a load-test command and marks the client
						// disconnected before the reset. It then posts service code 75.
						client.setLocked(false);
						client.setConnected(false);
						client.resetConnection("SERVER-TIMEOUT",true);

						client.postToService(75, null);
					}
					showNotification("RIOS Alert", R.string.gcm_offline_message, "Administrator has Reset the Connection");

				} //Commanded Server Reset

				// Login Request
				else if(textcmd.startsWith("!.autologon"))
				{
					RiosSiteClient client = RiosSiteClient.getInstance();
					if(client!=null)
					{
						// Returns without starting the service or notifying while a connection
						// attempt is already in progress, so no second logon is requested.
						if (client.isConnecting())
						{
							return;
						}
					}
					AppLog.error("KEEP-ALIVE","SERVER REQUESTED AUTO-LOGON");
					// Explicit start request to RIOSLiteService carrying autostart=true and the
					// requester label "FCM:Server".
					Intent svcRequest = new Intent(this, com.cyrevia.rioslite.RIOSLiteService.class);
					svcRequest.setAction("com.cyrevia.rioslite.startservice");
					svcRequest.putExtra("autostart",true);
					svcRequest.putExtra("requester","FCM:Server");
					startService(svcRequest);

					showNotification("RIOS Alert", R.string.gcm_offline_message, "Administrator Sent Auto-Logon Request");
				}

				else if(textcmd.startsWith("!.conalarm"))
				{
					AppLog.error("KEEP-ALIVE","SERVER REQUESTED CONN ALARM");
					RiosSiteClient client = RiosSiteClient.getInstance();
					if(client!=null)
					{
						client.logDebug("FCM Connection Loss Alarm Received");
						// Posts service code 76 with the client as payload. No notification is
						// shown for this command.
						client.postToService(76,client);
					}

				}

				else if(textcmd.startsWith("!.keepalive"))
				{
					AppLog.warn("KEEP-ALIVE",String.format("FCM REQUESTED KEEPALIVE: (%s)",textcmd));
					RiosSiteClient client = RiosSiteClient.getInstance();
					if(client!=null)
					{
						// Passes the whole text, prefix included, so any parameters after
						// "!.keepalive" reach the client.
						client.handleFcmTrigger(textcmd);
					}
				}
			}
		}

		catch (Exception e)
		{
			AppLog.info("FIREBASE","Error while processing message");
			e.printStackTrace();
		}
	}

}

/*
 * Receives each refreshed Firebase messaging token, logs it at debug level and passes it straight
 * to RiosSiteClient.setPushToken through a private helper.
 */
package com.cyrevia.rioslite.firebase;

import app.log.AppLog;
import app.garteren.RiosSiteClient;

import com.google.firebase.messaging.FirebaseMessagingService;

public class RIOSLiteInstanceIdService extends FirebaseMessagingService
{
	private String tag = "FireBaseService";

	@Override
	public void onNewToken(String token)
	{
		AppLog.debug(tag,"Refreshed token: " + token);
		//Post the token back to the site client
		sendRegistrationToken(token);
	}

	private void sendRegistrationToken(String tok)
	{
		RiosSiteClient.setPushToken(tok);
	}
}

/*
 * Holds a text message addressed to an object id, and formats it as a pipe-separated command using
 * the port found for that id.
 */
package com.cyrevia.rioslite.dialog;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.Port;

public class ObjectMessage {

	public String text;
	public int objectId;
	public int kind;


	public ObjectMessage(int objectId, int kind, String message) {

		this.text = message;
		this.objectId = objectId;
		this.kind = kind;
		return;
	}

	public String formatMessage() {

		RiosSiteClient.getLogonSite();
		Port p = TalkGroupRegistry.findPort(objectId);
		// For example, portId 7, label Alpha and text hi give "!.im|7|Alpha|hi". p is used without
		// a check, so objectId must resolve to a port.
		return String.format("!.im|%d|%s|%s", p.portId, p.getLabel(), text);

	}

}

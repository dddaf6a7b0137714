package com.cyrevia.chat;

import app.garteren.TalkGroupRegistry;
import app.settings.Port;

import java.util.Locale;

/**
 * A chat member as the lists show it: its cmid ("net.port" or "net.port.slot") and its alias
 * name. Made from a site alias, a bare cmid (the alias is looked up) or a port.
 */
public class RIOSChatAlias {

	private final String cmidStr;
	private final String alias;

	public RIOSChatAlias(Chat.ChatmemberAlias ca) {
		cmidStr = ca.getCmid().getCmidStr();
		alias = ca.getAlias();
	}

	public RIOSChatAlias(Chat.Cmid cmid) {
		cmidStr = cmid.getCmidStr();
		Chat.ChatmemberAlias ca = ChatController.getInstance().getAliasObject(cmid);
		alias = (ca != null) ? ca.getAlias() : cmidStr;
	}

	public RIOSChatAlias(Port port) {
		cmidStr = String.format(Locale.US, "%d.%d", port.getNetId(), port.getPortNumber());
		alias = port.getLabel();
	}

	public String getCmidStr() {
		return cmidStr;
	}

	/** The port the cmid names ("net.port"), or null. */
	private Port findPort() {
		String[] parts = cmidStr.split("\\.");
		if (parts.length < 2)
			return null;
		try {
			return TalkGroupRegistry.findPort((Integer.parseInt(parts[0]) << 16) | Integer.parseInt(parts[1]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean isAssetInUse() {
		Port port = findPort();
		return port != null && port.isPortActive();
	}

	/** A slot alias ("net.port.slot") is a radio behind its port. */
	public boolean isRemoteRadio() {
		return cmidStr.split("\\.").length > 2;
	}

	@Override
	public String toString() {
		return alias;
	}
}

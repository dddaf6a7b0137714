/*
 * Holds one chat conversation in one of two modes: Legacy, identified by a number and an ordered
 * array of port numbers, or New, backed by a Chat.Chatroom whose members give the aliases and CMID
 * strings. Member queries branch on mode, while the ordered list of ChatItem entries works the
 * same way in both.
 */
package app.settings;

import app.garteren.TalkGroupRegistry;
import app.stp.pdu.DestinationListIe;
import app.stp.pdu.TransmissionBase;

import com.cyrevia.chat.Chat;
import com.cyrevia.chat.RIOSChatAlias;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A class for a Chat-Session.
 */

public class ChatSession extends TransmissionBase
{
	public enum ChatMode { Legacy, New };

	/**
	 * Stays Legacy unless the Chatroom constructor sets New; setChatroom does not change it.
	 */
	public ChatMode mode = ChatMode.Legacy;
	public UUID uuid = UUID.randomUUID();
	public int number = 0;
	public boolean dirty;
	public int unreadCount = 0;
	public String name = "newChat";
	public int flags = 0;
	/**
	 * Empty by default, so a session made with the no-argument constructor reports zero members.
	 */
	private int[] legacyPorts = {};
	private ArrayList<ChatItem> entries = new ArrayList<>(10);
	private Chat.Chatroom chatroom = null;
	DestinationListIe payload;

	public ChatSession()
	{
		super(10);
	}

	@Override
	public int bodyLength()
	{
		// Example: with the default name "newChat" (7 characters) this gives 7 + 4 + 20 = 31, plus
		// the payload's total length.
		return name.length() + 4 + 20 + payload.totalLength();
	}

	public void addText(int recipient, String text)
	{
		entries.add(new ChatItem(recipient, text));
	}

	public void addMessage(Chat.ChatMessage message)
	{
		entries.add(new ChatItem(message));
	}

	public void addEntry(ChatItem entry)
	{
		entries.add(entry);
	}

	public void clearEntries(){ entries.clear(); }

	/** A received item for this session (a reassembled file is already in it). */
	public void onChatItem(ChatItem item)
	{
		// Duplicates, as judged by ChatItem's equals, are skipped, so a repeated delivery adds the
		// item only once.
		if (!entries.contains(item))
			addEntry(item);
	}

	public ChatSession(Chat.Chatroom chatroom)
	{
		super(10);
		name = chatroom.getChatroomName();
		this.chatroom = chatroom;
		this.mode = ChatMode.New;
		entries = new ArrayList<>(10);
		legacyPorts = new int[0];
	}

	public ChatSession(int number, String name, int[] legacyPorts)
	{
		super(10);
		this.number = number;
		this.name = name;
		this.legacyPorts = legacyPorts;

		entries = new ArrayList<>(10);
	}

	public String[] getMemberCmids()
	{
		if(mode == ChatMode.New)
		{
			List<Chat.ChatroomMember> members = chatroom.getChatroomMembersList();
			String[] result = new String[members.size()];
			for(int i=0; i < members.size(); ++i)
			{
				Chat.Cmid cmid = members.get(i).getCmid();
				result[i] = cmid.getCmidStr();
			}
			return result;
		}
		return new String[0];
	}

	public int getChatroomNumber()
	{
		// Checks the chatroom rather than the mode, so a Legacy session given one through
		// setChatroom still reports its number; 0 means no chatroom.
		if(chatroom != null) {
			Chat.Crid crid = chatroom.getCrid();
			return crid.getCridNum();
		}
		return 0;
	}

	public RIOSChatAlias getAlias(int index)
	{
		if(mode == ChatMode.Legacy)
		{
			// In Legacy mode index selects a port, in New mode a chatroom member; it must be below
			// memberCount.
			int portNum = legacyPorts[index];
			return new RIOSChatAlias(TalkGroupRegistry.findPort(portNum));
		}
		Chat.ChatroomMember m = chatroom.getChatroomMembersList().get(index);
		Chat.Cmid cmid = m.getCmid();
		return new RIOSChatAlias(cmid);
	}

	public ChatItem getEntry(int index)
	{
		if(index < entries.size()) {
			return entries.get(index);
		}
		// An index at or past the end gives null instead of an exception.
		return null;
	}

	public Chat.Chatroom getChatroom()
	{
		if(mode == ChatMode.New) {
			return chatroom;
		}
		return null;
	}

	public int entryCount()
	{
		return entries.size();
	}

	public int memberCount()
	{
		if(mode == ChatMode.Legacy)
			return legacyPorts.length;
		return chatroom.getChatroomMembersCount();
	}

	public int[] getLegacyPorts()
	{
		return legacyPorts;
	}

	public boolean matchesPorts(int[] ports)
	{
		// Order matters: {1,2} against {2,1} gives false, because each position is compared only
		// with its own.
		if(ports.length != legacyPorts.length) {
			return false;
		}

		int count = 0;
		for(int i=0; i < ports.length; ++i)
			if(ports[i] == legacyPorts[i]) {
				count++;
			}

		return count == ports.length;
	}

	public void setChatroom(Chat.Chatroom value)
	{
		chatroom = value;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

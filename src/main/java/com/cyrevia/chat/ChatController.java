/*
 * Runs the client side of a chat service. It builds protobuf PDUs for an API session and sends
 * them through the site client, and it dispatches the PDUs that come back. Incoming PDUs enter
 * through handle_PBApi_Message, which sends chat payloads on to handle_ChatPDU and from there to
 * event handlers. Those handlers keep MyChatRooms in step with the site client and notify the UI.
 * Files are sent in 50000-byte fragments and rebuilt on receipt by FileMessage entries keyed by
 * message ID. Every outgoing PDU reuses the one random session ID of the instance, and
 * setSvcCallback must be called before postKeepAliveRequest.
 */
package com.cyrevia.chat;

import android.os.Handler;
import android.os.Message;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.ChatItem;
import app.settings.ChatSession;
import app.settings.Port;

import com.google.protobuf.ByteString;
import com.cyrevia.chat.Api.ApiSessionPduType;
import com.cyrevia.chat.Api.Pdu;
import com.cyrevia.chat.Chat.ChatMessage;
import com.cyrevia.chat.Chat.ChatMessageType;
import com.cyrevia.chat.Chat.ChatPdu;
import com.cyrevia.chat.Chat.ChatmemberAlias;
import com.cyrevia.chat.Chat.Chatroom;
import com.cyrevia.chat.Chat.ChatroomMember;
import com.cyrevia.chat.Chat.Cmid;
import com.cyrevia.chat.Chat.Crid;
import com.cyrevia.chat.Chat.PduAddChatMembersReq;
import com.cyrevia.chat.Chat.PduChatSessionParameters;
import com.cyrevia.chat.Chat.PduDeleteChatMembersReq;
import com.cyrevia.chat.Chat.PduDeleteChatroomReq;
import com.cyrevia.chat.Chat.PduSendMessageReq;
import com.cyrevia.chat.Chat.PduType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

////////////////////////////////////////////////////////////////
///
///  CLASS : ChatController
///
///  Responsible for the overall management of the Chat module.
///
///////////////////////////////////////////////////////////////

public class ChatController {

	/**
	 * Sent to the server in CREATE_SESSION_REQ as the keep-alive send interval. The receive
	 * timeout adds 60 seconds to it, giving 1860.
	 */
	public static final int  ChatKeepAliveInterval  = 1800; // default seconds (30 minutes)
	public static final int  ChatKeepAliveTimeout   = ChatKeepAliveInterval+60; // keep alive timeout in seconds
	static final String LOG_TAG = "PBCHAT";
	
	/**
	 * UTC zone used for both calendars in getTimeStamp, so local time-zone offsets cancel out.
	 */
	static TimeZone timeZone = TimeZone.getTimeZone("UTC");

	/**
	 * Returns whole seconds since 1970-01-01 UTC as the difference of two UTC calendars, truncated
	 * by integer division. For example, 90500 ms gives 90.
	 */
	public static int getTimeStamp()
	{
		Calendar now = Calendar.getInstance(timeZone);
		Calendar epoch = Calendar.getInstance(timeZone);
		
		epoch.set(1970, 0, 1, 0, 0, 0);
		
		long milli_secs = now.getTimeInMillis() - epoch.getTimeInMillis( );
				
	    return (int) (milli_secs / 1000);
	}
		
	///////////////////////////////////////////////
	///  Data Members of class ChatController
	///////////////////////////////////////////////
	
	UUID myApiSessionId = UUID.randomUUID();
	
	/**
	 * Chatrooms this client currently belongs to. Entries are added and replaced by the update
	 * handlers and looked up by crid number in findChatroom.
	 */
	public ArrayList<Chat.Chatroom> MyChatRooms = new ArrayList<Chat.Chatroom>(); 
	
	/**
	 * Set by every constructor call, so getInstance returns the most recently constructed
	 * controller.
	 */
	private static ChatController mInstance = null;
	
	/**
	 * Handler used by postKeepAliveRequest to schedule keep-alives. It must be set through
	 * setSvcCallback first.
	 */
	Handler svcCallback = null;
	
	/**
	 * Alias table filled by loadAliasList. getSiteAliasList creates an empty list on first use.
	 */
	private List<Chat.ChatmemberAlias> mAliasList;
	
	/**
	 * Cached own member id, built lazily by getMyCmid and cleared by stopAPIsession.
	 */
	private Chat.Cmid myCmid;
	
	/**
	 * Static list of incoming file transfers in progress, one per message ID.
	 * handleFileChatMessage removes an entry once its file is complete.
	 */
	private static ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>(); 
	
	/**
	 * Class to support collecting and file building sent with many fragments.
	 */
	class FileMessage
	{
		/**
		 * FM_INIT lasts until beginReceive. FM_DOWNLOADING is set once the output stream opens,
		 * FM_ERROR after an open, write or flush failure, and FM_COMPLETE after finishReceive.
		 */
		public static final int FM_INIT = 0;
		public static final int FM_DOWNLOADING = 1;
		public static final int FM_ERROR = 2;
		public static final int FM_COMPLETE = 3;
		
		/**
		 * Sizes the reusable copy buffer to the first fragment's data. appendFragement enlarges it
		 * when a later fragment is bigger.
		 */
		public FileMessage(Chat.ChatMessage firstMessage) {
			this.firstMessage = firstMessage;
			this.msgBuffer = new byte[firstMessage.getMessageData().size()];
		}
		
		private byte[] msgBuffer = null;
		File file;
		Chat.ChatMessage firstMessage;
		FileOutputStream fos;
		/**
		 * Running byte total. It is compared with the file size carried by the first fragment to
		 * detect completion.
		 */
		long bytesReceived = 0;
		long lastFragment = 0;
		int status = FM_INIT;
		
		/**
		 * @return the crID
		 */
		public int getCRID() {
			// The chatroom, message ID and sender always come from the first fragment, not from
			// later ones.
			return firstMessage.getCrid().getCridNum();
		}
		/**
		 * @return the messageID
		 */
		public ByteString getMessageID() {
			return firstMessage.getMessageId();
		}
		/**
		 * @return the senderID
		 */
		public Chat.Cmid getSenderID() {
			return firstMessage.getSenderCmid();
		}
				
		public boolean isDownloading()
		{
			return status == FM_DOWNLOADING;
		}
		
		public boolean isComplete()
		{
			return status == FM_COMPLETE;
		}
		
		/**
		 * Opens a snapshot file named after the sanitized file name. With no site client it
		 * returns false but leaves the status at FM_INIT, so appendFragement still rejects every
		 * fragment.
		 */
		public boolean beginReceive()
		{
			RiosSiteClient siteClient = RiosSiteClient.getInstance();
			
			if (siteClient == null)
				return false;
			
			String name = baseFileName(firstMessage.getFileName());
			// A null base name leaves file null, and the check below then marks the transfer as
			// failed.
			file = (name != null) ? siteClient.getSnapshotFile(name) : null;
			
			if (file != null ) {
				try {
					fos = new FileOutputStream(file);
					status = FM_DOWNLOADING;
				}
				catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
					file = null;
				}
			}

			
			// Covers both a rejected name and a stream that failed to open.
			if (file ==null) {
				status = FM_ERROR;
				return false;
			}
			return true;

		}
		
		/**
		 * Turns backslashes into slashes so both separator styles are stripped, then keeps the
		 * last path element. For example, "C:\pics\a.jpg" gives "a.jpg". A null name, an empty
		 * result, or a result of "." or ".." gives null.
		 */
		private String baseFileName(String name)
		{
			if (name == null)
				return null;
			String base = new File(name.replace('\\', '/')).getName();
			if (base.length() == 0 || base.equals(".") || base.equals(".."))
				return null;
			return base;
		}
		/**
		 * Copies the fragment through a read-only ByteBuffer into msgBuffer and writes it to the
		 * file. Fragments are written in the order they arrive; their numbers are only logged.
		 */
		public boolean appendFragement(Chat.ChatMessage m)
		{
			if (!isDownloading())
				return false;
			
			ByteString data = m.getMessageData();
			
			int size = m.getMessageData().size();
			
			
			ByteBuffer buf = data.asReadOnlyByteBuffer();
			
			// The buffer only grows, so a smaller fragment reuses the larger array and only its
			// first size bytes are written.
			if (size > msgBuffer.length)
				msgBuffer = new byte[size];
			
			
			buf.get(msgBuffer, 0, size);
			
			try {
				fos.write(msgBuffer, 0, size);
				bytesReceived += size;
				
				AppLog.warn("FRAGS", String.format("FRAG #%d / %d  size=%d totalRx=%d total=%d", 
						m.getFragmentNumber(), m.getLastFragmentNumber(), size, bytesReceived, firstMessage.getFileSize()));
				
				
				// Equality with the announced size ends the transfer. For a 120000-byte file,
				// fragments of 50000, 50000 and 20000 bytes reach 120000 on the third one, and
				// finishReceive is called.
				if (bytesReceived == firstMessage.getFileSize())
					finishReceive();
				return true;
				
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				// The stream is closed on write failure, and returning false keeps
				// handleFileChatMessage from posting a completion message.
				status = FM_ERROR;
				try {
					fos.close();
				}
				catch (IOException ce) {
					ce.printStackTrace();
				}
			}
			return false;
		}
		
		
		/**
		 * Flushes and closes the file. Only success sets FM_COMPLETE, which handleFileChatMessage
		 * checks after each append.
		 */
		public boolean finishReceive()
		{
			try {
				fos.flush();
				fos.close();
				status = FM_COMPLETE;
				return true;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				status = FM_ERROR;
			}
			return false;
		}
	};

	
    public ChatController() {
    	// Registers this instance as the one getInstance hands out.
    	mInstance = this;
    }
    
    public static ChatController getInstance() {
        if(mInstance == null) {
            mInstance = new ChatController();
        }
        return mInstance;
    }
    
    ///////////////////////////////////////////////
    ///  Event Handlers
    ///////////////////////////////////////////////
	private void Event_ChatroomAdded(int crId, Chat.Chatroom cr)
	{
		// Records the room in the local list, then in the site client, then notifies the UI with
		// command code 54. The order lets later findChatroom calls see the room.
		RiosSiteClient siteClient = RiosSiteClient.getInstance();
		
		if (siteClient == null)
			return;

		addChatroom(crId, cr);

		siteClient.addChatroom(cr);
		
		NotifyUI(54, cr);
		
	}
	
	private void Event_ChatroomChanged(Chat.Chatroom cr)
	{
		// The caller has already swapped the local copy; this only updates the site client and
		// sends command code 56 to the UI.
		AppLog.info(LOG_TAG, "Event_ChatroomChanged: ");
		
		RiosSiteClient siteClient = RiosSiteClient.getInstance();
		
		if (siteClient == null)
			return;
		
		
		siteClient.updateChatroom(cr);
		
		NotifyUI(56, cr);
	}
	
	private void Event_ChatroomDeleted(Chat.Chatroom cr)
	{
		// Removes the room from the site client first, then from the local list by crid number,
		// and finally sends command code 55 to the UI.
		RiosSiteClient siteClient = RiosSiteClient.getInstance();
		
		if (siteClient == null)
			return;
		
		siteClient.removeChatroom(cr);
		
		int crId = cr.getCrid().getCridNum();
		
		removeChatroom(crId);
		
		NotifyUI(55, cr);
	}		
	
    private void Event_Pdu_ChatroomHistory(Chat.PduChatroomHistoryResp cr)
	{
		// Hands every message in the history response to the site client as one list. MyChatRooms
		// is not touched.
		RiosSiteClient siteClient = RiosSiteClient.getInstance();
		
		if (siteClient == null)
			return;
		

		List<Chat.ChatMessage> msgList = cr.getMessageList();
		
		siteClient.onChatMessages(msgList);
	}
	
    private void Event_Pdu_ChatroomUpdatedInd(Chat.PduChatroomUpdatedInd u)
	{
    	// For each updated room, works out whether this client is still a member. A room it no
    	// longer belongs to is deleted locally, an unknown room is added, a room with one member
    	// left triggers leaving, and any other room replaces its older copy.
    	AppLog.info(LOG_TAG, "ChatRoom Update: ");
    	
		List<Chat.Chatroom> list = u.getUpdatedChatroomsList();
		
		for (Chat.Chatroom cr : list) {
			
    		int crId = cr.getCrid().getCridNum();

    		boolean ImInThisChatroom = false;

    			List<Chat.ChatroomMember> members = cr.getChatroomMembersList();
    		
    			// An own member id starting with "@" counts as a member of every updated room, so
    			// the member scan is skipped.
    			if (getMyCmid().getCmidStr().startsWith("@"))
    			{
    				ImInThisChatroom = true;
    			} 
    			else {
    				for (Chat.ChatroomMember m : members) {
    					// Membership is an exact string comparison of member id strings.
    					if (m.getCmid().getCmidStr().compareTo(getMyCmid().getCmidStr())==0 ) {
    						ImInThisChatroom = true;
    						break;
    					}
    				}
    			}
    			
    			if (ImInThisChatroom == false )
    			{
    				Chat.Chatroom myChatRoom = findChatroom(crId);   					// Not a member any more: treat the chatroom as deleted.
    				// Rooms not known locally are ignored here, since there is nothing to delete.
    				if (myChatRoom != null)
    				{
    					Event_ChatroomDeleted(myChatRoom);
    				}
    				continue;
    			}

    		///  See if this chatroom is in my list already
    		///
    		
    		Chat.Chatroom oldCr = findChatroom(crId);
    		
    		// New rooms are added before the single-member check. A new room listing only this
    		// client is therefore added, and a later update with one member makes it leave.
    		if (oldCr == null) {
    			Event_ChatroomAdded(crId, cr);	// Add to list
    			continue;
    		}
    		
    		// Leaving sends a member-delete request for this client. The local list is left
    		// unchanged at this point.
    		if (lastInRoom(cr))
    		{
    			/// Only one member left: leave the room.
    			///
    			leaveChatroom(cr.getCrid());
    			continue;
    		}
    		

    		/// Add it to the list (replacing same id with latest revision)
    		///
    		
    		removeChatroom(crId);
    		// Remove-then-add by crid number replaces the older revision, since addChatroom never
    		// checks for duplicates.
    		addChatroom(crId, cr);	// Changed to list
    		
    		Event_ChatroomChanged(cr);  // Update UI with changed chatroom
    		
    	} 

	}
    
    /**
     * Process Incoming Messages 
     * 
     * Supports Text or Files.  
     * File messages arrive in fragments.
     * 
     * @param message
     */
    private void Event_Pdu_MessageInd(Chat.ChatMessage message)
	{
		AppLog.info(LOG_TAG, "Incoming Chat Message: ");
		
		// Messages for a chatroom unknown to the site client are dropped. Message types other than
		// the three cases below are ignored.
		RiosSiteClient siteClient = RiosSiteClient.getInstance();
		
		if (siteClient == null)
			return;
		
		if (siteClient.getChatRoom(message.getCrid().getCridNum()) == null)
			return;
		
		/// Not all message types are handled.
		///
		
		switch (message.getMessageType().getNumber()) {
		
		case ChatMessageType.TEXT_UTF8_VALUE:
			siteClient.onChatMessage(message);
			break;
			
		case ChatMessageType.PICTURE_JPG_VALUE:
			// JPEG pictures arrive as a single message, unlike FILE_ANY, which is fragmented.
			siteClient.onSnapshot(message);
			break;
			 
		case ChatMessageType.FILE_ANY_VALUE:
			handleFileChatMessage(message);  // adds file fragments until the entire message has been received.
			break;
		}

	}
    
    
    ///////////////////////////////////////////////
    ///  Methods
    ///////////////////////////////////////////////
    
    private void NotifyUI(int SiteClinetService_cmd, Object data)
    {
    	// Forwards the command code and payload to the site client's activity notification.
    	RiosSiteClient.notifyActivity(SiteClinetService_cmd, data);
    }

    private void addChatroom(int crid, Chat.Chatroom chatroom)
    {
    	// Appends without checking duplicates; the update handler removes any existing entry
    	// first. The crid argument is not used.
    	MyChatRooms.add(chatroom);
    }
	   
    private Chat.ChatmemberAlias createCmid(String string, String slot) {
    	// Builds an alias entry pairing a member id string with a display label.
    	Cmid cmid = Chat.Cmid.newBuilder().setCmidStr(string).build();
		
		return Chat.ChatmemberAlias.newBuilder().setAlias(slot).setCmid(cmid).build();
	}
	
	/**
	 * Searches and returns an existing FileMesage in our list of these or null if not found.
	 * @param messageID
	 * @return the existing file message or null if not found in our list.
	 */
	private FileMessage findFileMessage(ByteString messageID)
	{
		// Linear scan comparing raw message ID bytes. Returns the first match, or null.
		for (int x=0; x<fileMessages.size(); x++) {
			FileMessage m = fileMessages.get(x);
			if (Arrays.equals(m.getMessageID().toByteArray(), messageID.toByteArray()) ) 
				return m;			
		}		
		return null;
	}
	   
    private ByteString getApiSession()
    {
    	// Returns a 16-byte copy of myApiSessionId, so every request in this instance carries the
    	// same session ID.
    	return ByteString.copyFrom(getGuidAsByteArray(this.myApiSessionId));
    }

	/**
	 *  Returns the current chat session.
	 * @return
	 */
	public static ChatSession getCurrentSession() {
		return mCurrentSession;
	}

    /**
     * Writes the UUID big-endian: most significant long first, top byte first. For example,
     * 00112233-4455-6677-8899-aabbccddeeff becomes the bytes 00 11 22 … ff in that order.
     */
    public static byte[] getGuidAsByteArray(UUID uuid) {
        long mb = uuid.getMostSignificantBits();
        long lb = uuid.getLeastSignificantBits();
        byte[] result = new byte[16];
        result[0]  = (byte)(mb >>> 56);
        result[1]  = (byte)(mb >>> 48);
        result[2]  = (byte)(mb >>> 40);
        result[3]  = (byte)(mb >>> 32);
        result[4]  = (byte)(mb >>> 24);
        result[5]  = (byte)(mb >>> 16);
        result[6]  = (byte)(mb >>> 8);
        result[7]  = (byte)(mb >>> 0);
        result[8]  = (byte)(lb >>> 56);
        result[9]  = (byte)(lb >>> 48);
        result[10] = (byte)(lb >>> 40);
        result[11] = (byte)(lb >>> 32);
        result[12] = (byte)(lb >>> 24);
        result[13] = (byte)(lb >>> 16);
        result[14] = (byte)(lb >>> 8);
        result[15] = (byte)(lb >>> 0);
        return result;
    }

	private boolean lastInRoom(Chatroom cr) 
	{
		// True only for exactly one member; an empty member list gives false.
		return cr.getChatroomMembersList().size() == 1;
	}

	private void removeChatroom(int crid)
	{
		Chatroom rc = null;
		
		// Scans the whole list, and the last entry with a matching crid number is the one passed
		// to ArrayList.remove.
		for (int x=0; x<MyChatRooms.size(); x++)
		{
			Chatroom c = MyChatRooms.get(x);
				
			if (c.getCrid().getCridNum() == crid)
				rc = c;
		}
		
		MyChatRooms.remove(rc);
    }
    
    /**
     * Built once and reused, because the session ID it carries never changes for this instance.
     */
    Pdu keepAlivePDU = null;
    
    private void sendKeepAliveMessage()
    {
    	if (keepAlivePDU==null) {
		    ByteString guid = ByteString.copyFrom(ChatController.getGuidAsByteArray(myApiSessionId));
	
		    keepAlivePDU = Api.Pdu.newBuilder().
		    		setApiSessionPduType(ApiSessionPduType.KEEPALIVE_SESSION_IND).
		    		setSessionID(guid).
		    		build();
		}
		
		sendPDU(keepAlivePDU);
	}
    
	
	/////////////////////////////////////////////////////////////////////////
	///
	///    Public Send Methods
	///
	/////////////////////////////////////////////////////////////////////////
	
	/////////////////////////////////////////////////////////////////////////
	///  PBApi::startAPIsession()
	/////////////////////////////////////////////////////////////////////////
	///
    ///    This method sends a start API session message to the command server.
	///
	/////////////////////////////////////////////////////////////////////////
	public void startAPIsession() {
		
		// Requests a session with the 1800 s send interval, the 1860 s receive timeout, the
		// session ID and a chat extension naming this client.
		ByteString guid = ByteString.copyFrom(getGuidAsByteArray(myApiSessionId));
    	PduChatSessionParameters chatSession = Chat.PduChatSessionParameters.newBuilder().setMyCmid(getMyCmid()).build();

	    ChatPdu chatPdu = Chat.ChatPdu.newBuilder().
	    						setPduType(PduType.CHAT_SESSION_PARAMETERS).
	    						setChatSessionParameters(chatSession).
	    						build();
	    
    	Api.Pdu request = Api.Pdu.newBuilder().
	    		setApiSessionPduType(ApiSessionPduType.CREATE_SESSION_REQ).
	    		setKeepaliveSendIntervalSec(ChatKeepAliveInterval).
	    		setKeepaliveReceiveTimeoutSec(ChatKeepAliveTimeout).
	    		setSessionID(guid).
	    		setExtension(Chat.chatPdu,chatPdu) .
				build();
	    
		sendPDU(request);
		// Set after sending. While true, ERROR_IND and DESTROY_SESSION_IND in handle_PBApi_Message
		// resend the create request with the same session ID.
		isStarted =  true;
	}
	
    private boolean isStarted = false;

	/////////////////////////////////////////////////////////////////////////
	///  PBApi::stopAPIsession()
	/////////////////////////////////////////////////////////////////////////
	///
    ///    This method sends a stop API session message to the command server.
	///
	/////////////////////////////////////////////////////////////////////////
	public void stopAPIsession() {
		
		// Cleared before the destroy request goes out, so a later DESTROY_SESSION_IND does not
		// restart the session.
		isStarted  = false;
		// Cleared so the next getMyCmid rebuilds it from the current chat member id.
		myCmid = null; // force getMyCmid to refetch Cmid.
		
		ByteString guid = ByteString.copyFrom(getGuidAsByteArray(myApiSessionId));
		Api.Pdu request = Api.Pdu.newBuilder().
				setApiSessionPduType(ApiSessionPduType.DESTROY_SESSION_REQ).
	    		setSessionID(guid).build();
		sendPDU(request);
	}
    
	
	/////////////////////////////////////////////////////////////////////////
	///  PBApi::addMembers()
    ///   PDU type: PduType.ADD_CHATMEMBERS_REQ
    /////////////////////////////////////////////////////////////////////////
	///
    ///    This method sends a message to the server to add additional members
    ///  to a chatroom that already exists.
	///
	/////////////////////////////////////////////////////////////////////////
    public void addMembers(Crid crid, List<Cmid> members) {
    	
    	// Wraps the member list and crid in a chat PDU carried as an extension of an API PDU with
    	// the session ID. deleteChatroom, removeMembers and the send methods use the same
    	// layering.
    	PduAddChatMembersReq addMembers = Chat.PduAddChatMembersReq.newBuilder().addAllMembers(members).setCrid(crid).build();
		
    	ChatPdu chatPdu  = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.ADD_CHATMEMBERS_REQ ).
				setAddChatmembersReq(addMembers).build();
		    
		Api.Pdu request = Api.Pdu.newBuilder()
				.setSessionID(getApiSession())
				.setExtension(Chat.chatPdu,chatPdu)
				.build();

		sendPDU(request);
	}

	/////////////////////////////////////////////////////////////////////////
	///  PBApi::createChatSession()
    ///   PDU type: PduType.CREATE_CHATROOM_REQ
    /////////////////////////////////////////////////////////////////////////
    ///
    ///   This method sends a message to the server to create a new chatroom.   
    ///	  A list of members, which can be zero length, can accompany the 
    ///   creation message.  These will become members to the new chatroom
    ///
    /////////////////////////////////////////////////////////////////////////
    public void createChatSession(String chatroomName, List<Cmid> newMembers) {
	    
		// Reads the chat member id directly, not the cached myCmid.
		String cmidStr = RiosSiteClient.getChatMemberId();

		// Reads the chat member id directly instead of the cached myCmid. newMembers may be empty,
		// in which case the room is requested with no listed members.
		PduChatSessionParameters chatSession = Chat.PduChatSessionParameters.newBuilder().setMyCmid(Chat.Cmid.newBuilder().setCmidStr(cmidStr)).build();

		List<ChatroomMember> memberList = new ArrayList<ChatroomMember>();
		
		for (Cmid cmid : newMembers) {
		
			ChatroomMember member = Chat.ChatroomMember.newBuilder().setCmid(cmid).build();
			memberList.add(member);
			
		}
		
	    Chatroom.Builder chatroomBuilder = Chat.Chatroom.newBuilder().setChatroomName(chatroomName).addAllChatroomMembers(memberList);
	    Chat.Chatroom chatRoom = chatroomBuilder.build();
	    Chat.PduCreateChatroomReq createReq = Chat.PduCreateChatroomReq.newBuilder().setChatRoom(chatRoom).build();
	    Chat.ChatPdu chatPdu = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.CREATE_CHATROOM_REQ).setChatSessionParameters(chatSession).setCreateChatroomReq(createReq).build();
	        
	    Pdu request = Api.Pdu.newBuilder().setSessionID(getApiSession()).setExtension(Chat.chatPdu,chatPdu  ).build();

			
		sendPDU(request);
	}       
		
	
	/////////////////////////////////////////////////////////////////////////
	///  PBApi::deleteChatroom()
    ///   PDU type: PduType.DELETE_CHATROOM_REQ
    /////////////////////////////////////////////////////////////////////////
    ///
    ///   This method sends a message to the server to delete the specified 
    ///   chatroom
    ///
    /////////////////////////////////////////////////////////////////////////
	public void deleteChatroom(Chatroom chatRoom) {

		// Sends only the crid; MyChatRooms is not changed here.
		PduDeleteChatroomReq delRm  = Chat.PduDeleteChatroomReq.newBuilder().setCrid(chatRoom.getCrid()).build();

		ChatPdu chatPdu  = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.DELETE_CHATROOM_REQ ).
							setDeleteChatroomReq(delRm).build();

		Api.Pdu request = Api.Pdu.newBuilder()
				.setSessionID(getApiSession())
				.setExtension(Chat.chatPdu,chatPdu)
				.build();

		sendPDU(request);


	}

	/////////////////////////////////////////////////////////////////////////
	///  eventKeepAliveResponse()
    /////////////////////////////////////////////////////////////////////////
    ///
    ///   This method is for received PDU KEEPALIVE_SESSION_RESP.
    ///  This method simply resets the keepaliveCounter, since the return of 
    ///  this PDU means that the server is alive and well.
    ///
    /////////////////////////////////////////////////////////////////////////
	
	public void eventKeepAliveResponse(Pdu apiPdu) 
	{
		// keepAlive keeps sending only while this counter is at most 1.
		keepaliveCounter = 0;	
	}	

	Chat.Chatroom findChatroom(int crId) 
	{
		// Linear scan by crid number. Returns the first match, or null.
		for (int x=0; x<MyChatRooms.size(); x++) {

			if (MyChatRooms.get(x).getCrid().getCridNum() == crId) {
				return MyChatRooms.get(x);
			}
		}
		return null;
	}

	public Chat.ChatmemberAlias getAliasFromCmid(Cmid cmid) {
		// Reads mAliasList directly and compares member id strings exactly. Returns the first
		// match.
		for  (int x=0; x<mAliasList.size(); x++)
		{
			ChatmemberAlias alias = mAliasList.get(x);
			if (alias.getCmid().getCmidStr().compareTo(cmid.getCmidStr())==0 ) {
				return alias;
			}
		}
		return null;
	}

	public Chat.ChatmemberAlias getAliasObject(Chat.Cmid cmid) {
		
		// Same lookup, but through getSiteAliasList, which creates the list when it is absent.
		List<ChatmemberAlias> aliases = getSiteAliasList();
		for  (int x=0; x<aliases.size(); x++)
		{
			ChatmemberAlias slot = aliases.get(x);
			if (slot.getCmid().getCmidStr().compareTo(cmid.getCmidStr())==0 ) {
				return slot;
			}
		}
		return null;
	}
	
	/**
	 * Return the alias or the CMID, which is probably in the format <net>.<unit>, 
	 * 
	 * @param cmid
	 * @return
	 */
	public String getCmidDisplayName(Chat.Cmid cmid)
	{
		// Falls back to the raw member id string when no alias matches. For example, "3.7" shows
		// the label of net 3, port 7 once loadAliasList has added it.
		Chat.ChatmemberAlias alias = getAliasFromCmid(cmid);
		
		if (alias!=null)
			return alias.getAlias();
		
		return cmid.getCmidStr();
	}

	public Cmid getMyCmid() {
		// Built from the site client's chat member id on first use and kept until stopAPIsession
		// clears it.
		if (myCmid == null) {
			String cmidStr = RiosSiteClient.getChatMemberId();
			myCmid = Cmid.newBuilder().setCmidStr(cmidStr).build();
		}
		return myCmid;
	}

	
	/**
	 * Return the alias list for the selected site
	 * 
	 * @return - reference to the array list
	 */
	public List<Chat.ChatmemberAlias> getSiteAliasList() {
		
		// Creates the list on demand, and loadAliasList later fills this same object.
		if (mAliasList == null) {
			mAliasList = new ArrayList<Chat.ChatmemberAlias>();
		}
		
		return mAliasList;
	}

	public void handleFileChatMessage(ChatMessage m)
	{
		
		// The first fragment seen for a message ID creates, registers and opens a FileMessage. If
		// opening fails, appendFragement returns false for this and every later fragment, and no
		// completion message is posted.
		FileMessage msg = findFileMessage(m.getMessageId());
		
		if (msg == null) {
			/// Not in list.  Add it and initialize it with file to contain message content.
			msg = new FileMessage(m);
			fileMessages.add(msg);
			msg.beginReceive();
			AppLog.warn("FRAGS", "START-FRAGS" + Integer.toString(m.getLastFragmentNumber() )+ " fragments");
		}
		
		if  (msg.appendFragement(m) ) {
			
			AppLog.warn("FRAGS", "appending fragment #" + Integer.toString(m.getFragmentNumber() ));
			
			if (msg.isComplete()) 
			{
				
				AppLog.warn("FRAGS", "END-FRAGS complete.");

				// Dropped from the list before posting, so the same message ID arriving again
				// would start a new transfer.
				fileMessages.remove(msg);

				///  The message is complete, so add a message referring to the
				///  received file directly to its chatroom.
				///
				String fname = String.format("|%s", msg.file.getAbsolutePath());
		
				Chat.Crid crid = Crid.newBuilder().setCridNum( msg.getCRID() ).build();
				ByteString data = ByteString.copyFromUtf8( fname );
				
				int timeStamp = ChatController.getTimeStamp();
		
				
				Chat.ChatMessage modified = Chat.ChatMessage.newBuilder().
						setCrid(crid).
						setSenderCmid(msg.getSenderID()).
						setMessageData(data).
						setMessageId(msg.getMessageID()).
						setMessageType(ChatMessageType.PICTURE_JPG).
						setTimestamp( timeStamp ).
						build();
				
				RiosSiteClient siteClient = RiosSiteClient.getInstance();
				
				if (siteClient != null)
				{
					ChatItem item = new ChatItem(modified);		
					(item.source = siteClient.getChatRoom(msg.getCRID())).addEntry(item);
					RiosSiteClient.notifyActivity( 18, item);
				}
		
				
			}
		}
	}
	    
	
	protected void handle_ChatPDU(Api.Pdu pdu) {
		
		// Extracts the chat extension and dispatches on its type; other types are only logged. An
		// alias change rebuilds the table from the port registry, not from the PDU content.
		Chat.ChatPdu chatPdu = pdu.getExtension(Chat.chatPdu);
		
		AppLog.info(LOG_TAG, "*** RECEIVED CHAT PDU : " + chatPdu.getPduType().toString());
    	
		switch (chatPdu.getPduType().getNumber()) {
		
		case PduType.CHATROOM_HISTORY_RESP_VALUE:
			Event_Pdu_ChatroomHistory(chatPdu.getChatroomHistoryResp());
			break;	
			
		case PduType.CHATROOM_UPDATED_IND_VALUE:
	 		Event_Pdu_ChatroomUpdatedInd(chatPdu.getChatroomUpdatedInd());
			break;
			
		case PduType.MESSAGE_IND_VALUE:
	 		Event_Pdu_MessageInd(chatPdu.getMessageInd().getMessage());
	     	break;
		
		case PduType.CHATMEMBER_ALIASES_CHANGED_IND_VALUE:
			loadAliasList();
		}

	}
	
	public void handle_PBApi_Message(Pdu pdu) {
		
		// Entry point for every received API PDU.
		AppLog.info(LOG_TAG, "*** RECEIVED API PDU : " + pdu.getApiSessionPduType().toString());
		

		switch (pdu.getApiSessionPduType().getNumber()) {
		
		// NO_COMMAND marks a PDU whose payload is a chat extension.
		case ApiSessionPduType.NO_COMMAND_VALUE:
			handle_ChatPDU(pdu);
			break;	 
			
		case ApiSessionPduType.CREATE_SESSION_RESP_VALUE:
			AppLog.warn(LOG_TAG, "Create-Session-Response: " + pdu.getResponse());
			break;	
		
		case ApiSessionPduType.DESTROY_SESSION_RESP_VALUE:
			AppLog.warn(LOG_TAG, "Destroy-Session-Response: " + pdu.getResponse());
			break;	
			
		case ApiSessionPduType.ERROR_IND_VALUE:
			// Restarts with the same session ID only while a session is meant to be running.
			if (isStarted) {
				startAPIsession();
			}
			break;	
		case ApiSessionPduType.KEEPALIVE_SESSION_IND_VALUE:
			AppLog.warn(LOG_TAG, "KeepAlive-Session-Response: " + pdu.getResponse());
			// A keep-alive indication resets the counter checked by keepAlive.
			eventKeepAliveResponse(pdu);
			break;	
			
		case ApiSessionPduType.DESTROY_SESSION_IND_VALUE:
			if (isStarted)
			{
				startAPIsession();
			} 	
			break;		
		}
	}
	
	private int keepaliveCounter = 0;

	public boolean isMyCmid(Cmid cmid) {
		// Exact string comparison with the cached own member id.
		return (this.getMyCmid().getCmidStr().compareTo(cmid.getCmidStr()) == 0);
	}

	/**
	 * Sends a keep-alive message unless the session is considered dropped.
	 */
	public void keepAlive() {
		
		// Does nothing while the site client reports no connection.
		if (!RiosSiteClient.getInstance().isConnected()) {
			return;
		}

		AppLog.warn(LOG_TAG, "API Session Keep Alive Check.");

		try 
		{
			// A counter above 1 only logs the drop and sends nothing.
			if (keepaliveCounter > 1) {
				AppLog.error("CHAT",String.format("API SESSION DROPPED !!!!!!!! counter == %d", keepaliveCounter));
			} 
			else 
			{

				sendKeepAliveMessage();

             }
		}
		catch (Exception e) {
            String msg  = e.getMessage();
			AppLog.error("cKeepAlive", msg != null ? msg : e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * When leaving a chatroom, we are actually just removing oneself as a member.
	 * 
	 * @param crid
	 */
	public void leaveChatroom(Chat.Crid crid) {
		// Leaving means asking the server to delete this client's own membership.
		List<Chat.Cmid> cmids = new ArrayList<Chat.Cmid>(1);
		cmids.add(getMyCmid());
		removeMembers(crid,cmids);
	}

	public void loadAliasList()
	{
		// Sorts the registry's ports with the registry's sorting flag set around the sort.
		ArrayList<Port> ports = TalkGroupRegistry.getPorts();
		
		TalkGroupRegistry.sorting = true;
		Collections.sort(ports);
		TalkGroupRegistry.sorting = false;
		

		// Reuses and clears an existing list, so a reference obtained from getSiteAliasList sees
		// the new entries.
		if (mAliasList == null) 
			mAliasList = new ArrayList<ChatmemberAlias> (ports.size());
		else 
			mAliasList.clear();

		
		for (Port port: ports)
		{
			// Only muted ports contribute aliases. For example, net 2, port 5 gives "2.5" mapped
			// to the port label, and a non-empty slot 3 value "A" gives "2.5.A" mapped to "A".
			if (port.isMuted())
			{
				// Locale.US keeps the digits in the id string ASCII.
				String str = String.format(Locale.US, "%d.%d",  port.getNetId(),  port.getPortNumber());
				
				ChatmemberAlias tgAlias = this.createCmid(str, port.getLabel() );
				
				mAliasList.add(tgAlias);
				
				for (int x=0; x<10; x++) {
					String slot = port.getSlot(x);
					
					if (slot.length() >0 ) {
						str = String.format(Locale.US, "%d.%d.%s",  port.getNetId(),  port.getPortNumber(), slot );
						
						ChatmemberAlias slotAlias = this.createCmid(str, slot );

						mAliasList.add(slotAlias);
					}
				}
				
			}
		}
		
		
	}

	/**
	 * Schedules the next keep alive message.
	 */
	public void postKeepAliveRequest() {

		// The interval setting is in seconds; 900 becomes a delay of 900000 ms.
		int seconds = AppSettings.getKeepAliveInterval();
		Message msg = Message.obtain();
		msg.what = 53;
		msg.obj = this;

		// Removing any pending message 53 first leaves at most one keep-alive queued.
		svcCallback.removeMessages(53);  // one pending keep-alive, also after a new logon
		svcCallback.sendMessageDelayed(msg, seconds * 1000);

		AppLog.warn("PBCHAT", "Schedueld next API session Keep-Alive message.");
	}
	
	public void removeMembers(Chat.Crid crid, List<Cmid> members)
	{
		// Requests deletion of the listed members from the room, in the same PDU layering as
		// addMembers.
		PduDeleteChatMembersReq deleteMembers = Chat.PduDeleteChatMembersReq.newBuilder().addAllMembers(members).setCrid(crid).build();
		
		ChatPdu chatPdu  = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.DELETE_CHATMEMBERS_REQ ).
				setDeleteChatmembersReq(deleteMembers).build();
		    
		
		Api.Pdu request = Api.Pdu.newBuilder().setSessionID(getApiSession()).
				setExtension(Chat.chatPdu,chatPdu).
				build();
		
		sendPDU(request);
	
	}
	

	///////////////////////////////////////////////
	///  Chatroom Methods
	///////////////////////////////////////////////

	public void requestChatroomHistory(Chat.Crid crid) {
		String cmidStr = RiosSiteClient.getChatMemberId();

		// Reads the member id directly, like createChatSession.
		Chat.PduChatSessionParameters chatSession = Chat.PduChatSessionParameters.newBuilder().setMyCmid(Chat.Cmid.newBuilder().setCmidStr(cmidStr)).build();

		// Asks for up to 100 messages. The reply is handled by Event_Pdu_ChatroomHistory.
		Chat.PduChatroomHistoryReq req = Chat.PduChatroomHistoryReq.newBuilder().setCrid(crid).setNumMessages(100).build();

		Chat.ChatPdu chatPdu = Chat.ChatPdu.newBuilder().
				setPduType(PduType.CHATROOM_HISTORY_REQ).
				setChatSessionParameters(chatSession).
				setChatroomHistoryReq(req).
				build();

		Api.Pdu request = Api.Pdu.newBuilder().setSessionID(getApiSession()).setExtension(Chat.chatPdu,chatPdu  ).build();

		sendPDU(request);
	}
	
	    // This method will return true if successful
		// false if there is an exception thrown
	public final int fragSize = 50000;
	
	/**
	 * Every fragment carries the same fresh random message ID, so the receiver can group them,
	 * plus the total file size and the last fragment number. For example, a 120000-byte file gives
	 * last_fragment (120000 - 1) / 50000 = 2 and is sent as fragments 0, 1 and 2 of 50000, 50000 and
	 * 20000 bytes; 100000 bytes give fragments 0 and 1.
	 */
	public boolean sendChatFile(Crid crid, File file)
	{
		// An empty file gives last_fragment (0 - 1) / 50000 = 0 under Java's truncating division.
		// The first read returns -1, nothing is sent, and the method returns true.
		FileInputStream is = null;
		try {
			ByteString uuid = ByteString.copyFrom(getGuidAsByteArray(UUID.randomUUID()));

			is = new FileInputStream(file);

		    String fileName = file.getName();
		    // The size is cast to int, matching the int file-size field set below.
		    int fileSize = (int)file.length();
		    byte[] cBuf = new byte[fragSize];
		    
		    int last_fragment = (fileSize - 1) / fragSize;
		    int fragmentNumber = 0;
		    int byteCount = 0;
		    
		    boolean isDone = false;
		    
		    while(!isDone)
		    {		        
		        // Each fragment carries exactly the bytes this read returned, so fragment sizes
		        // follow the read counts.
		        byteCount = is.read(cBuf, 0, fragSize);

		        if(byteCount == -1) {
		        	isDone = true;
		        } else {
		        	
		        	int timestamp = getTimeStamp();
		            ByteString byteString = ByteString.copyFrom(cBuf, 0, byteCount);
		        	
		        	Chat.ChatMessage message = Chat.ChatMessage.newBuilder().
		        			setMessageId( uuid).
		        			setCrid(crid).
		        			setSenderCmid( getMyCmid() ).
		        			setTimestamp(timestamp).
		        			setFileName( fileName ).
		        			setFileSize(fileSize).
		        			setMessageData(byteString).
		        			setMessageType(ChatMessageType.FILE_ANY).
		        			setFragmentNumber(fragmentNumber).
		        			setLastFragmentNumber(last_fragment).		        			
							build();

		        	PduSendMessageReq req = Chat.PduSendMessageReq.newBuilder().setMessage(message).build();

					ChatPdu cp = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.SEND_MESSAGE_REQ).
																				   setSendMessageReq(req).build();

					Api.Pdu request = Api.Pdu.newBuilder().setSessionID(getApiSession()).setExtension(Chat.chatPdu,cp ).build();

					sendPDU(request);
					
					// Numbering starts at 0 and rises by one per sent fragment, matching the
					// last_fragment computed above.
					fragmentNumber++;
					
				}
		    }
		    
		    is.close();
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing in finally covers every path; any exception has already been turned into a
			// false return.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	
	
	/**
	 * Static, so the current session is shared by all controller instances.
	 */
	private static  ChatSession mCurrentSession = null;
	
	public void setCurrentSession(ChatSession chatSession) {
		this.mCurrentSession =  chatSession;
	}
	

	public void setSvcCallback(Handler h) {
		svcCallback = h;
	}
	
	public Chat.ChatMessage sendChatMessage(Chat.Crid crid, ByteString content, Chat.ChatMessageType type) {
		
		// Every plain message gets a fresh random ID.
		ByteString uuid = ByteString.copyFrom(getGuidAsByteArray(UUID.randomUUID()));

		int timestamp = getTimeStamp();

		Chat.ChatMessage message = Chat.ChatMessage.newBuilder().
				setCrid(crid).
				setSenderCmid( getMyCmid() ).
				setMessageData(content).
				setMessageId( uuid).
				setMessageType(type).
				setTimestamp(timestamp).
				build();

		Chat.PduSendMessageReq req = Chat.PduSendMessageReq.newBuilder().setMessage(message).build();

		Chat.ChatPdu cp = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.SEND_MESSAGE_REQ).
				setSendMessageReq(req).build();

		Api.Pdu request = Api.Pdu.newBuilder().setSessionID(getApiSession()).setExtension(Chat.chatPdu,cp ).build();

		sendPDU(request);
		
		// Returns the built message so the caller can show it locally without waiting for the
		// server.
		return message;
	}
	
	public Chat.ChatMessage sendJpegMessage(Chat.Crid crid, byte[] data) {
		// Copies the bytes and sends the picture as one unfragmented message.
		ByteString content = ByteString.copyFrom(data);
		return sendChatMessage(crid, content, Chat.ChatMessageType.PICTURE_JPG);
	}

	
	public void sendPDU(Api.Pdu pdu) {

		// Serializes the PDU and hands it to the site client on the chat API channel. With no site
		// client, nothing is sent.
		RiosSiteClient siteClient = RiosSiteClient.getInstance();
		
		if (siteClient != null)
			siteClient.sendPbApi( RiosSiteClient.API_CHAT, pdu.toByteArray() );  
		
	}
	
	public Chat.ChatMessage sendTextMessage(Chat.Crid crid, String message) {
		ByteString.copyFromUtf8("??? ???");
		
		// Encodes the text as UTF-8, matching the TEXT_UTF8 type.
		ByteString content = ByteString.copyFromUtf8(message);
		return sendChatMessage(crid, content, Chat.ChatMessageType.TEXT_UTF8);
	}

	

	public Chat.ChatmemberAlias getAliasObject(String string) {
		
		// Compares the given string exactly against each alias's member id string. Returns the
		// first match, or null.
		List<ChatmemberAlias> aliases = getSiteAliasList();
		for  (int x=0; x<aliases.size(); x++)
		{
			ChatmemberAlias slot = aliases.get(x);
			if (slot.getCmid().getCmidStr().compareTo(string)==0 ) {
				return slot;
			}
		}
		return null;
	}

}

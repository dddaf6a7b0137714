/*
 * Keeps process-wide static lists of ports, talk groups, video feeds and chat sessions, fed by
 * incoming update messages and read by filtered list and lookup calls. updatePort applies one
 * frame to a port, creating the port if it is unknown; processGroupUpdate adds, edits or drops a
 * talk group; updateFeed and deleteFeed maintain feeds and notify the site client with codes 40
 * and 41. Ports, groups and feeds each have their own monitor, while the chat methods take no
 * lock. updateFeed holds feedLock while findPort takes portLock, so those two nest in that order.
 */
package app.garteren;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.settings.AppSettings;
import app.settings.CameraPacket;
import app.settings.ChatSession;
import app.settings.Frame;
import app.settings.NetEntry;
import app.settings.Network2;
import app.settings.Port;
import app.settings.VideoTrack;

import app.log.AppLog;

import com.cyrevia.rios.sw.SW;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteApp;

import java.util.ArrayList;
import java.util.Collections;

public class TalkGroupRegistry {
	/**
	 * Set to true only while one of the list methods sorts a result, and reset afterwards.
	 */
	public static boolean sorting = false;

	private static ArrayList<Port> ports = new ArrayList<Port>(20);
	private static ArrayList<Network2> talkGroups = new ArrayList<Network2>(20);
	private static ArrayList<VideoTrack> feeds = new ArrayList<VideoTrack>(5);
	private static ArrayList<ChatSession> chats = new ArrayList<ChatSession>(5);
	private static final Object portLock = new Object();
	private static final Object groupLock = new Object();
	private static final Object feedLock = new Object();

	/**
	 * Stops at the first group of type 1 or 2 that has the asset as a member; an empty group list
	 * gives false.
	 */
	public static boolean hasActiveTalkGroup(int assetId) {
		boolean value = false;

		synchronized (groupLock) {
			for (int i = 0; i < talkGroups.size(); i++) {
				Network2 tg = talkGroups.get(i);
				if ((tg.netData.type == 1 || tg.netData.type == 2) && tg.netData.containsMember(assetId)) {
					value = true;
					break;
				}
			}
		}
		return value;
	}



	/**
	 * Scans the whole list, so when two feeds share a channel the last one is removed and the
	 * other stays. The id is logged as two 16-bit halves, so 0x00030007 prints as 3.7.
	 */
	public static boolean deleteFeed(int channelId) {
		VideoTrack data = null;

		synchronized (feedLock) {
			for (int i = 0; i < feeds.size(); i++) {
				VideoTrack feed = feeds.get(i);
				if (feed.channel == channelId) {
					data = feed;
				}
			}
			AppLog.info("VIDEO", String.format("deleting feed %d.%d and it was %s", (channelId >> 16) & 0xFFFF, (channelId & 0xFFFF),
					(data != null) ? "FOUND" : "NOT FOUND"));

			if (data != null) {
				feeds.remove(data);
				// The service is notified only on a real removal, while feedLock is still held.
				RiosSiteClient.notifyService(41, data);
			}
		}
		return data != null ? true : false;
	}

	/**
	 * Subtype 2 carries an image that must decode, or null is returned with no change. Subtype 3
	 * carries text, stored as fmtp, with a bundled thumbnail. Any other subtype leaves the bitmap
	 * null and fmtp empty. The feed is then updated, or created and announced, only when the port
	 * needs a reconnect or has a nonzero priority.
	 */
	public static VideoTrack updateFeed(CameraPacket mediaBlock) {
		Bitmap bm = null;
		String fmtp = "";

		VideoTrack feed = null;

		synchronized (feedLock) {
			try {
				if (mediaBlock.getSubType() == 0x02) {
					bm = BitmapFactory.decodeByteArray(mediaBlock.payload, 0, mediaBlock.payload.length);
					if (bm == null) {
						return null;
					}
				} else if (mediaBlock.getSubType() == 0x03) {
					// The text length excludes the header, so it is mediaBlock.length minus
					// CameraPacket.HEADER_SIZE.
					int len = mediaBlock.length - CameraPacket.HEADER_SIZE;
					fmtp = new String(mediaBlock.payload, 0, len);
					AppLog.info("VIDEO_RTP", "Received SDP: " + fmtp);
					Resources r = RIOSLiteApp.getInstance().getApplicationContext().getResources();
					bm = BitmapFactory.decodeResource(r, R.drawable.h264thumb);
				}

				feed = findFeed(mediaBlock.offset);

				// findPort takes portLock while feedLock is held, so any code that takes both must
				// take them in this order.
				Port port = findPort(mediaBlock.offset);
				if (port.needsReconnect() || port.getPriority() != 0) {
					if (feed != null) {
						feed.frameBitmap = bm;
						feed.config = mediaBlock;
						feed.setFmtp(fmtp);
						AppLog.debug("VIDEO", String.format("updating feed: %d mediablock=%d with new mediablock: %d ", feed.hashCode(), feed.config.hashCode(),
								mediaBlock.hashCode()));
					} else {
						feed = new VideoTrack(port, mediaBlock);
						feed.config = mediaBlock;
						feed.flags = mediaBlock.count;
						feed.channel = mediaBlock.offset;
						feed.frameBitmap = bm;
						feed.setFmtp(fmtp);
						AppLog.debug("VIDEO", String.format("new feed: %d mediablock=%d with new mediablock: %d ", feed.hashCode(), feed.config.hashCode(),
								mediaBlock.hashCode()));
						feeds.add(feed);
						RiosSiteClient.notifyService(40, feed);
					}
				} else {
					return null;
				}
			} catch (Exception ex) {
				String message = ex.getMessage();
				AppLog.error("RIOSSiteInstance", (message != null) ? message : ex.toString());
				ex.printStackTrace();
			}
		}
		return feed;
	}

	/**
	 * All four lists are emptied, each list under its own lock, taken one at a time.
	 */
	public static void clearAll() {
		synchronized (groupLock) {
			talkGroups.clear();
			// Chats have no lock of their own and are emptied here under groupLock.
			getChats().clear();
		}
		synchronized (portLock) {
			ports.clear();
		}
		synchronized (feedLock) {
			feeds.clear();
		}
	}

	/**
	 * Detaches the network from each port whose network id equals siteId; the ports themselves
	 * stay in the list.
	 */
	public static void clearPortsOnSite(int siteId) {
		synchronized (portLock) {
			for (int i = 0; i < ports.size(); i++) {
				Port port = ports.get(i);
				if (port.getNetwork() != null && port.getNetwork().getNetId() == siteId) {
					port.setNetwork(null);
				}
			}
		}
	}

	/**
	 * Returns the shared list itself, not a copy, so any change a caller makes is a change to the
	 * registry.
	 */
	public static ArrayList<Port> getPorts() {
		return ports;
	}

	/**
	 * Empties the caller's list, then adds the type 7 groups in registry order; the parent id is
	 * logged as two 16-bit halves.
	 */
	public static void fillChannelList(ArrayList<Network2> channels) {
		synchronized (groupLock) {
			channels.clear();
			for (Network2 tg : talkGroups) {
				if (tg.netData.type == 7) {
					SW.Net pbNet = tg.netData.net;
					if (pbNet != null) {
						AppLog.warn("SW", String.format("Adding Channel : %s with ParentID = %d.%d ", pbNet.getName(), (pbNet.getParentNetId() >> 16) & 0xFFFF,
								(pbNet.getParentNetId() & 0xFFFF)));
					} else {
						AppLog.warn("SW", "Adding Channel without PB ");
					}
					channels.add(tg);
				}
			}
		}
	}

	public static ArrayList<ChatSession> getChats() {
		return chats;
	}

	/**
	 * Like deleteFeed, the last feed with a matching channel wins, and every lookup is logged.
	 */
	public static VideoTrack findFeed(int videoId) {
		synchronized (feedLock) {
			VideoTrack data = null;
			for (int i = 0; i < feeds.size(); i++) {
				VideoTrack feed = feeds.get(i);
				if (feed.channel == videoId) {
					data = feed;
				}
			}
			AppLog.info("VIDEO", String.format("Requested feed %d.%d and it was %s", (videoId >> 16) & 0xFFFF, (videoId & 0xFFFF),
					(data != null) ? "FOUND" : "NOT FOUND"));
			return data;
		}
	}

	/**
	 * Builds a new list of the type 134 groups on each call, so the caller may change it freely.
	 */
	public static ArrayList<Network2> getVideoGroups() {
		synchronized (groupLock) {
			ArrayList<Network2> videoGroups = new ArrayList<Network2>();
			for (Network2 group : talkGroups) {
				if (group.netData.type == 134) {
					videoGroups.add(group);
				}
			}
			return videoGroups;
		}
	}

	/**
	 * Reads the size without taking portLock.
	 */
	public static int portCount() {
		return ports.size();
	}

	public static Port findPort(int portId) {
		synchronized (portLock) {
			Port port = null;

			// The variable is set back to null on every miss, so a scan with no match returns null
			// and not the last port.
			for (int i = 0, n = ports.size(); i < n; i++) {
				port = ports.get(i);
				if (port.portId == portId) {
					break;
				} else {
					port = null;
				}
			}

			RiosSiteClient logonSite = RiosSiteClient.getLogonSite();
			if (port == null && logonSite.isLogonComplete()) {
				for (int i = 0; i < ports.size(); i++) {
					Port candidate = ports.get(i);
				}
			}
			return port;
		}
	}

	/**
	 * Empties the caller's list, skips null entries and keeps the groups that have groupId as a
	 * member group; with remoteVideoCheckRequired only base-type groups are kept. The result is
	 * sorted by Network2's natural ordering.
	 */
	public static void listGroups(ArrayList<Network2> talkGroupList, int groupId, boolean remoteVideoCheckRequired) {
		synchronized (groupLock) {
			talkGroupList.clear();

			Network2 tg = null;

			for (int i = 0; i < talkGroups.size(); i++) {
				tg = talkGroups.get(i);
				if (tg == null) {
					continue;
				}

				if (tg.netData.hasMemberGroup(groupId)) {
					if (remoteVideoCheckRequired) {
						if (tg.isBaseType()) {
							talkGroupList.add(tg);
						}
					} else {
						talkGroupList.add(tg);
					}
				}
			}
			sorting = true;
			Collections.sort(talkGroupList);
			sorting = false;
		}
	}

	/**
	 * Keeps ports on netId that are neither disabled nor enabled; activeOnly further requires
	 * isHidden to return true.
	 */
	public static void listPorts(ArrayList<Port> portList, int netId, boolean activeOnly) {
		synchronized (portLock) {
			portList.clear();

			for (int i = 0; i < ports.size(); i++) {
				Port port = ports.get(i);
				boolean status = true;

				if (port == null) {
					continue;
				}

				if (activeOnly) {
					status = port.isHidden();
				}

				if (port.netNumber == netId && !port.isDisabled() && status == true && !port.isEnabled()) {
					portList.add(port);
				}

			}

			sorting = true;
			// lockScreenEnabled is forced to false for the duration of the sort and then restored
			// to the value it had before.
			boolean currentLockStatus = AppSettings.lockScreenEnabled;
			AppSettings.lockScreenEnabled = false;
			Collections.sort(portList);
			AppSettings.lockScreenEnabled = currentLockStatus;
			sorting = false;

		}
	}

	/**
	 * Uses the same net, disabled and activeOnly filters as listPorts, but enabledOnly keeps only
	 * enabled ports instead of dropping them.
	 */
	public static void listPortsFiltered(ArrayList<Port> portList, int netId, boolean activeOnly, boolean enabledOnly) {
		synchronized (portLock) {
			portList.clear();

			for (int i = 0; i < ports.size(); i++) {
				Port port = ports.get(i);
				boolean status = true;

				if (port == null) {
					continue;
				}

				if (activeOnly) {
					status = port.isHidden();
				}

				if (port.netNumber == netId && !port.isDisabled() && status == true) {
					if (enabledOnly) {
						if (port.isEnabled()) {
							portList.add(port);
						}
					} else {
						portList.add(port);
					}
				}
			}

			sorting = true;
			Collections.sort(portList);
			sorting = false;
		}
	}

	/**
	 * Returns the first group with a matching net id, or null when none matches.
	 */
	public static Network2 findTalkGroup(int netId) {
		synchronized (groupLock) {
			for (int i = 0; i < talkGroups.size(); i++) {
				Network2 talkGroup = talkGroups.get(i);
				if (talkGroup.getNetId() == netId) {
					return talkGroup;
				}
			}
			return null;
		}
	}
	public static ArrayList<VideoTrack> getFeeds() {
		return feeds;
	}

	/**
	 * Same as hasActiveTalkGroup, but a type 133 group also counts when isSpecialNet holds.
	 */
	public static boolean hasActiveTalkGroupOrVideo(int assetId) {
		synchronized (groupLock) {
			boolean value = false;

			for (int i = 0; i < talkGroups.size(); i++) {
				Network2 net = talkGroups.get(i);
				if ((net.netData.type == 1 || (net.netData.type == 133 && net.isSpecialNet() ) || net.netData.type == 2)
						&& net.netData.containsMember(assetId)) {
					value = true;
					break;
				}
			}
			return value;
		}
	}

	/**
	 * Iterates over a copy taken under portLock; each lookup takes groupLock after portLock is
	 * released, since processGroupUpdate takes portLock while holding groupLock.
	 */
	public static void refreshPortStates() {
		ArrayList<Port> list;
		synchronized (portLock) {
			list = new ArrayList<Port>(ports);
		}
		for (int i = 0; i < list.size(); i++) {
			Port port = list.get(i);
			// The port id is passed as the asset id, so a port counts as locked while it is a
			// member of a type 1 or 2 group.
			port.locked = hasActiveTalkGroup(port.portId);
		}
	}

	public static void removeTalkGroup(Network2 talkGroup) {
		synchronized (groupLock) {
			talkGroups.remove(talkGroup);
		}
	}

	/**
	 * The group is looked up before groupLock is taken; the nested remove and add calls re-enter
	 * the same monitor. With flags1 equal to 0 and an existing group, a zero member count removes
	 * it. An edited type 7 group is returned as null, and is also removed when it is private or
	 * has a parent without the local asset. Any edited group of another type is returned. A new
	 * type 7 group failing the same check is not added.
	 */
	public static Network2 processGroupUpdate(NetEntry update) {
		RiosSiteClient.getLogonSite();
		Network2 group = findTalkGroup(update.netId);

		synchronized (groupLock) {

			switch (update.flags1) {
			case 0: {
				if (group != null) {
					if (update.memberCount == 0) {
						removeTalkGroup(group);
					} else {
						group.setName(update.name);
						group.setNetData(update);
						group.netConfig = update.net;
						if (update.type == 7) {
							if ((group.isPrivate() || group.getParentNetId() != 0) && !group.hasEntry(RiosSiteClient.getAssetId())) {
								removeTalkGroup(group);
							}
						} else {
							return group;
						}
					}
					group = null;
				} else {
					group = new Network2(update);
					if (update.type == 7) {
						if ((group.isPrivate() || group.getParentNetId() != 0) && !group.hasEntry(RiosSiteClient.getAssetId())) {
							return null;
						}
					}
					addTalkGroup(group);
				}
				return group;
			}

			// These types should not make it here
			case 1:
			case 2:
			case 3: {
				AppLog.warn("SW", "Net Operation Updates Received!? ");
				break;
			}

			// Only the name changes; flags1 values 1 to 3 and any unlisted value return the found
			// group unchanged.
			case 4: {
				if (group != null) {
					group.setName(update.name);
				}
				break;
			}
			}
		}
		return group;
	}

	public void clearFeedList() {
		synchronized (feedLock) {
			feeds.clear();
			AppLog.info("VIDEO", "clearFeedList() flushed feed list");
		}
	}

	/**
	 * The port id comes from frame.reserved. An unknown id gets a placeholder port named "+" that
	 * is added before the frame is applied, and the port is returned for every frame id, including
	 * ignored ones.
	 */
	public static Port updatePort(Frame frame) {
		int portId = frame.reserved;

		Port port = findPort(portId);
		synchronized (portLock) {
			if (port == null) {
				port = new Port("+", "+", portId);
				addPort(port);
			}

			switch (frame.frameId) {
			
			case 131369: {
				port.setEnabled(frame.getPayloadAsInt());
				break;
			}
			case 65538: {
				port.title = frame.getPayloadAsString();
				port.updateDisplayName();
				port.updateLabel();
				break;
			}
			case 65541: {
				port.shortName = frame.getPayloadAsString();
				port.updateDisplayName();
				port.updateLabel();
				break;
			}
			case 131585: {
				port.setScale(frame.getPayloadAsInt());
				break;
			}
			case 66057: {
				port.setAlias(frame.getPayloadAsString());
				break;
			}
			case 131074: {
				break;
			}
			case 66056: {
				String note = frame.getPayloadAsString();
				// An empty note falls back to the port's own toString text.
				if (note.length() == 0) {
					port.setNote(port.toString());
				} else {
					port.setNote(note);
				}
				break;
			}

			case 103745:
			case 103746:
			case 103747:
			case 103748:
			case 103749:
			case 103750:
			case 103751:
			case 103752:
			case 103753:
			case 103754: {
				// The ten consecutive ids map to slot indexes 0 to 9, so 103748 sets slot 3.
				port.setSlot(frame.frameId - 103745, frame.getPayloadAsString());
				break;
			}
			
			case 131595: {
				port.setPriority(frame.getPayloadAsInt());
				break;
			}

			case 131380:
				break;

			case 131596:
				break;

			case 459273: {
				port.setOriginLat(frame.getPayloadAsDouble());
				break;
			}
			case 459274: {
				port.setOriginLon(frame.getPayloadAsDouble());
				break;
			}
			case 131077: {
				port.setPortActive(frame.getPayloadAsInt());
				break;
			}

			case 197381: {
				port.setDisabled(frame.getPayload()[0]);
				break;
			}

			case 131075: {
				byte payload[] = frame.getPayload();
				int isHidden = 0;
				// Only a first byte of exactly 0x01 hides the port; any other value shows it.
				if (payload[0] == 0x01) {
					isHidden = 1;
				}
				port.setHidden(isHidden == 1 ? true : false);
				break;
			}

			case 131084 : {
				// The same integer sets visibility, when it equals 1, and is also passed to
				// setEnabled.
				port.setVisible(frame.getPayloadAsInt()==1);
				port.setEnabled(frame.getPayloadAsInt());
				break;
			}
			
			case 197393: {
				port.onStatusUpdate(frame.getPayloadAsInt());
				break;
			}

			case 131370: {
				port.setMuted(frame.getPayloadAsInt());
				break;
			}
			
			case 131366: {
				port.setMode(frame.getPayloadAsInt());
				break;
			}
			case 131371: {
				port.setRouteEnabled(frame.getPayloadAsInt());
				break;
			}

			case 11:
				AppLog.warn("AUDIO", String.format(" Port %d.%d Audio Active: %d", (portId >> 16), (portId & 0xFFFF),frame.getPayloadAsInt()));
				break;

			case 131373: {
				port.setExpanded(frame.getPayloadAsInt());
				break;
			}
			case 66058: {
				port.setSourceName(frame.getPayloadAsString());
				break;
			}
	
			default:
				AppLog.warn("HCB", String.format("Received an Unhandled CI Update: %X from port: %s", frame.getFrameId(), port.getLabel()));
			}
			return port;
		}
	}

	public static void addPort(Port port) {
		synchronized (portLock) {
			ports.add(port);
		}
	}

	/**
	 * No duplicate check is made, so adding the same group twice lists it twice.
	 */
	public static Network2 addTalkGroup(Network2 talkgroup) {
		AppLog.info("SW", String.format("adding talk group %s", talkgroup.toString()));
		synchronized (groupLock) {
			talkGroups.add(talkgroup);
		}
		return talkgroup;
	}
	public TalkGroupRegistry(int myPortId, String myPortName, String myShortName) {

	}

	/**
	 * The number is the list size before the add, so the first chat gets 0; no lock is taken.
	 */
	public ChatSession addChat(ChatSession session) {
		session.number = getChats().size();
		getChats().add(session);
		return session;
	}

	public int indexOfChat(int[] chatPorts) {
		for (int i = 0; i < getChats().size(); i++) {
			if (getChats().get(i).matchesPorts(chatPorts)) {
				return i;
			}
		}
		return -1;
	}

	public ChatSession findNewChat(int chatRoomId) {
		for (int i = 0; i < getChats().size(); i++) {
			ChatSession session = getChats().get(i);
			if (session.mode == ChatSession.ChatMode.New && session.getChatroomNumber() == chatRoomId) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Reuses the first chat matching the ports and clears its dirty flag. Otherwise it appends a
	 * chat numbered by the list size and named one higher, so with two chats the new one is number
	 * 2, "Chat. #3".
	 */
	public ChatSession getOrCreateChat(int[] chatPorts) {
		ChatSession session = null;
		int index = indexOfChat(chatPorts);

		if (index == -1) {
			int chatNumber = getChats().size();
			String name = "Chat. #" + Integer.toString(chatNumber + 1);
			session = new ChatSession(chatNumber, name, chatPorts);
			getChats().add(session);
		} else {
			session = getChats().get(index);
			session.dirty = false;
		}
		return session;
	}

	/**
	 * Matches the stored number field, not the list position, and returns the first match or null.
	 */
	public ChatSession findChatById(int value) {
		for (ChatSession session : getChats()) {
			if (session.number == value) {
				return session;
			}
		}
		return null;
	}

}

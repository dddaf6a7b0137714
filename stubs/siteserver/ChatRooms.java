package siteserver;

import com.cyrevia.chat.Api;
import com.cyrevia.chat.Chat;
import com.google.protobuf.ExtensionRegistryLite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The chat part of the site server stand-in (the real server is not rebuilt here): it keeps the
 * chat rooms and their recent text messages, and answers the chat API session (PB API 0x18000000)
 * of each client. A room change goes to every old and new member as a chatroom-updated
 * indication (a member left out sees the room without itself and drops it), a message goes to the
 * room's other members, and a history request gets the room's recent text messages. A member id
 * (cmid) is "site.port" of a client's asset, or "site.port.slot" for a radio behind that port.
 */
class ChatRooms {
    static final int API_CHAT = 0x18000000;

    private final SiteServer server;
    private final Map<Integer, Chat.Chatroom> rooms = new LinkedHashMap<>();
    private final Map<Integer, List<Chat.ChatMessage>> history = new LinkedHashMap<>();
    private int nextCrid = 1;

    ChatRooms(SiteServer server) {
        this.server = server;
    }

    static String cmidOf(int asset) {
        return String.format(Locale.US, "%d.%d", (asset >> 16) & 0xFFFF, asset & 0xFFFF);
    }

    /** The client a member id reaches: the one whose asset is the id's "site.port". */
    private boolean reaches(SiteServer.Client c, String cmid) {
        String own = cmidOf(c.asset);
        return cmid.equals(own) || cmid.startsWith(own + ".");
    }

    private void sendTo(Set<String> cmids, Api.Pdu pdu, SiteServer.Client except) {
        List<SiteServer.Client> all;
        synchronized (server.clients) {
            all = new ArrayList<>(server.clients);
        }
        for (SiteServer.Client c : all) {
            if (c == except || !c.loggedOn) continue;
            for (String cmid : cmids) {
                if (reaches(c, cmid)) {
                    c.send(SiteServer.pbApi(c.session, API_CHAT, pdu.toByteArray()));
                    break;
                }
            }
        }
    }

    private static Set<String> members(Chat.Chatroom room) {
        Set<String> s = new LinkedHashSet<>();
        if (room != null) {
            for (Chat.ChatroomMember m : room.getChatroomMembersList()) s.add(m.getCmid().getCmidStr());
        }
        return s;
    }

    private static Api.Pdu chatPdu(Chat.ChatPdu.Builder chat) {
        return Api.Pdu.newBuilder().setApiSessionPduType(Api.ApiSessionPduType.NO_COMMAND)
                .setExtension(Chat.chatPdu, chat.build()).build();
    }

    private Chat.Chatroom withMembers(Chat.Chatroom room, Set<String> cmids) {
        Chat.Chatroom.Builder b = room.toBuilder().clearChatroomMembers();
        for (String s : cmids) {
            b.addChatroomMembers(Chat.ChatroomMember.newBuilder().setCmid(Chat.Cmid.newBuilder().setCmidStr(s)));
        }
        return b.build();
    }

    /** Sends the room (as it is now) to its old and new members, and keeps it while it has any. */
    private void update(Set<String> before, Chat.Chatroom room) {
        int crid = room.getCrid().getCridNum();
        if (room.getChatroomMembersCount() == 0) {
            rooms.remove(crid);
            history.remove(crid);
        } else {
            rooms.put(crid, room);
        }
        Set<String> all = new LinkedHashSet<>(before);
        all.addAll(members(room));
        sendTo(all, chatPdu(Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.CHATROOM_UPDATED_IND)
                .setChatroomUpdatedInd(Chat.PduChatroomUpdatedInd.newBuilder().addUpdatedChatrooms(room))), null);
    }

    synchronized void onPdu(SiteServer.Client from, byte[] body) throws Exception {
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        Chat.registerAllExtensions(registry);
        Api.Pdu pdu = Api.Pdu.parseFrom(body, registry);
        String own = cmidOf(from.asset);
        Set<String> self = new LinkedHashSet<>();
        self.add(own);
        switch (pdu.getApiSessionPduType()) {
            case CREATE_SESSION_REQ: {
                sendTo(self, Api.Pdu.newBuilder().setApiSessionPduType(Api.ApiSessionPduType.CREATE_SESSION_RESP)
                        .setSessionID(pdu.getSessionID()).setResponse("OK").build(), null);
                Chat.PduChatroomUpdatedInd.Builder mine = Chat.PduChatroomUpdatedInd.newBuilder();
                for (Chat.Chatroom room : rooms.values()) {
                    if (members(room).contains(own)) mine.addUpdatedChatrooms(room);
                }
                if (mine.getUpdatedChatroomsCount() > 0) {
                    sendTo(self, chatPdu(Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.CHATROOM_UPDATED_IND)
                            .setChatroomUpdatedInd(mine)), null);
                }
                return;
            }
            case DESTROY_SESSION_REQ:
                sendTo(self, Api.Pdu.newBuilder().setApiSessionPduType(Api.ApiSessionPduType.DESTROY_SESSION_RESP)
                        .setSessionID(pdu.getSessionID()).setResponse("OK").build(), null);
                return;
            case KEEPALIVE_SESSION_IND:
                sendTo(self, Api.Pdu.newBuilder().setApiSessionPduType(Api.ApiSessionPduType.KEEPALIVE_SESSION_IND)
                        .setSessionID(pdu.getSessionID()).setResponse("OK").build(), null);
                return;
            default:
                break;
        }
        if (!pdu.hasExtension(Chat.chatPdu)) return;
        Chat.ChatPdu chat = pdu.getExtension(Chat.chatPdu);
        switch (chat.getPduType()) {
            case CREATE_CHATROOM_REQ: {
                Set<String> cmids = members(chat.getCreateChatroomReq().getChatRoom());
                cmids.add(own);
                Chat.Chatroom room = withMembers(chat.getCreateChatroomReq().getChatRoom().toBuilder()
                        .setCrid(Chat.Crid.newBuilder().setCridNum(nextCrid++)).build(), cmids);
                update(new LinkedHashSet<String>(), room);
                break;
            }
            case ADD_CHATMEMBERS_REQ:
            case DELETE_CHATMEMBERS_REQ: {
                boolean add = chat.getPduType() == Chat.PduType.ADD_CHATMEMBERS_REQ;
                Chat.Crid crid = add ? chat.getAddChatmembersReq().getCrid() : chat.getDeleteChatmembersReq().getCrid();
                List<Chat.Cmid> list = add ? chat.getAddChatmembersReq().getMembersList() : chat.getDeleteChatmembersReq().getMembersList();
                Chat.Chatroom room = rooms.get(crid.getCridNum());
                if (room == null) break;
                Set<String> before = members(room);
                Set<String> after = new LinkedHashSet<>(before);
                for (Chat.Cmid c : list) {
                    if (add) after.add(c.getCmidStr());
                    else after.remove(c.getCmidStr());
                }
                update(before, withMembers(room, after));
                break;
            }
            case DELETE_CHATROOM_REQ: {
                Chat.Chatroom room = rooms.get(chat.getDeleteChatroomReq().getCrid().getCridNum());
                if (room != null) update(members(room), withMembers(room, new LinkedHashSet<String>()));
                break;
            }
            case SEND_MESSAGE_REQ: {
                Chat.ChatMessage m = chat.getSendMessageReq().getMessage();
                Chat.Chatroom room = rooms.get(m.getCrid().getCridNum());
                if (room == null) break;
                if (m.getMessageType() == Chat.ChatMessageType.TEXT_UTF8) {
                    List<Chat.ChatMessage> h = history.get(m.getCrid().getCridNum());
                    if (h == null) history.put(m.getCrid().getCridNum(), h = new ArrayList<>());
                    h.add(m);
                }
                sendTo(members(room), chatPdu(Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.MESSAGE_IND)
                        .setMessageInd(Chat.PduMessageInd.newBuilder().setMessage(m))), from);
                break;
            }
            case CHATROOM_HISTORY_REQ: {
                List<Chat.ChatMessage> h = history.get(chat.getChatroomHistoryReq().getCrid().getCridNum());
                Chat.PduChatroomHistoryResp.Builder resp = Chat.PduChatroomHistoryResp.newBuilder();
                if (h != null) {
                    int n = chat.getChatroomHistoryReq().getNumMessages();
                    resp.addAllMessage(h.subList(Math.max(0, h.size() - n), h.size()));
                }
                sendTo(self, chatPdu(Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.CHATROOM_HISTORY_RESP)
                        .setChatroomHistoryResp(resp)), null);
                break;
            }
            default:
                break;
        }
    }
}

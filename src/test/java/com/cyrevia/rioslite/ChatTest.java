package com.cyrevia.rioslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.garteren.TalkGroupRegistry;
import app.settings.ChatSession;

import com.cyrevia.chat.Api;
import com.cyrevia.chat.Chat;
import com.cyrevia.chat.ChatController;
import com.cyrevia.rioslite.activities.ChooseAliasesActivity;
import com.cyrevia.rioslite.activities.SiteChatActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.frags.ChatroomsFragment;
import com.cyrevia.rioslite.ports.ChatScriptAdapter;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Chat rooms and messages as the app joins them: alice (the app) and bob (a plain socket) through
 * the site server stand-in's chat API.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends SiteSessionBase {
    static final int API_CHAT = 0x18000000;

    @Override
    protected void preferences(android.content.SharedPreferences.Editor e) {
        e.putString("chat_notifications", "1");
    }

    @After
    public void newChatController() {
        new ChatController();  // the next service start hands its handler to a fresh controller
    }

    /** Alice creates a room with bob from the chooser's result, adds and removes dispatch, then leaves it. */
    @Test
    public void chatroomIsCreatedModifiedAndLeft() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        ChatSession room = createRoom(siteView, "Ops");
        assertEquals(2, room.memberCount());
        assertTrue(waitFor(() -> bobRooms().size() == 1));

        // modify from the chats tab: the chooser comes back with alice, bob and dispatch
        ChatroomsFragment chats = chatsTab(siteView);
        chats.modifyChatroom(0);
        Intent chooser = nextStarted(ChooseAliasesActivity.class);
        assertEquals(room.number, chooser.getIntExtra("groupId", -1));
        Shadows.shadowOf(siteView).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("assets", new String[] {"1.1", "1.2", "1.3"}).putExtra("groupId", room.number));
        assertTrue(waitFor(() -> room.memberCount() == 3));
        ExpandableListView list = chats.getView().findViewById(R.id.chatroom_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));

        // leaving the room (its context menu's close) removes alice; bob's copy keeps two members
        chats.removeChatroom(0);
        assertTrue(waitFor(() -> TalkGroupRegistry.getChats().isEmpty()));
        assertTrue(waitFor(() -> lastRoomOfBob().getChatroomMembersCount() == 2));
    }

    /** The chooser stays open while the room has no name; with a name, the room is created. */
    @Test
    public void chatroomIsCreatedOnlyWithAName() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        siteView.startChatSession();
        Intent open = nextStarted(ChooseAliasesActivity.class);
        ChooseAliasesActivity chooser = start(ChooseAliasesActivity.class, open);
        ((ListView) chooser.findViewById(R.id.alerts_port_list)).setItemChecked(1, true);
        ((EditText) chooser.findViewById(R.id.chatroom_name)).setText("");
        chooser.findViewById(R.id.alerts_btn_exec).performClick();
        assertEquals("Chatroom Name is required", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        ((EditText) chooser.findViewById(R.id.chatroom_name)).setText("Ops");
        chooser.findViewById(R.id.alerts_btn_exec).performClick();
        Shadows.shadowOf(siteView).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
        assertTrue(waitFor(() -> TalkGroupRegistry.getChats().size() == 1));
        assertEquals("Ops", TalkGroupRegistry.getChats().get(0).name);
    }

    /** Text both ways, a picture from the camera and a file from bob (three 50 kB fragments) in the room's screen. */
    @Test
    public void textPictureAndFileBetweenTwoClients() throws Exception {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        ChatSession room = createRoom(siteView, "Ops");
        SiteChatActivity chat = openRoomFromChatsTab(siteView);
        int crid = room.getChatroomNumber();

        ((EditText) chat.findViewById(R.id.et_chat_text)).setText("hello bob");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(waitFor(() -> bobMessages(Chat.ChatMessageType.TEXT_UTF8).size() == 1));
        assertEquals("hello bob", bobMessages(Chat.ChatMessageType.TEXT_UTF8).get(0).getMessageData().toStringUtf8());

        bobSends(message(crid, Chat.ChatMessageType.TEXT_UTF8, ByteString.copyFromUtf8("hi alice")).build());
        assertTrue(waitFor(() -> lines(chat).contains("hi alice")));

        // a picture: the camera writes the file the screen asked for, the snapshot task sends it
        chat.findViewById(R.id.btn_chat_picture).performClick();
        Intent camera = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getPath().substring("/app_files/".length()));
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> !bobMessages(Chat.ChatMessageType.FILE_ANY).isEmpty()));
        Chat.ChatMessage picture = bobMessages(Chat.ChatMessageType.FILE_ANY).get(0);
        assertTrue(picture.getFileName().endsWith(".jpg"));
        assertEquals(picture.getFileSize(), picture.getMessageData().size());

        // a file of 120000 bytes from bob in fragments 0..2, reassembled as a "|path" entry
        byte[] data = new byte[120000];
        new Random(7).nextBytes(data);
        ByteString id = ByteString.copyFrom(new byte[16]);
        for (int i = 0; i < 3; i++) {
            int len = Math.min(50000, data.length - i * 50000);
            bobSends(message(crid, Chat.ChatMessageType.FILE_ANY, ByteString.copyFrom(data, i * 50000, len))
                    .setMessageId(id).setFileName("report.bin").setFileSize(data.length)
                    .setFragmentNumber(i).setLastFragmentNumber(2).build());
        }
        assertTrue(waitFor(() -> lines(chat).contains("[report.bin]")));
        String path = room.getEntry(room.entryCount() - 1).text.substring(1);
        assertArrayEquals(data, app.settings.FileUtils.readFileBytes(new File(path)));
    }

    /** A message with no chat screen open posts the notification; its intent opens that room. */
    @Test
    public void chatNotificationOpensTheRoom() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        ChatSession room = createRoom(siteView, "Ops");
        bobSends(message(room.getChatroomNumber(), Chat.ChatMessageType.TEXT_UTF8, ByteString.copyFromUtf8("are you there")).build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SiteChatActivity.class.getName(), open.getComponent().getClassName());
        SiteChatActivity chat = start(SiteChatActivity.class, open);
        assertTrue(lines(chat).contains("are you there"));
        assertEquals(0, room.unreadCount);
    }

    /** An update naming two rooms, the first without alice, still adds the second. */
    @Test
    public void updateForSeveralRoomsAddsTheOnesWithThisClient() {
        Chat.PduChatroomUpdatedInd.Builder ind = Chat.PduChatroomUpdatedInd.newBuilder()
                .addUpdatedChatrooms(room(41, "Others", "1.2", "1.3"))
                .addUpdatedChatrooms(room(42, "Mine", "1.1", "1.2"));
        ChatController.getInstance().handle_PBApi_Message(chatPdu(Chat.ChatPdu.newBuilder()
                .setPduType(Chat.PduType.CHATROOM_UPDATED_IND).setChatroomUpdatedInd(ind)));
        ShadowLooper.idleMainLooper();
        assertEquals(1, TalkGroupRegistry.getChats().size());
        assertEquals(42, TalkGroupRegistry.getChats().get(0).getChatroomNumber());
    }

    /** A file of exactly two fragments says fragment 1 is the last. */
    @Test
    public void fileOfTwoFullFragmentsEndsAtFragmentOne() throws Exception {
        File f = File.createTempFile("two", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[100000]);
        }
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        ChatSession room = createRoom(siteView, "Ops");
        assertTrue(ChatController.getInstance().sendChatFile(room.getChatroom().getCrid(), f));
        assertTrue(waitFor(() -> bobMessages(Chat.ChatMessageType.FILE_ANY).size() == 2));
        for (Chat.ChatMessage m : bobMessages(Chat.ChatMessageType.FILE_ANY)) assertEquals(1, m.getLastFragmentNumber());
    }

    // ------------------------------------------------------------------ helpers

    private ChatSession createRoom(SiteViewActivity siteView, String name) {
        siteView.startChatSession();
        Intent chooser = nextStarted(ChooseAliasesActivity.class);
        assertEquals(3, ChatController.getInstance().getSiteAliasList().size());
        Shadows.shadowOf(siteView).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("assets", new String[] {"1.2", "1.1"}).putExtra("groupId", -1).putExtra("title", name));
        assertTrue(waitFor(() -> TalkGroupRegistry.getChats().size() == 1));
        ChatSession room = TalkGroupRegistry.getChats().get(0);
        assertEquals(name, room.name);
        return room;
    }

    private ChatroomsFragment chatsTab(SiteViewActivity siteView) {
        ViewPager pager = find(siteView.getWindow().getDecorView(), ViewPager.class);
        SiteViewBaseActivity.TabPagerAdapter tabs = (SiteViewBaseActivity.TabPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getItem(i) instanceof ChatroomsFragment) pager.setCurrentItem(i);
        }
        ShadowLooper.idleMainLooper();
        for (Fragment f : siteView.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatroomsFragment) return (ChatroomsFragment) f;
        }
        throw new AssertionError("no chats tab");
    }

    private SiteChatActivity openRoomFromChatsTab(SiteViewActivity siteView) {
        ExpandableListView list = chatsTab(siteView).getView().findViewById(R.id.chatroom_list);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        row.findViewById(R.id.ivid_portitem_icon).performClick();
        return start(SiteChatActivity.class, nextStarted(SiteChatActivity.class));
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String lines(SiteChatActivity chat) {
        ListView lv = chat.findViewById(R.id.lv_chat_messages);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(((ChatScriptAdapter.ChatLine) lv.getAdapter().getItem(i)).text).append('\n');
        return sb.toString();
    }

    private static Chat.Chatroom room(int crid, String name, String... cmids) {
        Chat.Chatroom.Builder b = Chat.Chatroom.newBuilder().setCrid(Chat.Crid.newBuilder().setCridNum(crid)).setChatroomName(name);
        for (String c : cmids) b.addChatroomMembers(Chat.ChatroomMember.newBuilder().setCmid(Chat.Cmid.newBuilder().setCmidStr(c)));
        return b.build();
    }

    private static Api.Pdu chatPdu(Chat.ChatPdu.Builder chat) {
        return Api.Pdu.newBuilder().setApiSessionPduType(Api.ApiSessionPduType.NO_COMMAND).setExtension(Chat.chatPdu, chat.build()).build();
    }

    private static Chat.ChatMessage.Builder message(int crid, Chat.ChatMessageType type, ByteString data) {
        return Chat.ChatMessage.newBuilder().setCrid(Chat.Crid.newBuilder().setCridNum(crid))
                .setSenderCmid(Chat.Cmid.newBuilder().setCmidStr("1.2")).setMessageType(type).setMessageData(data)
                .setMessageId(ByteString.copyFrom(new byte[16])).setTimestamp(ChatController.getTimeStamp());
    }

    private void bobSends(Chat.ChatMessage m) {
        bob.sendPbApi(API_CHAT, chatPdu(Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.SEND_MESSAGE_REQ)
                .setSendMessageReq(Chat.PduSendMessageReq.newBuilder().setMessage(m))).toByteArray());
    }

    private List<Chat.ChatPdu> bobChat() {
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        Chat.registerAllExtensions(registry);
        List<Chat.ChatPdu> list = new ArrayList<>();
        for (byte[] b : bob.pbApi(API_CHAT)) {
            try {
                Api.Pdu pdu = Api.Pdu.parseFrom(b, registry);
                if (pdu.hasExtension(Chat.chatPdu)) list.add(pdu.getExtension(Chat.chatPdu));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return list;
    }

    private List<Chat.Chatroom> bobRooms() {
        List<Chat.Chatroom> rooms = new ArrayList<>();
        for (Chat.ChatPdu p : bobChat()) {
            if (p.getPduType() == Chat.PduType.CHATROOM_UPDATED_IND) rooms.addAll(p.getChatroomUpdatedInd().getUpdatedChatroomsList());
        }
        return rooms;
    }

    private Chat.Chatroom lastRoomOfBob() {
        List<Chat.Chatroom> rooms = bobRooms();
        return rooms.get(rooms.size() - 1);
    }

    private List<Chat.ChatMessage> bobMessages(Chat.ChatMessageType type) {
        List<Chat.ChatMessage> list = new ArrayList<>();
        for (Chat.ChatPdu p : bobChat()) {
            if (p.getPduType() == Chat.PduType.MESSAGE_IND && p.getMessageInd().getMessage().getMessageType() == type) {
                list.add(p.getMessageInd().getMessage());
            }
        }
        return list;
    }
}

/*
 * Lists the chat sessions held by TalkGroupRegistry in an expandable list. Group positions are
 * used as indexes into TalkGroupRegistry.getChats(), and child positions as indexes into a
 * New-mode session's chatroom member list. The context menu listener stores the pressed group,
 * room and member in fields, and onContextItemSelected acts on those fields. Legacy sessions are
 * closed by removing them from the registry list; New sessions are left, or have members removed,
 * through the ChatController singleton. onCreateView binds the adapter and wires the listeners,
 * and it enables the file-transfer button only when the logon site's views allow it.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import app.settings.ChatSession;
import app.settings.ChatSession.ChatMode;
import app.settings.FileUtils;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;

import com.cyrevia.chat.Chat.Chatroom;
import com.cyrevia.chat.Chat.Cmid;
import com.cyrevia.chat.ChatController;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.ChatroomAdapter;

import java.util.ArrayList;

public class ChatroomsFragment extends BaseFragment
{
	ExpandableListView listView;
	ChatroomAdapter adapter;
	View rootView;
	private Button ftsButton;
	/**
	 * Set each time a context menu opens; stays -1 until the first menu.
	 */
	int selectedGroup = -1;
	/**
	 * Null unless the last menu was for a New-mode session.
	 */
	Chatroom selectedRoom = null;
	/**
	 * Null unless the last menu was for a member row of a New-mode session.
	 */
	Cmid selectedMember = null;

	@Override
	public void handleMessage(Message m)
	{
		// The base class handles the message before the logon-site guard, so it runs even when no
		// site is logged on.
		super.handleMessage(m);
		if(getLogonSite() == null)
			return;
		switch(m.what)
		{
		// Codes 54 to 56 cast m.obj to a Chatroom but only redraw the list.
		case 54:
		{
			Chatroom room = (Chatroom) m.obj;
			adapter.notifyDataSetChanged();
		}
		break;
		case 55:
		{
			Chatroom room = (Chatroom) m.obj;
			adapter.notifyDataSetChanged();
		}
		break;
		case 56:
		{
			Chatroom room = (Chatroom) m.obj;
			adapter.notifyDataSetChanged();
		}
		break;
		case 18:
		{
			adapter.notifyDataSetChanged();
		}
		break;
		case 6:
		{
			adapter.notifyDataSetChanged();
		}
		break;
		}
	}

	@Override
	public void refresh()
	{
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * pos indexes TalkGroupRegistry.getChats(), which matches the group positions used by the
	 * context menu listener.
	 */
	public void removeChatroom(int pos)
	{
		ChatSession session = TalkGroupRegistry.getChats().get(pos);
		// A Legacy session is dropped from the shared list right away; a New session is left
		// through the controller, and the list is not changed here.
		if(session.mode == ChatMode.Legacy)
		{
			TalkGroupRegistry.getChats().remove(pos);
			adapter.notifyDataSetChanged();
		}
		else
		{
			leaveChatroom(pos);
		}
	}

	void setupListeners()
	{
		listView.setGroupIndicator(null);
		listView.setSmoothScrollbarEnabled(true);
		listView.setItemsCanFocus(false);
		// Single choice mode allows at most one checked row.
		listView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		listView.setTextFilterEnabled(true);

		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
				int type = ExpandableListView.getPackedPositionType(info.packedPosition);
				int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				// For a group row Android returns -1 as the child position, which only the child
				// branch below would use.
				int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
				selectedGroup = groupPosition;
				ChatSession session = TalkGroupRegistry.getChats().get(groupPosition);
				// Cleared before each menu so that a room or member from an earlier menu cannot be
				// acted on.
				selectedMember = null;
				selectedRoom = null;
				switch (type) {
				case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
				{
					// Legacy sessions get a menu without a stored room, while New sessions get the
					// second menu and record their chatroom.
					if(session.mode == ChatMode.Legacy)
						getActivity().getMenuInflater().inflate(R.menu.chatlist_context_menu, menu);
					else
					{
						getActivity().getMenuInflater().inflate(R.menu.chatlist_context_menu2, menu);
						selectedRoom = session.getChatroom();
					}
				}
				break;
				case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
				{
					// Member rows of Legacy sessions get no menu, so selectedMember stays null and
					// the remove item has nothing to act on.
					if(session.mode == ChatMode.New)
					{
						getActivity().getMenuInflater().inflate(R.menu.menu_chatlist_portlist, menu);
						selectedRoom = session.getChatroom();
						selectedMember = session.getChatroom().getChatroomMembersList().get(childPosition).getCmid();
					}
				}
				break;
				}
			}});

		// The new-item button asks the activity to start a fresh chat session.
		Button btn = (Button) rootView.findViewById(R.id.btn_new_item);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((SiteViewActivity) getActivity()).startChatSession();
			}});
	}

	protected void leaveChatroom(int pos)
	{
		ChatSession session = TalkGroupRegistry.getChats().get(pos);
		// The chatroom's crid identifies the room to leave.
		ChatController.getInstance().leaveChatroom(session.getChatroom().getCrid());
	}

	public void modifyChatroom(int pos)
	{
		ChatSession session = TalkGroupRegistry.getChats().get(pos);
		// The alias chooser receives code 12, the session's name and number, and its member cmids.
		String[] arr = session.getMemberCmids();
		((SiteViewActivity) getActivity()).openChooseAliases(12,
				session.name, session.number, arr);
	}

	public void saveTranscript(int pos)
	{
		ChatSession session = TalkGroupRegistry.getChats().get(pos);
		// The file name is "Chat_" followed by a timestamped name that FileUtils builds with a txt
		// extension.
		String fileName = String.format("Chat_%s", FileUtils.newTimestampedFileName("txt"));
		// The toast shows the saved file name on success or a generic error on failure.
		if(FileUtils.writeChatSession(getActivity(), fileName, session) == true)
			showToast("Saved [" + fileName + "]");
		else
			showToast("Error saving transcript.");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created only once, so a later attach reuses the existing adapter.
		if(adapter == null)
			adapter = new ChatroomAdapter(activity, getLogonSite());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		// Cancel only closes the menu and reports the item as handled.
		case R.id.mnui_chatport_cancel:
			return true;
		case R.id.mnui_chatport_remove:
		{
			// Both fields are set only by a member-row menu of a New-mode session, and the
			// selected member is sent as a one-element list.
			if(selectedMember != null && selectedRoom != null)
			{
				ArrayList<Cmid> arr = new ArrayList<Cmid>(1);
				arr.add(selectedMember);
				ChatController.getInstance().removeMembers(selectedRoom.getCrid(), arr);
			}
		}
		break;
		case R.id.mnui_chat_close:
		{
			removeChatroom(selectedGroup);
		}
		break;
		case R.id.mnui_chat_modify:
		{
			modifyChatroom(selectedGroup);
		}
		break;
		case R.id.mnui_chat_save:
		{
			saveTranscript(selectedGroup);
		}
		break;
		}
		// Every item except cancel ends here and returns false, including those handled above.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.frag_chatrooms, container, false);
		listView = (ExpandableListView) rootView.findViewById(R.id.chatroom_list);
		if(adapter != null)
			listView.setAdapter(adapter);
		setupListeners();
		ftsButton =  (Button) rootView.findViewById(R.id.btn_launch_fts);
		// The button starts disabled and is enabled only when the logon site's views report file
		// transfer as allowed.
		ftsButton.setEnabled(false);
		// If no logon site is set yet, it is taken from the client's static state before the views
		// check.
		if(getLogonSite() == null)
			setLogonSite(RiosSiteClient.getLogonSite());
		if(getLogonSite() != null && getLogonSite().udbHandler.getViews().getFileTransView() == true)
		{
			ftsButton.setEnabled(true);
			ftsButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the request list through the hosting activity.
					siteActivity.openRequestList();
				}});
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on resume so that changes made while the fragment was paused are shown.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}

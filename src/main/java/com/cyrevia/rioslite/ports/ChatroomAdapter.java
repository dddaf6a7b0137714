package com.cyrevia.rioslite.ports;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.ChatSession;

import com.cyrevia.chat.RIOSChatAlias;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteChatActivity;

import java.util.Locale;

/**
 * The chat sessions of the site for the chats tab: each group is one session, in the order of
 * TalkGroupRegistry.getChats() (ChatroomsFragment's context menu indexes it by group position),
 * and its children are the chatroom members (New) or the legacy ports. The chat icon of a group
 * row opens the session.
 */
public class ChatroomAdapter extends BaseExpandableListAdapter {

	Activity context;
	RiosSiteClient site;

	public ChatroomAdapter(Activity context, RiosSiteClient site) {
		this.context = context;
		this.site = site;
	}

	public void openChat(ChatSession session) {
		Intent i = new Intent(context, SiteChatActivity.class);
		i.putExtra("sessionId", session.number);
		i.putExtra("siteId", RiosSiteClient.getLogonSiteId());
		context.startActivity(i);
	}

	@Override
	public int getGroupCount() {
		return TalkGroupRegistry.getChats().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).memberCount();
	}

	@Override
	public ChatSession getGroup(int groupPosition) {
		return TalkGroupRegistry.getChats().get(groupPosition);
	}

	@Override
	public RIOSChatAlias getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getAlias(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// set the high bit so group ids differ from child ids
		return 0x80000000 | groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (groupPosition << 16) + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private ItemHolder inflateRow(View convertView) {
		if (convertView != null) {
			return (ItemHolder) convertView.getTag();
		}
		ItemHolder holder = ItemHolder.inflate(context, null);
		// The buttons must not take the focus, or the rows stop expanding and opening context menus.
		holder.iconButton.setFocusable(false);
		holder.actionButton.setFocusable(false);
		return holder;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ItemHolder holder = inflateRow(convertView);
		final ChatSession session = getGroup(groupPosition);
		holder.asset = null;
		holder.titleView.setText(session.name);
		holder.subtitleView.setText(String.format(Locale.US, "%d members", session.memberCount()));
		holder.statusView.setText(session.unreadCount > 0 ? String.format(Locale.US, "%d new", session.unreadCount) : "");
		holder.actionButton.setVisibility(View.GONE);
		holder.iconButton.setVisibility(View.VISIBLE);
		holder.iconButton.setImageResource(R.drawable.chat_icon);
		holder.iconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(session);
			}
		});
		return holder.view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder = inflateRow(convertView);
		RIOSChatAlias alias = getChild(groupPosition, childPosition);
		holder.asset = null;
		holder.titleView.setText(alias.toString());
		holder.subtitleView.setText(alias.getCmidStr());
		holder.statusView.setText(alias.isAssetInUse() ? "Active" : "");
		holder.actionButton.setVisibility(View.GONE);
		holder.iconButton.setVisibility(View.GONE);
		holder.iconButton.setOnClickListener(null);
		return holder.view;
	}
}

package com.cyrevia.rioslite.ports;

import android.app.Activity;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.settings.Network2;
import app.settings.Port;

import com.cyrevia.rioslite.R;

import java.util.ArrayList;

/**
 * Expandable list of the site's channels (type 7 nets) with their member ports. Tapping a channel
 * makes it the PTT channel; a long press opens the channel or member context menu, which
 * ChannelsFragment handles.
 */
public class ChannelAdapter extends BaseExpandableListAdapter {

	Activity activity;
	RiosSiteClient siteClient;
	ArrayList<Network2> channels = new ArrayList<Network2>();

	public ChannelAdapter(Activity activity, RiosSiteClient site) {
		this.activity = activity;
		this.siteClient = site;
		loadChannels();
	}

	private void loadChannels() {
		if ( siteClient == null ) {
			siteClient = RiosSiteClient.getLogonSite();
		}
		channels.clear();
		if ( siteClient != null ) {
			channels.addAll(siteClient.channelController.loadChannels());
		}
	}

	public void attachListView(ExpandableListView listView) {
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if ( siteClient != null ) {
					siteClient.channelController.selectChannel(getGroup(groupPosition));
				}
				// not consumed: the channel also expands or collapses
				return false;
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				if ( ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD ) {
					activity.getMenuInflater().inflate(R.menu.menu_talkgroup_portlist, menu);
				} else {
					activity.getMenuInflater().inflate(R.menu.menu_talkgroup_listmenu, menu);
				}
				menu.setHeaderTitle(getGroup(ExpandableListView.getPackedPositionGroup(info.packedPosition)).getName());
			}
		});
	}

	@Override
	public int getGroupCount() {
		return channels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getSize();
	}

	@Override
	public Network2 getGroup(int groupPosition) {
		return channels.get(groupPosition);
	}

	@Override
	public Port getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getPort(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getNetId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).portId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		Network2 channel = getGroup(groupPosition);
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(String.format("%s (%d)", channel.getName(), channel.getSize()));
		// the PTT channel stands out
		tv.setTextColor(channel.isCurrentNet() ? Color.GREEN : Color.GRAY);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			ItemHolder holder = ItemHolder.inflate(activity, parent);
			convertView = holder.view;
			holder.actionButton.setVisibility(View.GONE);
			holder.iconButton.setVisibility(View.GONE);
			convertView.findViewById(R.id.ivid_portitem_video).setVisibility(View.GONE);
		}
		ItemHolder holder = (ItemHolder) convertView.getTag();
		holder.asset = getChild(groupPosition, childPosition);
		holder.titleView.setText(holder.asset.getLabel());
		holder.subtitleView.setText("");
		holder.statusView.setText(holder.asset.isPortActive() ? "ACTIVE" : "--");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reloads the channel list before the views are redrawn.
	 */
	@Override
	public void notifyDataSetChanged() {
		loadChannels();
		super.notifyDataSetChanged();
	}

}

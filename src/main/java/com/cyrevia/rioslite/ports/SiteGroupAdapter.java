package com.cyrevia.rioslite.ports;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.settings.Network2;
import app.settings.Port;

import com.cyrevia.rioslite.R;

import java.util.Collections;
import java.util.List;

/**
 * Expandable list of the site's groups, in the order getNetsSynced() keeps them, each with its
 * member ports as children.
 */
public class SiteGroupAdapter extends BaseExpandableListAdapter {

	Activity activity;
	RiosSiteClient siteClient;

	public SiteGroupAdapter(Activity activity, RiosSiteClient site) {
		this.activity = activity;
		this.siteClient = site;
	}

	/**
	 * The fragment's context menu reads the same list by position, so both go through here.
	 */
	List<Network2> groups() {
		if ( siteClient == null ) {
			siteClient = RiosSiteClient.getLogonSite();
		}
		if ( siteClient == null ) {
			return Collections.emptyList();
		}
		return siteClient.getNetsSynced();
	}

	@Override
	public int getGroupCount() {
		return groups().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getSize();
	}

	@Override
	public Network2 getGroup(int groupPosition) {
		return groups().get(groupPosition);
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
		Network2 net = getGroup(groupPosition);
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(String.format("%s (%d)", net.getName(), net.getSize()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			ItemHolder holder = ItemHolder.inflate(activity, parent);
			convertView = holder.view;
			// Long-press of the row opens the list's context menu; the buttons stay out of the way.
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

}

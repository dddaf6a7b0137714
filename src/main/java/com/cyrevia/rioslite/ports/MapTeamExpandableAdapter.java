package com.cyrevia.rioslite.ports;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import app.garteren.RiosSiteClient;
import app.settings.Network2;
import app.settings.Port;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.RIOSArcGISMapActivity;
import com.cyrevia.rioslite.activities.RIOSMapActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The site's teams for the map tab: each group is one of the site's nets, in the order of
 * getNets() (MapTeamFragment's context menu indexes getNets() by group position), and its children
 * are the net's member ports. The map icon of a group row opens that team's collaboration map
 * ("groupID") in the chosen map system: 0 Google, 1 Esri.
 */
public class MapTeamExpandableAdapter extends BaseExpandableListAdapter {

	Activity context;
	RiosSiteClient site;
	int mapSystem = 0;

	public MapTeamExpandableAdapter(Activity context, RiosSiteClient site) {
		this.context = context;
		this.site = site;
	}

	public void setMapSystem(int mapSystem) {
		this.mapSystem = mapSystem;
	}

	protected ArrayList<Network2> getGroups() {
		// Read on every call, so nets that arrive later appear at the next refresh.
		if (site == null) {
			return new ArrayList<Network2>(0);
		}
		return site.getNets();
	}

	/**
	 * Opens the map of one team. Any map system other than 1 opens the Google map.
	 */
	public void openTeamMap(Network2 net) {
		Intent i = new Intent(context, mapSystem == 1 ? RIOSArcGISMapActivity.class : RIOSMapActivity.class);
		i.putExtra("siteId", site.getSiteId());
		i.putExtra("groupID", net.getNetId());
		i.putExtra("assetOfInterest", -1);
		context.startActivity(i);
	}

	@Override
	public int getGroupCount() {
		return getGroups().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getSize();
	}

	@Override
	public Network2 getGroup(int groupPosition) {
		return getGroups().get(groupPosition);
	}

	@Override
	public Port getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getPort(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// set the high bit so group ids differ from child ids
		return 0x80000000 | groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// combine the group and child positions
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
		final Network2 net = getGroup(groupPosition);
		holder.asset = null;
		holder.titleView.setText(net.getName());
		holder.subtitleView.setText(String.format(Locale.US, "%d members", net.getSize()));
		holder.statusView.setText("");
		holder.actionButton.setVisibility(View.GONE);
		holder.iconButton.setVisibility(View.VISIBLE);
		holder.iconButton.setImageResource(R.drawable.team_icon);
		holder.iconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTeamMap(net);
			}
		});
		return holder.view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder = inflateRow(convertView);
		Port port = getChild(groupPosition, childPosition);
		holder.asset = port;
		holder.titleView.setText(port.getLabel());
		holder.subtitleView.setText("");
		holder.statusView.setText(port.getBaseData().hasLocation() ? "GPS" : "");
		holder.actionButton.setVisibility(View.GONE);
		holder.iconButton.setVisibility(View.GONE);
		holder.iconButton.setOnClickListener(null);
		return holder.view;
	}
}

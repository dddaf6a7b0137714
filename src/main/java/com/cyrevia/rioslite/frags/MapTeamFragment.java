/*
 * Lists the logon site's nets as groups of ports in an expandable list. A context menu acts on a
 * net or port, and the options menu picks a map system. A long press records the net and port ids
 * in selectedGroupId and selectedMemberId. onContextItemSelected then reads them to remove, join,
 * modify or rename a net, or to drop a port, mostly by queueing commands on the site's writer. The
 * map-system choice is stored in default shared preferences under "MAPCOLLAB_SYSTEM" and pushed to
 * the adapter on every load and save. handleMessage reloads nets and redraws when a code-2 message
 * carries a type-134 net.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.NetAddress;
import app.settings.NetEntry;
import app.settings.Network2;
import app.settings.Port;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.ChoiceDialogActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.MapTeamExpandableAdapter;

import java.util.ArrayList;

public class MapTeamFragment extends BaseFragment {

	View rootView;
	MapTeamExpandableAdapter teamAdapter;
	ExpandableListView teamList;
	private MenuItem googleMenuItem;
	private MenuItem esriMenuItem;
	/**
	 * 0 matches googleMenuItem and 1 matches esriMenuItem; any other stored value checks neither
	 * item.
	 */
	protected int mapSystem = 0;

	/**
	 * Set while the context menu is built and read when an item is chosen, because the item
	 * callback gets only the MenuItem and not the row.
	 */
	int selectedGroupId;
	int selectedMemberId;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Nets arrived. Refresh
		if (msg.what == 2) {

			NetEntry netData = (NetEntry) msg.obj;

			// Only type-134 nets trigger the reload. getSiteNetsList(true) runs before
			// notifyDataSetChanged, so the redraw follows the reload.
			if (netData != null && netData.type == 134
					&& getLogonSite() != null && teamAdapter != null) {
				getLogonSite().getSiteNetsList(true);
				teamAdapter.notifyDataSetChanged();
			}

		}

	}

	@Override
	public void refresh() {
		if (teamAdapter != null)
			teamAdapter.notifyDataSetChanged();
	}

	protected void registerContextMenu() {
		teamList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The packed position encodes the row type, group index and child index. The group
				// index is used directly as an index into getNets(), so the list's group order
				// must match that list.
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				int type = ExpandableListView
						.getPackedPositionType(info.packedPosition);
				int groupPos = ExpandableListView
						.getPackedPositionGroup(info.packedPosition);
				int childPos = ExpandableListView
						.getPackedPositionChild(info.packedPosition);

				if (getLogonSite() == null)
					return;

				Network2 net = getLogonSite().getNets().get(groupPos);

				switch (type) {
				case ExpandableListView.PACKED_POSITION_TYPE_GROUP:

					selectedGroupId = net.getNetId();

					// Group rows get a menu only for type-134 nets, with the ring-all and alert
					// items hidden; other group rows show no menu.
					if (net.netData.type == 134) {
						MenuInflater inflater = getActivity()
								.getMenuInflater();
						inflater.inflate(R.menu.menu_talkgroup_listmenu, menu);
						menu.findItem(R.id.mnui_talkgroup_ringall)
								.setVisible(false);
						menu.findItem(R.id.mnui_talkgroup_alert)
								.setVisible(false);
					}

					break;

				case ExpandableListView.PACKED_POSITION_TYPE_CHILD:

					Port port = net.getPort(childPos);
					selectedGroupId = net.getNetId();
					selectedMemberId = port.portId;

					// Port rows get a menu only when their net's type is 1. The selected ids above
					// are still set when no menu appears.
					if (net.netData.type == 1) {
						MenuInflater inflater = getActivity()
								.getMenuInflater();
						inflater.inflate(R.menu.menu_talkgroup_portlist, menu);
					}

					break;

				}

			}

		});

	}

	/**
	 * Needs an attached activity and a non-null teamAdapter. The stored value defaults to 0 when
	 * the key is absent.
	 */
	protected void loadMapSystemPreference() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		mapSystem = prefs.getInt("MAPCOLLAB_SYSTEM", 0);
		teamAdapter.setMapSystem(mapSystem);

	}

	protected void saveMapSystemPreference() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		SharedPreferences.Editor prefsED = prefs.edit();
		prefsED.putInt("MAPCOLLAB_SYSTEM", mapSystem);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		prefsED.apply();
		teamAdapter.setMapSystem(mapSystem);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The adapter is built once, with the site known at attach time, and is reused across
		// reattaches and view rebuilds.
		if (teamAdapter == null) {
			teamAdapter = new MapTeamExpandableAdapter(activity, getLogonSite());
			teamAdapter.setMapSystem(mapSystem);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Network2 netEntry = TalkGroupRegistry
				.findTalkGroup(selectedGroupId);

		// Unmatched ids fall through to return false, so other handlers may process the item.
		switch (item.getItemId()) {

		case R.id.mnui_talkgroup_remove: {
			String netName = "Remove " + netEntry.getName();
			((SiteViewActivity) getActivity()).showMapDialog(netName,
					2, netEntry.netData.netId);
			return true;
		}

		case R.id.mnui_talkgroup_join: {

			// If the logon port is already a member, nothing is sent, but the event is still
			// consumed. Otherwise a one-element member list holding the logon port is queued with
			// the net id and 1.
			if (!netEntry.netData.containsMember(RiosSiteClient.logonPort.portId)) {
				NetAddress member = new NetAddress(RiosSiteClient.logonPort.portId);
				ArrayList<NetAddress> members = new ArrayList<NetAddress>(1);
				members.add(member);
				int groupId = netEntry.netData.netId;

				if (getLogonSite() != null) {
					getLogonSite().getWriter().queueCommand(groupId, members, 1);
				}
			}
			return true;

		}

		case R.id.mnui_talkgroup_modify: {

			int groupId = netEntry.netData.netId;
			// The net's current port ids go to the chooser together with its id and 5.
			int[] members = netEntry.getPortIds();

			((SiteViewActivity) getActivity()).openChooseAssets(
					5, "Modify Group",
					groupId, members);

			return true;

		}

		case R.id.mnui_talkgroup_rename: {

			ChoiceDialogActivity act = (SiteViewActivity) getActivity();
			NetEntry data = netEntry.netData;
			act.showNameDialog(0,
					data.netId, "New Name", data.name);

			return true;
		}

		// Removes only the port remembered from the long press, from the net remembered with it.
		case R.id.mnui_groupport_remove: {
			ArrayList<NetAddress> members = new ArrayList<NetAddress>(1);
			members.add(new NetAddress(selectedMemberId));

			if (getLogonSite() != null)
				getLogonSite().getWriter().queueCommandList(selectedGroupId,
						members);

			return true;
		}

		case R.id.mnui_groupport_cancel:
			return true;

		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLogonSite(RiosSiteClient.getLogonSite());
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.mapcollab_opt_menu, menu);

		googleMenuItem = menu.findItem(R.id.mnui_mapsys_google);
		esriMenuItem = menu.findItem(R.id.mnui_mapsys_esri);

		googleMenuItem.setVisible(true);
		esriMenuItem.setVisible(true);
		// Loaded here so the check marks reflect the stored choice each time the menu is built.
		loadMapSystemPreference();

		switch (mapSystem) {
		case 0:
			googleMenuItem.setChecked(true);
			esriMenuItem.setChecked(false);
			break;

		case 1:
			googleMenuItem.setChecked(false);
			esriMenuItem.setChecked(true);

			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadMapSystemPreference();

		rootView = inflater.inflate(R.layout.frag_map_team, container, false);
		teamList = (ExpandableListView) rootView.findViewById(R.id.mapteam_list);
		teamList.setGroupIndicator(null); // Suppress Expand/Collapse indicators
		teamList.setSmoothScrollbarEnabled(true);
		// The list is left without an adapter when there is no site or the site's GPS flag is
		// clear.
		if (teamAdapter != null && getLogonSite() != null
				&& getLogonSite().isGpsFlagSet()) {
			teamList.setAdapter(teamAdapter);
		}

		registerContextMenu();

		Button btnAdd = (Button) rootView.findViewById(R.id.btn_new_item);

		// With no logon site, the add button keeps its layout state and gets no listener; the
		// track button below follows the same rule.
		if (getLogonSite() != null) {
			if (!getLogonSite().isGpsFlagSet()) {
				btnAdd.setEnabled(false);
			} else {
				// Opens the asset chooser with 40, -1 as group id and an empty member array,
				// unlike modify, which passes a real net id and its ports.
				btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((SiteViewBaseActivity) getActivity())
								.openChooseAssets(
										40,
										"New Team", -1, new int[0]);

					}
				});
			}
		}
		
		Button btnGoogle = (Button) rootView.findViewById(R.id.btn_google_maps);
		btnGoogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SiteViewBaseActivity) getActivity()).openMap(-1, false);
			}
		});
		
		Button btnEsri = (Button) rootView.findViewById(R.id.btn_esri_maps);
		btnEsri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SiteViewBaseActivity) getActivity()).openArcGisMap(-1);
				
			}
		});

		Button btnTrack = (Button) rootView.findViewById(R.id.btn_asset_tracks);
		if (getLogonSite() != null) {

			if (!getLogonSite().isGpsFlagSet()) {
				btnTrack.setEnabled(false);
			}

			else {

				btnTrack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((SiteViewBaseActivity) getActivity())
								.openChooseAssets(
										42,
										"Asset to Track", -1, new int[0]);

					}
				});

			}

		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.mnui_mapsys_google:
			mapSystem = 0;
			googleMenuItem.setChecked(true);
			esriMenuItem.setChecked(false);
			saveMapSystemPreference();

			break;

		case R.id.mnui_mapsys_esri:
			mapSystem = 1;
			googleMenuItem.setChecked(false);
			esriMenuItem.setChecked(true);
			saveMapSystemPreference();

			break;

		}

		// Both map-system cases still fall through to super, whose result is returned.
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

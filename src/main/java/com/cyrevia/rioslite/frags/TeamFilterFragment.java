/*
 * Shows the host's ports in a filter list. The "isTeamMode" argument chooses between the
 * team-filter and tracked-asset titles and sets whether the adapter shows overlays. The fragment
 * needs an arguments bundle and a MapHost activity before its view is built. refresh only redraws
 * the adapter created there.
 */
package com.cyrevia.rioslite.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.map.MapHost;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.FilterAdapter;

public class TeamFilterFragment extends BaseFragment {

	MapHost mapActivity;
	View rootView = null;
	FilterAdapter teamFilterAdapter;

	@Override
	public void refresh() {

		if (teamFilterAdapter != null)
			teamFilterAdapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		args.getInt("groupID");
		boolean isTeamMode = args.getBoolean("isTeamMode");

		mapActivity = (MapHost) getActivity();

		rootView = inflater.inflate(R.layout.map_overlay_team_filter, container,
				false);

		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		String title = "Tracked Assets";
		if (isTeamMode)
			title = "Team View Filters";

		tvTitle.setText(title);

		ListView listViewMembers = (ListView) rootView
				.findViewById(R.id.lv_members);

		// The adapter takes the site straight from RiosSiteClient rather than from the reference
		// kept by BaseFragment.
		teamFilterAdapter = new FilterAdapter(getActivity(), RiosSiteClient
				.getLogonSite());

		teamFilterAdapter.setItems(mapActivity.getPorts());
		teamFilterAdapter.setShowOverlays(isTeamMode);

		listViewMembers.setAdapter(teamFilterAdapter);

		Button btnOK = (Button) rootView.findViewById(R.id.btn_ok);
		// OK and Cancel are hidden, so closing the panel is left to the host.
		btnOK.setVisibility(View.GONE);

		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.GONE);
		return rootView;

	}
}

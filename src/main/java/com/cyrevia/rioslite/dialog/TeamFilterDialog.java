/*
 * Dialog listing team view filters for one talk group. The FilterAdapter is built from the logon
 * site, told whether to show overlays from the host's isDirty, and filled with the assets of the
 * group looked up by the groupID argument. OK dismisses and hands that group to the host through
 * setMapListener; Cancel only dismisses and tells the host nothing.
 */
package com.cyrevia.rioslite.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.map.MapHost;
import app.settings.Network2;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.FilterAdapter;

public class TeamFilterDialog extends DialogFragment {

	private MapHost listener = null;
	/**
	 * Resolved in onCreateView and kept so that OK can pass the same group object the adapter was
	 * filled from.
	 */
	private Network2 group = null;
	private FilterAdapter adapter;


	public static TeamFilterDialog newInstance(MapHost listener, int groupID) {

		TeamFilterDialog f = new TeamFilterDialog();
		Bundle args = new Bundle();
		args.putInt("groupID", groupID);
		f.setListener(listener);
		f.setArguments(args);
		return f;
	}

	public void setListener(MapHost listener) {
		this.listener = listener;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No window title; the heading comes from tv_title in the layout.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		// After recreation the listener set by newInstance is gone; take it from the host.
		if (listener == null && getActivity() instanceof MapHost)
			listener = (MapHost) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.map_overlay_team_filter, container, false);

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText("Team View Filters");
		ListView lv  = (ListView) view.findViewById(R.id.lv_members);
		adapter = new FilterAdapter(getActivity(), RiosSiteClient.getLogonSite());
		// listener is called here without a null check, so it must be set by newInstance or a
		// MapHost activity before the view is created.
		adapter.setShowOverlays(listener.isDirty());
		// Requires the arguments from newInstance; groupID selects the talk group.
		group = TalkGroupRegistry.findTalkGroup(getArguments().getInt("groupID"));
		adapter.setAssetsFrom(group);
		
		lv.setAdapter(adapter);


		Button okButton = (Button)view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				getDialog().dismiss();
				if(listener != null) listener.setMapListener(group);
			}
		});

		Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {

				getDialog().dismiss();
			}
		});

		return view;
	}
}

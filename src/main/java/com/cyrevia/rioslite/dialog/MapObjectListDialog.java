/*
 * Dialog listing map objects through a MapObjectAdapter built from the MapHost. Tapping a row
 * records it as selected in the adapter without closing the dialog. OK dismisses and asks the host
 * to remove the selected object; Cancel only dismisses.
 */
package com.cyrevia.rioslite.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.map.MapHost;
import app.map.MapObject;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.MapObjectAdapter;

public class MapObjectListDialog extends DialogFragment {

	MapObjectAdapter adapter;
	MapObject selectedObject = null;
	Context context = null;
	/**
	 * Supplies the list contents to the adapter and performs the removal. It comes from
	 * newInstance or, after recreation, from a MapHost activity.
	 */
	MapHost listener = null;

	public static MapObjectListDialog newInstance(MapHost listener) {

		MapObjectListDialog newDialog = new MapObjectListDialog();
		newDialog.setListener(listener);

		return newDialog;
	}

	private void setListener(MapHost listener) {
		this.listener = listener;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		// After recreation the listener set by newInstance is gone; take it from the host.
		if (listener == null && getActivity() instanceof MapHost)
			listener = (MapHost) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		this.context = getActivity();
		View view = inflater.inflate(R.layout.frag_map_object_list, container, false);

		ListView lv  = (ListView) view.findViewById(R.id.lv_map_objects);
		adapter = new MapObjectAdapter(context, listener);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				adapter.getItem(position);
				// The selection lives in the adapter, so OK reads it there; tapping another row
				// replaces the earlier choice.
				adapter.setSelectedIndex(position);
			}
		});

		Button okButton = (Button)view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();

				// Whatever getSelectedObject returns at this moment goes to removeObject.
				selectedObject = adapter.getSelectedObject();
				listener.removeObject(selectedObject);
			}
		});

		Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {

				MapObjectListDialog.this.dismiss();
			}
		});

		Dialog dialog = getDialog();
		dialog.setTitle("Map Drawings");
		return view;
	}
}

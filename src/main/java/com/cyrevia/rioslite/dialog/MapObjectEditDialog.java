/*
 * Dialog for editing a map object's name, description, position and optional radius. newInstance
 * packs the starting values into the fragment arguments, and onCreateView copies them into the
 * edit boxes and wires the radio buttons and the OK and Cancel buttons. The two radio buttons call
 * updateInputMode, which enables either the latitude/longitude boxes or the four MGRS boxes and
 * greys the labels of the set that is off. OK runs readInputs to copy the boxes into the input
 * fields and reports them through onObjectEdited; Cancel reports onObjectEditCancelled. A null
 * radius in newInstance hides the radius box, and OK then reports the radius as null.
 */
package com.cyrevia.rioslite.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.cyrevia.rioslite.R;

public class MapObjectEditDialog extends DialogFragment {

	/**
	 * These hold the values passed to the listener: the argument values after onCreateView, then
	 * the typed text once readInputs runs on OK.
	 */
	String inputName = "name";
	String inputDesc = "desc";
	String inputLat = "lat";
	String inputLng = "lng";
	String inputRadius = "radius";
	EditText nameEdit = null;
	EditText descEdit = null;
	EditText latEdit = null;
	EditText lngEdit = null;
	EditText radiusEdit = null;
	/**
	 * Set by newInstance or, after recreation, taken from the host in onCreate; if it is still
	 * null, both buttons only dismiss.
	 */
	EditResultListener listener = null;
	/**
	 * action and objectId come from the arguments and go back to the listener unchanged, so the
	 * host can match the answer to its request.
	 */
	int action = -1;
	int objectId = -1;

	private EditText mgrsGzdEdit;
	private EditText mgrsMsiEdit;
	private EditText mgrsEEdit;
	private EditText mgrsNEdit;

	/**
	 * False when newInstance got a null radius; the radius box is then hidden and OK reports null
	 * for it.
	 */
	Boolean useRadius;
	private TextView labelLat;
	private TextView labelLng;

	/**
	 * One handler serves both radio buttons; the clicked view's id selects the mode.
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener()  {
		public void onClick(View v) {
			int viewId = v.getId();
			updateInputMode(viewId);
		}
	};

	private RadioButton radioLatLng;

	private RadioButton radioMgrs;
	private TextView labelMgrs;

	/**
	 * The position source is chosen by radioLatLng's checked state, not by mgrsMode. Name,
	 * description and radius are always read, even when the radius box is hidden.
	 */
	private void readInputs() {
		inputName = nameEdit.getText().toString();
		inputDesc = descEdit.getText().toString();
		inputRadius = radiusEdit.getText().toString();

		if(radioLatLng.isChecked()){
			inputLat = latEdit.getText().toString();
			inputLng = lngEdit.getText().toString();
		}else{
			// Each MGRS part is trimmed before joining, so spaces typed around a part do not end
			// up inside the combined string.
			String mgrsLocation = mgrsGzdEdit.getText().toString().trim()
					+ mgrsMsiEdit.getText().toString().trim()
					+ mgrsEEdit.getText().toString().trim()
					+ mgrsNEdit.getText().toString().trim();
			// the MGRS entry is not converted; the position falls back to 0,0
			try{
				LatLng mLatLng = new LatLng(0.0, 0.0);
				inputLat = Double.toString(mLatLng.latitude);
				inputLng = Double.toString(mLatLng.longitude);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}


	/**
	 * Remembers the last mode picked; false means latitude/longitude entry.
	 */
	private boolean mgrsMode = false;
	/**
	 * An unknown view id leaves mgrsMode as it was, but the enabled states below are still applied
	 * from it.
	 */
	private void updateInputMode(int viewId){

		switch (viewId){
			case R.id.radio_latlng:
				labelLat.setTextColor(Color.BLACK);
				labelLng.setTextColor(Color.BLACK);
				labelMgrs.setTextColor(Color.LTGRAY);
				mgrsMode = false;
				break;
			case R.id.radio_mgrs:
				labelLat.setTextColor(Color.LTGRAY);
				labelLng.setTextColor(Color.LTGRAY);
				labelMgrs.setTextColor(Color.BLACK);
				mgrsMode = true;
				break;
			default:

				break;
		}

		// Setting the enabled states after the switch keeps the two sets opposite: exactly one of
		// them accepts input.
		latEdit.setEnabled(!mgrsMode);
		lngEdit.setEnabled(!mgrsMode);

		mgrsEEdit.setEnabled(mgrsMode);
		mgrsNEdit.setEnabled(mgrsMode);
		mgrsGzdEdit.setEnabled(mgrsMode);
		mgrsMsiEdit.setEnabled(mgrsMode);

	}

	/**
	 * The listener is kept on the instance, while every other value goes into the arguments so it
	 * survives recreation.
	 */
	public static  MapObjectEditDialog newInstance(EditResultListener listener, int action, int id, String name, String desc, String lat, String lng, String radius) {
		
		MapObjectEditDialog f = new MapObjectEditDialog();
		f.setListener(listener);
		// Supply input text as an argument.
		Bundle args = new Bundle();
		args.putInt("action", action);
		args.putInt("id", id);
		args.putString("name", name);
		args.putString("desc", desc);
		args.putString("lat", lat);
		args.putString("lng", lng);
		// For example, radius "25" is stored with useRadius true, and null is stored as "1" with
		// useRadius false.
		if(radius==null){// no radius given: store a default and hide the radius field
			args.putString("radius", "1");
			args.putBoolean("useRadius", false);
		}else{
			args.putString("radius", radius);
			args.putBoolean("useRadius", true);
		}


		f.setArguments(args);

		return f;
	}
	
	/**
	 * The listener is not part of the arguments, so it is lost when the fragment is recreated;
	 * onCreate restores it from the host.
	 */
	private void setListener(EditResultListener listener) {
		this.listener = listener;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		// After recreation the listener set by newInstance is gone; take it from the host.
		if(listener == null) {
			if(getParentFragment() instanceof EditResultListener) {
				listener = (EditResultListener) getParentFragment();
			} else if(getActivity() instanceof EditResultListener) {
				listener = (EditResultListener) getActivity();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.frag_dlg_edit_mapobject, container, false);

		// et_line1 to et_line5 hold name, description, latitude, longitude and radius, in that
		// order.
		nameEdit = (EditText) view.findViewById(R.id.et_line1);
		descEdit = (EditText) view.findViewById(R.id.et_line2);
		latEdit = (EditText) view.findViewById(R.id.et_line3);
		lngEdit = (EditText) view.findViewById(R.id.et_line4);
		radiusEdit = (EditText) view.findViewById(R.id.et_line5);

		labelLat = (TextView) view.findViewById(R.id.label3);
		labelLng = (TextView) view.findViewById(R.id.label4);
		labelMgrs = (TextView) view.findViewById(R.id.tv_mgrs_gzd);

		mgrsGzdEdit = (EditText) view.findViewById(R.id.et_mgrs_gzd);
		mgrsMsiEdit = (EditText) view.findViewById(R.id.et_mgrs_msi);
		mgrsEEdit = (EditText) view.findViewById(R.id.et_mgrs_E);
		mgrsNEdit = (EditText) view.findViewById(R.id.et_mgrs_N);

		radioMgrs = (RadioButton) view.findViewById(R.id.radio_mgrs);
		radioLatLng = (RadioButton) view.findViewById(R.id.radio_latlng);
		radioMgrs.setOnClickListener(radioClickListener);
		radioLatLng.setOnClickListener(radioClickListener);

		// Defaults to showing the radius if the fragment has no arguments.
		useRadius = true;
		if(getArguments() != null) {
			action = getArguments().getInt("action");
			objectId = getArguments().getInt("id");
			useRadius = getArguments().getBoolean("useRadius");
			inputName = getArguments().getString("name");
			inputDesc = getArguments().getString("desc");
			inputLat = getArguments().getString("lat");
			inputLng = getArguments().getString("lng");
			inputRadius = getArguments().getString("radius");

		}
		
		nameEdit.setText(inputName);
		descEdit.setText(inputDesc);
		latEdit.setText(inputLat);
		lngEdit.setText(inputLng);
		radiusEdit.setText(inputRadius);

		// Requires the arguments, with lat and lng as numeric strings; for example "51.5" parses,
		// while a non-numeric string throws NumberFormatException and the view is never created.
		String lat = getArguments().getString("lat");
		String lng = getArguments().getString("lng");
		double latD = Double.parseDouble(lat);
		double lngD = Double.parseDouble(lng);

		new LatLng(latD, lngD);
		try{
			// MGRS fields start with placeholder values
			String[] mgrsGzd = {"0", "0", "0", "0"};
			mgrsGzdEdit.setText(mgrsGzd[0]);
			mgrsMsiEdit.setText(mgrsGzd[1]);
			mgrsEEdit.setText(mgrsGzd[2]);
			mgrsNEdit.setText(mgrsGzd[3]);
		}catch (Exception e){
			e.printStackTrace();
			mgrsGzdEdit.setText("E");
			mgrsMsiEdit.setText("E");
			mgrsEEdit.setText("E");
			mgrsNEdit.setText("E");
		}
		// The dialog always opens in latitude/longitude mode, so the MGRS boxes start disabled and
		// their label grey.
		updateInputMode(R.id.radio_latlng);

		// With the radius label and box GONE, the button row is re-anchored directly below the
		// longitude box (et_line4), centred, with 10 px top and bottom margins.
		if(useRadius == false){

			TextView label5 = (TextView) view.findViewById(R.id.label5);
			label5.setVisibility(View.GONE);
			radiusEdit.setVisibility(View.GONE);

			RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rparam.addRule(RelativeLayout.BELOW, R.id.et_line4);
			rparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rparam.setMargins(0, 10, 0, 10);

			LinearLayout buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);
			buttons.setLayoutParams(rparam);
		}

		// getDialog is null when the fragment is not shown as a dialog, so the title is only set
		// when it is.
		Dialog dialog = getDialog();
		if(dialog != null) {
			dialog.setTitle("Overlay Properties");
		}
		
		Button okButton = (Button)view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Inputs are read before dismissing, while the views still hold the typed text;
				// they are passed on as raw strings without validation.
				readInputs();
				if(getDialog() != null) {
					getDialog().dismiss();
					if(listener != null) {

						if (useRadius == true) {
							listener.onObjectEdited(action, objectId, inputName, inputDesc, inputLat, inputLng, inputRadius);
						} else {
							// A null radius tells the listener that this object has no radius.
							listener.onObjectEdited(action, objectId, inputName, inputDesc, inputLat, inputLng, null);
						}

					}
				}
			}
		});

		Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {

				// Cancel reads nothing and only reports the action and object id.
				if(getDialog() != null) {
					getDialog().dismiss();
					if(listener != null) {

						if (useRadius == true) {
							listener.onObjectEditCancelled(action, objectId);
						} else {
							listener.onObjectEditCancelled(action, objectId);
						}

					}
				}
			}
		});

		return view;
	}
}

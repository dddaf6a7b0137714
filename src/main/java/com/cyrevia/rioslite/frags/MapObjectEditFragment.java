/*
 * Shows a map object's name, description, position and, for type-3 objects, its radius in editable
 * fields, with a radio pair that switches between latitude/longitude entry and the four MGRS
 * fields. onCreateView must run first, because clearFields, populateFields and the mode switch all
 * use the views it looks up. The built-in OK and Cancel buttons are hidden, so saving is left to
 * whatever hosts this panel.
 */
package com.cyrevia.rioslite.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.map.CircleObject;
import app.map.MapObject;

import com.cyrevia.rioslite.R;

/**
 * Panel showing the fields of a map object
 * 
 */

public class MapObjectEditFragment extends BaseFragment {

	View rootView = null;
	EditText line1Edit;
	EditText line2Edit;
	EditText line3Edit;
	EditText line4Edit;
	EditText line5Edit;

	TextView label5;

	private EditText mgrsGzdEdit;
	private EditText mgrsMsiEdit;
	private EditText mgrsEastingEdit;
	private EditText mgrsNorthingEdit;
	private RadioButton mgrsRadio;
	private RadioButton latLngRadio;

	/**
	 * One listener serves both radio buttons, and onModeChanged tells them apart by view id.
	 */
	private View.OnClickListener modeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onModeChanged(v);

		}
	};

	boolean mgrsMode = false;

	/**
	 * Any other id leaves mgrsMode unchanged but still reapplies the enabled states. onCreateView
	 * never calls this, so until a radio is clicked the fields keep the enabled state the layout
	 * gives them.
	 */
	private void onModeChanged(View mode) {

		switch (mode.getId()) {
		case R.id.radio_latlng:
			mgrsMode = false;
			break;
		case R.id.radio_mgrs:
			mgrsMode = true;
			break;

		}

		line4Edit.setEnabled(!mgrsMode);
		line3Edit.setEnabled(!mgrsMode);
		mgrsEastingEdit.setEnabled(mgrsMode);
		mgrsNorthingEdit.setEnabled(mgrsMode);
		mgrsGzdEdit.setEnabled(mgrsMode);
		mgrsMsiEdit.setEnabled(mgrsMode);

	}

	/**
	 * Clears the text fields in the edit panel
	 */
	public void clearFields() {
		line1Edit.setText("");
		line2Edit.setText("");
		line3Edit.setText("");
		line4Edit.setText("");
		line5Edit.setText("");
	}

	/**
	 * Populates all fields in the edit panel
	 */
	public void populateFields(MapObject obj) {
		// Any exception, such as a null object or position, is printed and stops filling at that
		// point. Fields set before it keep their new values, and later fields keep their old text.
		try {
			line1Edit.setText(obj.getName());
			line2Edit.setText(obj.getDescription());
			
			line3Edit.setText(Double.toString(obj.getPosition().latitude));
			line4Edit.setText(Double.toString(obj.getPosition().longitude));

			
			// The four MGRS fields are always set to "0" from this fixed array, whatever the
			// object's position.
			String[] mgrsGzdMsiEN =  new String[]{"0", "0", "0", "0"};
			
			mgrsGzdEdit.setText(mgrsGzdMsiEN[0]);
			mgrsMsiEdit.setText(mgrsGzdMsiEN[1]);
			mgrsEastingEdit.setText(mgrsGzdMsiEN[2]);
			mgrsNorthingEdit.setText(mgrsGzdMsiEN[3]);
			

			// Line 5 and Label only visible if this is a circle
			if (obj.getType() == 3) {
				label5.setVisibility(View.VISIBLE);
				line5Edit.setVisibility(View.VISIBLE);
				// The cast relies on every type-3 object being a CircleObject. If one is not, the
				// ClassCastException lands in the catch below and leaves the radius row visible.
				CircleObject circ = (CircleObject) obj;
				line5Edit.setText(Integer.toString(circ.getRadius()));
			} else {
				// GONE rather than INVISIBLE, so the radius row takes no space for other types.
				label5.setVisibility(View.GONE);
				line5Edit.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_dlg_edit_mapobject,
				container, false);
		line1Edit = (EditText) rootView.findViewById(R.id.et_line1);
		line2Edit = (EditText) rootView.findViewById(R.id.et_line2);
		line3Edit = (EditText) rootView.findViewById(R.id.et_line3);
		line3Edit.setVisibility(View.VISIBLE);
		line4Edit = (EditText) rootView.findViewById(R.id.et_line4);
		line4Edit.setVisibility(View.VISIBLE);
		line5Edit = (EditText) rootView.findViewById(R.id.et_line5);
		label5 = (TextView) rootView.findViewById(R.id.label5);

		mgrsGzdEdit = (EditText) rootView.findViewById(R.id.et_mgrs_gzd);
		mgrsMsiEdit = (EditText) rootView.findViewById(R.id.et_mgrs_msi);
		mgrsEastingEdit = (EditText) rootView.findViewById(R.id.et_mgrs_E);
		mgrsNorthingEdit = (EditText) rootView.findViewById(R.id.et_mgrs_N);

		mgrsRadio = (RadioButton) rootView.findViewById(R.id.radio_mgrs);
		latLngRadio = (RadioButton) rootView.findViewById(R.id.radio_latlng);

		mgrsRadio.setOnClickListener(modeListener);
		latLngRadio.setOnClickListener(modeListener);

		// Leaves the five text fields empty until populateFields is called; the MGRS fields keep
		// their layout text.
		clearFields();
		Button btnOK = (Button) rootView.findViewById(R.id.btn_ok);
		btnOK.setVisibility(View.GONE);

		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void refresh() {

	}

}

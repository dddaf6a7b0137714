/*
 * Edits one TransmissionItem, found through the OID extra, and returns the same OID when saved.
 * onCreate binds the views, shows the fields that belong to the item's type and fills them from
 * the item. Type 11 uses a name, an audio file picked through SelectAudioFileActivity, and repeat
 * settings; type 10 uses a silence duration with a unit spinner. Save writes the fields back into
 * the item through validateAndApply and parseRepeatSettings; on bad input it shows a toast and the
 * screen stays open.
 */
package com.cyrevia.stran.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.FileUtils;
import app.stp.pdu.SilenceItem;
import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;

import com.cyrevia.rioslite.R;

import java.util.UUID;

public class TransmissionItemActivity extends Activity
{
	/**
	 * The item being edited. It is assigned in onCreate, and every other method assumes it is set.
	 */
	TransmissionItem transmission = null;
	UUID itemId;
	String itemName = "";

	EditText nameEdit = null;
	TextView nameDisplay = null;

	EditText repeatCountEdit = null;
	EditText repeatIntervalEdit = null;
	CheckBox repeatCheckBox;

	LinearLayout audioFileLayout = null;
	LinearLayout repeatIntervalLayout;
	LinearLayout numRepeatsLayout;
	private LinearLayout nameDisplayLayout;
	private LinearLayout nameEditLayout;
	
	/**
	 * Full path last chosen or loaded for a type 11 item; it is copied into fileData.fileName on
	 * save.
	 */
	String audioFilePath = "";

	Button selectFileButton = null;

	LinearLayout silenceLayout = null;
	EditText silenceDurationEdit = null;
	Spinner durationSpinner = null;

	/**
	 * Type 11 shows the editable name, the audio file and both repeat rows; type 10 shows the
	 * read-only name and the silence row instead. Other types keep the layout's default
	 * visibility.
	 */
	protected void updateLayoutVisibility() {
		switch( transmission.type ){
		case 11:
			nameDisplayLayout.setVisibility(View.GONE);
			nameEditLayout.setVisibility(View.VISIBLE);
			audioFileLayout.setVisibility(View.VISIBLE);
			silenceLayout.setVisibility(View.GONE);
			repeatIntervalLayout.setVisibility(View.VISIBLE);
			numRepeatsLayout.setVisibility(View.VISIBLE);
			break;
		case 10:
			nameDisplayLayout.setVisibility(View.VISIBLE);
			nameEditLayout.setVisibility(View.GONE);
			audioFileLayout.setVisibility(View.GONE);
			silenceLayout.setVisibility(View.VISIBLE);
			repeatIntervalLayout.setVisibility(View.GONE);
			numRepeatsLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * No result intent is set, so the caller gets RESULT_CANCELED with null data.
	 */
	protected void cancelEdit() {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	
	/**
	 * validateAndApply has already changed the item; the result only names it by getId, so the
	 * caller can look it up again.
	 */
	protected void saveItem() {
		if (! validateAndApply())
			return;

		Intent result = new Intent();
		result.putExtra("OID", transmission.getId().toString());
		this.setResult(RESULT_OK, result);
		this.finish();
	}
	
	/**
	 * The repeat interval is stored in retries and the repeat count in priority. Unchecking repeat
	 * sets both to 0. An empty field keeps the item's old value, and a non-numeric one such as 2x
	 * makes parseInt throw.
	 */
	protected boolean parseRepeatSettings() {
		String fieldName = "";
		String errorMsg = "";
		boolean isValid = true;
		
		try {
			boolean performRepeats = repeatCheckBox.isChecked();
			if (! performRepeats) {
				transmission.retries = 0;
				transmission.priority = 0;
			}
			else {
				String s = repeatIntervalEdit.getText().toString();
				// fieldName is set before each parse, so the error names the field that failed,
				// for example Number of Repeats followed by the exception message.
				fieldName = "Repeat Interval";

				if (s.length() > 0)
					transmission.retries = Integer.parseInt(s);

				s = repeatCountEdit.getText().toString();
				fieldName = "Number of Repeats";
	
				if (s.length() > 0)
					transmission.priority = Integer.parseInt(s);
			}
			
		}
		catch (Exception ex) {
			isValid = false;
			// Some exceptions carry no message, so the exception's own text is used instead.
			String exMsg = ex.getMessage();
			if (exMsg == null) {
				exMsg = ex.toString();
			}
			errorMsg = String.format("%s: %s", fieldName, exMsg);
		}

		if (!isValid) {
			showError(errorMsg);
		}
		return isValid;
	}
	
	/**
	 * Copies the fields for the item's type into the item and returns whether they were valid; on
	 * failure it shows one toast. A repeat failure returns early inside the try, after
	 * parseRepeatSettings has already shown its own toast, so the catch below adds no second one.
	 */
	protected boolean validateAndApply() {
		String fieldName = "";
		String errorMsg = "";
		boolean isValid = false;
		
		try {
			String s;
			switch( transmission.type ){
			case 11:
				transmission.label = nameEdit.getText().toString();
				transmission.fileData.fileName = audioFilePath;

				isValid = parseRepeatSettings();
				if (!isValid)
					return false;
				break;
			
			case 10:
				// Created on demand, so a type 10 item without silence data can still be saved.
				if (transmission.silenceData == null)
					transmission.silenceData = new SilenceItem();
				
				s = silenceDurationEdit.getText().toString();
				fieldName = "Duration";
				// An empty or non-numeric duration throws here and is reported as Invalid Input
				// Duration.
				int qty = Integer.parseInt(s);
				String[] units = getResources().getStringArray(R.array.durationUnits);
        		int idx = durationSpinner.getSelectedItemPosition();
        		
        		// With nothing selected, the first unit is used.
        		if (idx == Spinner.INVALID_POSITION)
        			idx = 0;
        		// This array is indexed with the same position as durationUnits, so the two
        		// resource arrays have to keep the same order and length.
        		int[] multipliers = getResources().getIntArray(R.array.durationMsec);
        		
        		// Example: text 5 with spinner position 1 stores 5 times the second multiplier,
        		// with the label Wait 5 followed by the second unit name. Silence items never
        		// repeat, so both repeat fields are set to 0.
        		transmission.silenceData.duration = qty * multipliers[idx];
        		transmission.label = String.format("Wait %s %s", s, units[idx]);
        		transmission.priority = 0;
        		transmission.retries = 0;
				break;

			default:
				break;
			}

			// This check applies to every type. For type 11 fieldName is still empty at this
			// point, so the toast reads just Invalid Input.
			if (transmission.label.length() == 0) {
				throw new Exception("Name cannot be blank.");
			}
			
			isValid = true;
			
		}
		catch (Exception ex) {
			isValid = false;
			// The message names the field but not the exception; the same text is also logged
			// under the STRAN tag.
			errorMsg = String.format("Invalid Input %s", fieldName);
			AppLog.error("STRAN", errorMsg);
		}

		if (!isValid) {
			showError(errorMsg);
		}
		return isValid;
	}
	
	/**
	 * Looks up every view and wires the file, save and cancel buttons. It must run before
	 * updateLayoutVisibility and populateViews, which use these fields.
	 */
	protected void bindViews() {
		nameEdit = (EditText) findViewById(R.id.et_Name);
		nameDisplay = (TextView) findViewById(R.id.tv_Name);

		repeatCountEdit = (EditText) findViewById(R.id.et_NumRepeats);
		repeatIntervalEdit = (EditText) findViewById(R.id.et_Interval);
		repeatCheckBox = (CheckBox) findViewById(R.id.chkRepeat);
		
		nameDisplayLayout = (LinearLayout) findViewById(R.id.ll_nameDisplay);
		nameEditLayout = (LinearLayout) findViewById(R.id.ll_nameEdit);
		repeatIntervalLayout = (LinearLayout) findViewById(R.id.ll_repeatInterval);
		numRepeatsLayout = (LinearLayout) findViewById(R.id.ll_numRepeats);
		audioFileLayout = (LinearLayout) findViewById(R.id.ll_audioFile);

		selectFileButton = (Button)findViewById(R.id.btnSelectFile);

		selectFileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAudioFile();
			}
		});

		silenceLayout = (LinearLayout) findViewById(R.id.ll_silence);
		silenceDurationEdit = (EditText) findViewById(R.id.etSilenceDuration);
		durationSpinner = (Spinner) findViewById(R.id.spn_duration);

		Button okButton = (Button)findViewById(R.id.btn_savechanges);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				saveItem();
			}
		} );

		Button cancelButton = (Button)this.findViewById(R.id.btn_discardchanges);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				cancelEdit();
			}
		} );
	}

	protected void selectAudioFile() {
		// Request code 39 is matched in onActivityResult to take the chosen path.
		SelectAudioFileActivity.launchForResult(this, 39);
	}

	/**
	 * Repeat shows as on only when the stored count in priority is above 0; otherwise both fields
	 * show 0, whatever retries holds.
	 */
	protected void loadRepeatFields() {
		if (transmission.priority > 0) {
			repeatCheckBox.setChecked(true);
			repeatIntervalEdit.setText(Integer.toString(transmission.retries));
			repeatCountEdit.setText(Integer.toString(transmission.priority));
		}
		else {
			repeatCheckBox.setChecked(false);
			repeatIntervalEdit.setText("0");
			repeatCountEdit.setText("0");
		}
	}
	
	/**
	 * Fills the shared fields first, then the type-specific ones. For type 11, loadRepeatFields
	 * overwrites the repeat values set just above.
	 */
	protected void populateViews() {
		nameDisplay.setText(transmission.label);
		nameEdit.setText(transmission.label);

		repeatIntervalEdit.setText(Integer.toString(transmission.retries));
		repeatCountEdit.setText(Integer.toString(transmission.priority));

		switch( transmission.type ){

		case 11:
			String basePath;
			// The button shows only the base name, while audioFilePath keeps the full path for
			// saving.
			audioFilePath = transmission.fileData.fileName;
			basePath = FileUtils.getBaseName(audioFilePath);
			selectFileButton.setText(basePath);
			
			loadRepeatFields();
			break;

		case 10:
			// Example: 7200000 passes every divisibility test, so it reaches the last branch and
			// shows 2 at spinner position 3. 1500 fails the first test and stays 1500 at position
			// 0.
			int qty = transmission.silenceData.duration;
			// Converts the stored millisecond duration back to a number and a spinner unit, using
			// the largest unit that divides it exactly. Example: 90000 is not a whole number of
			// minutes, so it shows as 90 in the second unit.
			if (qty < 1000 || qty % 1000 != 0) {
				durationSpinner.setSelection(0);
			}
			else if (qty < 60 * 1000 || qty % (60 * 1000) != 0) {
				qty /= 1000;
				durationSpinner.setSelection(1);
			}
			else if (qty < 60 * 60 * 1000 || qty % (60 * 60 * 1000) != 0) {
				qty /= (60 * 1000);
				durationSpinner.setSelection(2);
			}
			else {
				qty /= (60 * 60 * 1000);
				durationSpinner.setSelection(3);
			}
			silenceDurationEdit.setText(Integer.toString(qty));
			break;

		default:
			break;
		}
	}
	
	protected void showError( String msg ) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent specParams) {
		// Code 39 is the audio file picker; any result other than OK leaves the item untouched.
		switch (reqCode) {
			case 39:
				if (resultCode != RESULT_OK)
					return;
				
				// filename is the joined path from SelectAudioFileActivity, such as music\a.wav.
				String filePath = specParams.getStringExtra("filename");
				transmission.fileData.fileName = filePath;
				audioFilePath = filePath;
				
				String basePath = FileUtils.getBaseName(filePath);

				// Choosing a file replaces both the item's label and the name field with Play
				// file: and the base name, discarding any name the user typed.
				transmission.label = String.format("Play file: %s", basePath);
				nameEdit.setText(transmission.label);
				selectFileButton.setText(basePath);
				break;

			default:
				break;
		}

		super.onActivityResult(reqCode, resultCode, specParams);
	}

	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Set the layout object that is linked to this activity
		setContentView(R.layout.trans_item_edit_layout);

		TransmissionController dataManager = RiosSiteClient.sharedBuffer;
		// The caller must pass the item's UUID as a string under OID; UUID.fromString throws on a
		// malformed value.
		String instanceParam = getIntent().getStringExtra("OID");
		UUID instanceId = UUID.fromString(instanceParam);
		// The lookup is expected to succeed, because the next line reads from its result.
		transmission = TransmissionController.findItemById(instanceId);

		itemId = transmission.scheduleId;
		
		int action = getIntent().getIntExtra("ACTION", -1);

		// Views are bound before the two calls below, which read and set them.
		bindViews();

		updateLayoutVisibility();

		// populate all of the views with properties from the transmission entry
		populateViews();
	}

	// This handler simply lets the base class to its thing
	@Override
	protected void onPause() {
		super.onPause();
	}

	// This handler simply lets the base class to its thing
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}

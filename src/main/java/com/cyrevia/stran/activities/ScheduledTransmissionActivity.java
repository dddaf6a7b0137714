/*
 * Android screen for creating or editing one scheduled transmission, its recurrence and its repeat
 * settings. The static starters register a schedule in TransmissionController.activeSchedules and
 * launch this activity with its internal id, and onCreate looks the schedule up again by that id.
 * initViews binds the widgets and refreshView loads them from the model; collectInputs and
 * validateRepeatSettings write them back. saveChanges then passes the schedule to createSchedule
 * or updateSchedule, depending on the ACTION extra. Messages with code 42 carry protocol replies
 * that update the status line, and the date/time dialog writes the one-off start time straight
 * into the model.
 */
package com.cyrevia.stran.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.log.AppLog;
import app.garteren.RiosSiteClient;
import app.stp.pdu.IeCodec;
import app.stp.pdu.ScheduledTransmission;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.ChooseAssetsActivity;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Edit screen for one ScheduledTransmission; the deprecated managed-dialog and TimePicker
 * hour/minute calls it relies on are why deprecation warnings are suppressed.
 */
@SuppressWarnings("deprecation")
public class ScheduledTransmissionActivity extends SiteViewBaseActivity implements
		DialogInterface.OnClickListener {
	
	/**
	 * Each of these values is sent both as the ACTION extra and as the request code, so the caller
	 * can tell a new schedule from an edited one when the result returns.
	 */
	private static final int ACTION_SCHEDULE_NEW = 24;
	private static final int ACTION_SCHEDULE_CHANGE = 25;
	
	/**
	 * Set from the ACTION extra in onCreate, or -1 if the extra is missing; saveToManager acts
	 * only on the two ACTION_SCHEDULE values.
	 */
	int action = 0;
	/**
	 * Internal id from the OID extra, used by onCreate to find the schedule in the controller's
	 * lists.
	 */
	UUID originalId = null;
	
	/**
	 * Schedule being edited; collectInputs, validateRepeatSettings and the date/time dialog write
	 * their values into its fields.
	 */
	ScheduledTransmission transmission;
	/**
	 * Taken from RiosSiteClient.sharedBuffer and used only by saveToManager to create or update
	 * the schedule.
	 */
	TransmissionController transmissionManager;
	
	TextView statusText = null;
	EditText nameEdit = null;
	Spinner recurSpinner = null;
	EditText repeatCountEdit = null;
	CheckBox repeatCountCheck = null;
	CheckBox repeatIntervalCheck = null;
	EditText intervalEdit = null;
	Spinner intervalUnitSpinner = null;
	Spinner dayOfMonthSpinner = null;
	Spinner weekDaySpinner = null;
	Spinner minuteSpinner = null;
	LinearLayout hourlyLayout = null;
	LinearLayout dailyLayout = null;
	LinearLayout weeklyLayout = null;
	LinearLayout monthlyLayout = null;
	LinearLayout scheduledLayout = null;
	LinearLayout intervalLayout = null;
	TimePicker dailyTimePicker = null;
	TimePicker weeklyTimePicker = null;
	TimePicker monthlyTimePicker = null;
	Button startTimeButton = null;
	Button saveButton = null;
	Button playlistButton = null;
	Button destsButton = null;
	
	/**
	 * Request codes for child activities; onActivityResult uses them to tell the destination
	 * picker's result from the item editor's.
	 */
	private static final int STR_SELECT_DESTINATIONS = 7;
	private static final int STR_ITEM_EDIT = 29;
	private static final int STR_ITEM_EDIT_RV = 30;
	
	UUID transmissionId;
	
	/**
	 * Managed dialog id; dialogTitle is stored by showDateTimeDialog and applied in
	 * onPrepareDialog, and the three dialog widgets are bound in createDateTimeDialog.
	 */
	private static final int POPUP_DATETIME = 100;
	String dialogTitle = "Date/Time";
	TextView dialogLabel = null;
	DatePicker datePicker = null;
	TimePicker dialogTimePicker = null;
	
	/**
	 * Registers the given schedule in the active edit list before launching, because onCreate
	 * finds its schedule only through findScheduleById on the OID extra.
	 */
	public static void startEditActivity(Activity fromActivity, ScheduledTransmission st) {
		Intent intent = new Intent(fromActivity, ScheduledTransmissionActivity.class);
		intent.putExtra("siteId", RiosSiteClient.getLogonSiteId());
		intent.putExtra("ID", st.id.toString());
		intent.putExtra("OID", st.getInternalId().toString());
		intent.putExtra("ACTION", ACTION_SCHEDULE_CHANGE);
		
		// add manager's copy of schedule to active edit list
		TransmissionController.activeSchedules.add(st);

		fromActivity.startActivityForResult(intent, ACTION_SCHEDULE_CHANGE);
	}
	
	/**
	 * Builds a default schedule with start time now, recurringType 1 and interval 0. refreshView
	 * maps these to the hourly position at minute 0, so a new schedule opens as hourly at minute
	 * 0.
	 */
	public static void startNewActivity(Activity fromActivity) {
		ScheduledTransmission st = new ScheduledTransmission(0);
		
		TransmissionItem ti = new TransmissionItem(6);
		ti.setType(1);
		st.item = ti;
		
		st.name = "new";
		st.repeatCount = 0;
		st.startTime = IeCodec.currentSecondsSince1950();
		st.recurringType = 1;
		st.recurringInterval = 0;
		
		// add manager's copy of schedule to active edit list
		TransmissionController.activeSchedules.add(st);
	
		Intent intent = new Intent(fromActivity, ScheduledTransmissionActivity.class);
		intent.putExtra("ID", st.id.toString());
		intent.putExtra("siteId", RiosSiteClient.getLogonSiteId());
		intent.putExtra("OID", st.getInternalId().toString());
		intent.putExtra("ACTION", ACTION_SCHEDULE_NEW);
		
		fromActivity.startActivityForResult(intent, ACTION_SCHEDULE_NEW);
	}
	
	// method is the position selected in the recurrence spinner
	protected void setRecurLayout(int method) {
		// Positions 0 and anything unknown, including the -1 from onNothingSelected, hide every
		// panel. Position 0 needs no inputs because collectInputs sets its start time itself;
		// positions 2 to 5 each show one panel.
		switch (method) {
			case 0 :
			default : {
				hourlyLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.GONE);
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.GONE);
				scheduledLayout.setVisibility(View.GONE);
				break;
			}
			case 1 : {
				hourlyLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.GONE);
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.GONE);
				scheduledLayout.setVisibility(View.VISIBLE);
				
				// The label is rebuilt from the model, so a time already saved from the date/time
				// dialog reappears when the user switches back to this option.
				updateStartTimeButton(transmission.startTime);
				
				
				break;
			}
			case 2 : {
				hourlyLayout.setVisibility(View.VISIBLE);
				dailyLayout.setVisibility(View.GONE);
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.GONE);
				scheduledLayout.setVisibility(View.GONE);
				
				break;
			}
			case 3 : {
				hourlyLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.VISIBLE);
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.GONE);
				scheduledLayout.setVisibility(View.GONE);
				
				break;
			}
			case 4 : {
				hourlyLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.GONE);
				weeklyLayout.setVisibility(View.VISIBLE);
				monthlyLayout.setVisibility(View.GONE);
				scheduledLayout.setVisibility(View.GONE);
				
				break;		
			}
			case 5 : {
				hourlyLayout.setVisibility(View.GONE);
				dailyLayout.setVisibility(View.GONE);
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.VISIBLE);
				scheduledLayout.setVisibility(View.GONE);
				
				break;		
			}
		}
	}
	
	/**
	 * Returns RESULT_CANCELED without calling saveToManager.
	 */
	protected void cancelEdit() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	protected void dispatchMessage(Message msg) {
		
		// Only message code 42 carries a StppduMessage in obj; every other message goes to the
		// base class unchanged.
		if(msg.what != 42) {
			super.dispatchMessage(msg);
			return;
		}
		
		StppduMessage stpMsg = (StppduMessage) msg.obj;
		int status;
		
		switch(stpMsg.pduCode) {

		// PDU 64 only reloads the widgets from the model. 133 shows the result code and reloads,
		// and 132 shows the result without reloading. A result of 0 reads "update OK"; a result of
		// 5 reads "update failed: 5".
		case 64:
			refreshView();
			break;

		case 133:
			status = stpMsg.stpResult;
			if(status == 0)
				statusText.setText("update OK");
			else
				statusText.setText(String.format("update failed: %d", status));
			
			refreshView();
			
			break;

		case 132:
			status = stpMsg.stpResult;
			if(status == 0)
				statusText.setText("update OK");
			else
				statusText.setText(String.format("update failed: %d", status));
			break;
			
		}
	}
	
	/**
	 * Each check shows its own message and returns, which leaves the screen open. Fields already
	 * written by collectInputs keep their new values when a later check fails.
	 */
	protected void saveChanges() {
		
		if(!collectInputs()) // fills model from current inputs
			return;
   
		// must specify >=1 valid destination
		if(!hasDestinations())
			return;
		
		saveToManager();

		// The reply carries both ids so the caller can match the result to its schedule.
		Intent replyIntent = new Intent();
		replyIntent.putExtra("ID", transmission.id.toString());
		replyIntent.putExtra("OID", transmission.getInternalId().toString());
		setResult(Activity.RESULT_OK, replyIntent);
		this.finish();
	}
	
	/**
	 * Stores the retry interval in seconds in item.retries and the repeat count in item.priority,
	 * with -1 meaning unchecked. Any parse error is shown as a message, and the method then
	 * returns false.
	 */
	protected boolean validateRepeatSettings() {
		
		boolean validate = true;
		String field = "";
		
		try {
			
			// Five in the minutes unit gives 5 * 60 = 300 seconds. A blank interval field leaves
			// interval at 0, so retries becomes 0.
			int factor = 1;
			int interval = 0;
			
			// if defined
			if(repeatIntervalCheck.isChecked()) {
				
				int i = intervalUnitSpinner.getSelectedItemPosition();
				
				switch(i) {
					case 0 : factor = 1; break;  // seconds
					case 1 : factor = 60; break; // minutes
					case 2 : factor = 3600; break; // hours
					case 3 : factor = 86400; break; // days
					default : field = "Interval Unit"; throw new Exception("invalid selection"); // invalid selection
				}
				
				String number = intervalEdit.getText().toString();
				if(number.length() > 0)
					interval = Integer.parseInt(number);
				
				// set item retry interval
				transmission.item.retries = interval * factor;
			}
			else
				transmission.item.retries = 0;
			
			transmission.item.priority = 1;
			
			if(repeatCountCheck.isChecked()) {
				
				String numReps = repeatCountEdit.getText().toString();
				
				// A blank or non-numeric count throws NumberFormatException. Only the unit case
				// sets field, so that message begins with an empty field name and a colon.
				int reps = Integer.parseInt(numReps);
				
				// set number of repeats
				transmission.item.priority = reps;
				 
			}
			else
				transmission.item.priority = -1; 

		}
		catch(Exception e) {
			validate = false;
			String detail = e.getMessage();
			
			// A null message falls back to toString, so the user still sees the exception type.
			if(detail==null) // some exceptions dont answer getMessage()
				detail = e.toString();
			
			detail = String.format("%s: %s", field, detail);
			showMessage(detail);
		}
		
		return validate;
	}
	
	/**
	 * Binds every widget field that refreshView, collectInputs and the dialogs rely on, so it has
	 * to run before refreshView.
	 */
	protected void initViews() {
		
		statusText = (TextView)findViewById(R.id.tv_read_only);
		
		nameEdit = (EditText)findViewById(R.id.et_Name);
		nameEdit.setText(transmission.name);
		
		dailyTimePicker = (TimePicker)findViewById(R.id.dtpTimeDaily);
		weeklyTimePicker = (TimePicker)findViewById(R.id.dtpTimeWeekly);
		monthlyTimePicker = (TimePicker)findViewById(R.id.dtpTimeMonthly);
		dailyTimePicker.setIs24HourView(true);
		weeklyTimePicker.setIs24HourView(true);
		monthlyTimePicker.setIs24HourView(true);

		hourlyLayout = (LinearLayout)findViewById(R.id.ll_hourly);
		dailyLayout = (LinearLayout)findViewById(R.id.ll_daily);
		weeklyLayout = (LinearLayout)findViewById(R.id.ll_weekly);
		monthlyLayout = (LinearLayout)findViewById(R.id.ll_monthly);
		scheduledLayout = (LinearLayout)findViewById(R.id.ll_scheduled);
		
		// All recurrence panels start hidden; the spinner selection later shows the right one
		// through setRecurLayout.
		hourlyLayout.setVisibility(View.GONE);
		dailyLayout.setVisibility(View.GONE);
		weeklyLayout.setVisibility(View.GONE);
		monthlyLayout.setVisibility(View.GONE);
		scheduledLayout.setVisibility(View.GONE);
		
		startTimeButton = (Button)findViewById(R.id.btnStartTime);
		startTimeButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showDateTimeDialog("Start Date/Time");
					}
				});
		
		intervalLayout = (LinearLayout)findViewById(R.id.ll_interval);
		intervalLayout.setEnabled(false);
		
		repeatCountEdit = (EditText)findViewById(R.id.et_Repeats);
		repeatCountCheck = (CheckBox)findViewById(R.id.chkNumRepeat);
		
		repeatIntervalCheck = (CheckBox)findViewById(R.id.chkRepeatInterval);
		intervalEdit = (EditText)findViewById(R.id.et_Interval);
		intervalUnitSpinner = (Spinner)findViewById(R.id.spn_intervalUnitSelection);
		
		weekDaySpinner = (Spinner)findViewById(R.id.spn_WeekDaySelection);
		dayOfMonthSpinner = (Spinner)findViewById(R.id.spn_DayOfMonthSelection);
		minuteSpinner = (Spinner)findViewById(R.id.spn_atMinute);
		
		saveButton = (Button)findViewById(R.id.btn_savechanges);
		
		saveButton.setOnClickListener(
			new Button.OnClickListener() {
				public void onClick (View src) {
					saveChanges();
				}
			}
		);
		
		// This enablement is replaced by setReadOnly at the end of the method, which enables
		// saving whenever repeatCount is not 1.
		boolean isPlayOnce = transmission.repeatCount == 0;
		saveButton.setEnabled(isPlayOnce);
	
		((Button)findViewById(R.id.btn_discardchanges)).setOnClickListener(
			new Button.OnClickListener() {
				public void onClick (View src) {  
					cancelEdit();
				}
			}
		);
		
		playlistButton = (Button)findViewById(R.id.btn_playlist);
		playlistButton.setOnClickListener(
			new Button.OnClickListener() {
				public void onClick (View src) {
					// open the item editor, read-only when the repeat count is 1
					TransmissionController.openItemEditor(ScheduledTransmissionActivity.this, transmission.item, 
							STR_ITEM_EDIT, transmission.repeatCount == 1);
				}
			}
		);
		
		destsButton = (Button)findViewById(R.id.btn_dests);
		destsButton.setOnClickListener(
			new Button.OnClickListener() {
				public void onClick (View src) {
					chooseDestinations();
				}
			}
		);
		
		recurSpinner = (Spinner)findViewById(R.id.spn_RecurSelection);
		
		// The visible panel follows the spinner position, and refreshView sets that position from
		// the model's recurrence type.
		recurSpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent,
						View view, int pos, long id) {
					setRecurLayout(pos);
				}

				public void onNothingSelected(AdapterView<?> parent) {
					setRecurLayout(-1);
				}
			}
		);
		
		boolean readOnly = (transmission.repeatCount == 1);
		setReadOnly(readOnly);
	}
	
	/**
	 * An empty asset list blocks saving and shows the must_choose_1 string resource.
	 */
	protected boolean hasDestinations() {
		
		if(transmission.destinations.assetIds.size() == 0) {
			showMessage(getResources().getString(R.string.must_choose_1));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maps the recurrence spinner position to recurringType and recurringInterval: 0 and 1 give
	 * type 0, and 2 to 5 give types 1 to 4. It returns false on a blank name, an unselected
	 * spinner (position -1), or invalid repeat settings.
	 */
	protected boolean collectInputs() {

		int method = recurSpinner.getSelectedItemPosition();
		
		transmission.name = nameEdit.getText().toString();
		
		if(transmission.name.length() == 0) {
			showMessage("Name is blank!");
			return false;
		}
		
		boolean invalidInput = false;
		
		switch(method) {

			case 0 : { // start time moved into the past
				// Sets the start time a fixed number of seconds before now, so refreshView sees a
				// past start and selects position 0 again.
				transmission.startTime = IeCodec.currentSecondsSince1950() - 524160;
				transmission.recurringType = 0;
				transmission.recurringInterval = 0;
				break;
			}
			case 1 : { // once, at the chosen start time
				// Keeps whatever startTime the date/time dialog stored; if that moment has passed
				// when reloaded, refreshView shows position 0 instead of 1.
				transmission.recurringType = 0;
				transmission.recurringInterval = 0;
				break;
			}
			case 2 : { // hourly
				transmission.startTime = IeCodec.currentSecondsSince1950();
				
				int minute = minuteSpinner.getSelectedItemPosition();
				transmission.recurringType = 1;
				// Minute position 15 gives 900 seconds; refreshView divides by 60 to restore
				// position 15. An unselected spinner gives -60, which is caught below.
				transmission.recurringInterval = minute * 60;

				if(transmission.recurringInterval < 0)
					invalidInput = true;
				break;
			}
			case 3 : { // daily
				transmission.startTime = IeCodec.currentSecondsSince1950();
				
				int hour = dailyTimePicker.getCurrentHour();
				int minute = dailyTimePicker.getCurrentMinute();
				
				transmission.recurringType = 2;
				// Picking 14:30 gives 14*3600 + 30*60 = 52200; refreshView recovers the hour as
				// 52200/3600 = 14 and the minute as (52200%3600)/60 = 30.
				transmission.recurringInterval = (hour * 60 * 60) + (minute * 60);
				
				if(transmission.recurringInterval < 0)
					invalidInput = true;
				break;
			}
			case 4 : { // weekly
				
				int hour = weeklyTimePicker.getCurrentHour();
				int minute =  weeklyTimePicker.getCurrentMinute();
				
				// The weekly time of day is held in startTime through IeCodec.secondsSince2012,
				// and the weekday position goes in recurringInterval.
				transmission.startTime = IeCodec.secondsSince2012(hour, minute);
				
				transmission.recurringType = 3; 
				transmission.recurringInterval = weekDaySpinner.getSelectedItemPosition();
				
				if(transmission.recurringInterval < 0)
					invalidInput = true;
				break;
			}
			case 5 : { // monthly
				
				// Monthly takes its time of day from the monthly picker, and refreshView loads it
				// back into the same picker, so the round trip stays consistent.
				int hour = monthlyTimePicker.getCurrentHour();
				int minute =  monthlyTimePicker.getCurrentMinute();
				
				transmission.startTime = IeCodec.secondsSince2012(hour, minute);
				
				transmission.recurringType = 4; 
				transmission.recurringInterval = dayOfMonthSpinner.getSelectedItemPosition();
				
				if(transmission.recurringInterval < 0)
					invalidInput = true;
				break;
			}
			default : {
				break;
			}
		}
		
		// Repeat settings are checked and written even when the recurrence input was already
		// invalid, so their error message can still appear.
		boolean validRepeats = validateRepeatSettings();
		
		if(invalidInput || validRepeats == false)
			return false;
		
		return true;
	}

	/**
	 * Preselects the current destination ids; the chosen assets return under
	 * STR_SELECT_DESTINATIONS.
	 */
	protected void chooseDestinations() {
		Intent intent = new Intent(this, ChooseAssetsActivity.class);
		
		intent.putExtra("siteId", RiosSiteClient.getLogonSiteId());
		intent.putExtra("title", "Select Assets"); 
		intent.putExtra("selected_ports", transmission.getDestinationIds());
		intent.putExtra("request_code", STR_SELECT_DESTINATIONS); 
		intent.putExtra("mustChoose1", "A Transmisson requires at least one destinaton port");
		
		this.startActivityForResult(intent, STR_SELECT_DESTINATIONS);
	}
	
	protected void saveToManager() {
		
		// Any other action value, such as -1 from a missing extra, saves nothing, yet saveChanges
		// still finishes with RESULT_OK.
		switch(action) {
			
			case ACTION_SCHEDULE_NEW: {
				
				// create new schedule item
				transmissionManager.createSchedule(transmission);
				break;
			}
			case ACTION_SCHEDULE_CHANGE: {

				// update existing schedule
				transmissionManager.updateSchedule(transmission);
				break;
			}
		}
	}
	
	/**
	 * Sets the status line and whether Save can be pressed; other inputs stay editable.
	 */
	protected void setReadOnly(boolean readOnly) {
		
		if(readOnly)
			statusText.setText("Read-Only");
		else
			statusText.setText("Editable");
		
		saveButton.setEnabled(!readOnly);
	}
	
	/**
	 * Does the reverse of validateRepeatSettings. A priority of 0 shows the count unchecked with
	 * "0", and a priority of 3 shows it checked with "3".
	 */
	protected void loadRepeatSettings() {
		
		if(transmission.item.priority > -1) {
			repeatCountCheck.setChecked(transmission.item.priority != 0);
			repeatCountEdit.setText(Integer.toString(transmission.item.priority));
		}
		else {
			repeatCountCheck.setChecked(false);
			repeatCountEdit.setText("0");
		}
		
		// Uses the largest unit below each limit, with integer division: 7200 seconds shows as 2
		// hours, and 90 seconds shows as 1 minute, which saves back as 60.
		if(transmission.item.retries > 0) {
			repeatIntervalCheck.setChecked(true);
			
			if(transmission.item.retries < 60) {
				intervalUnitSpinner.setSelection(0);
				intervalEdit.setText(Integer.toString(transmission.item.retries));
			}
			else if(transmission.item.retries < 3600) {
				intervalUnitSpinner.setSelection(1);
				intervalEdit.setText(Integer.toString(transmission.item.retries / 60));
			}
			else if(transmission.item.retries < 86400) {
				intervalUnitSpinner.setSelection(2);
				intervalEdit.setText(Integer.toString(transmission.item.retries / 3600));
			}
			else {
				intervalUnitSpinner.setSelection(3);
				intervalEdit.setText(Integer.toString(transmission.item.retries / 86400));
			}
			
		}
		else {
			repeatIntervalCheck.setChecked(false);
			intervalUnitSpinner.setSelection(0);
			intervalEdit.setText("0");
		}
	}
	
	protected void refreshView() {
		
		// Selects the spinner position and fills the matching panel from the model. Hourly values
		// of 86400 or more leave the spinner as it was, and an unknown type only marks the start
		// button "INVALID RT".
		switch(transmission.recurringType) { 
			case 1: { // hourly
				
				if(transmission.recurringInterval < 86400) {
					recurSpinner.setSelection(2);
					minuteSpinner.setSelection(transmission.recurringInterval / 60);
				
					AppLog.debug("STRAN", String.format(
							"Hourly recurInterval: %d ", transmission.recurringInterval));
				}
				
				break;
			}
			case 2 : { // daily
				recurSpinner.setSelection(3);
				dailyTimePicker.setCurrentHour(transmission.recurringInterval / 3600);
				dailyTimePicker.setCurrentMinute((transmission.recurringInterval % 3600) / 60);
				
				AppLog.debug("STRAN", String.format(
						"Daily recurInterval: %d ", transmission.recurringInterval));
				
				break;
			}
			case 3 : { // weekly
				
				// load time from start time
				Calendar cal = IeCodec.dateFrom1950(transmission.startTime);
				weeklyTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				weeklyTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				
				recurSpinner.setSelection(4);
				
				weekDaySpinner.setSelection(transmission.recurringInterval);
				
				break;
			}
			case 4 : { // monthly
				
				// load time from start time
				Calendar cal = IeCodec.dateFrom1950(transmission.startTime);
				monthlyTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				monthlyTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				
				recurSpinner.setSelection(5);
				
				dayOfMonthSpinner.setSelection(transmission.recurringInterval);
				
				break;
			}
			case 0: { // once
				
				Calendar cal = IeCodec.dateFrom1950(transmission.startTime);
				// Calendar.after compares instants, so using UTC for now does not affect the
				// past/future choice.
				Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			
				if(now.after(cal))
					recurSpinner.setSelection(0);
				else
					recurSpinner.setSelection(1);
				
				updateStartTimeButton(transmission.startTime);
				
				break;
			}
			
			default : {
				startTimeButton.setText("INVALID RT");
				break;
			}
		}
		
		// Repeat settings are reloaded for every recurrence type, including the default branch.
		loadRepeatSettings();
	}
	
	protected void updateStartTimeButton(int startTime) {
		
		// The model time is converted to a local calendar before formatting, so the label shows
		// local time.
		Calendar cal = IeCodec.dateFrom1950(startTime);
		cal = IeCodec.toLocalCalendar(cal);
		String startTimeStr = IeCodec.formatDate(cal);
		startTimeButton.setText(startTimeStr);
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	/**
	 * The managed dialog is built once by onCreateDialog, and onPrepareDialog applies this title
	 * and the model time each time the dialog is shown.
	 */
	protected void showDateTimeDialog(String title) {
		dialogTitle = title;
		showDialog(POPUP_DATETIME);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Cancelled results are ignored, and all results are still passed on to the base class.
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
				
				case STR_SELECT_DESTINATIONS: {
					// An empty selection keeps the previous destinations and only tells the user.
					int[] assets = intent.getIntArrayExtra("assets");
					
					// update port selection
					if(assets.length > 0)
						transmission.setDestinationIds(assets);
					else
						showMessage("You must set at least one destination port, changes discarded.");
					break;
				}
				
				case STR_ITEM_EDIT: {
					
					// remove the edited item from the editor list
					boolean rv = TransmissionController.removeItemById(transmission.item.getId());
					if(rv)
						AppLog.debug("STRAN", "ScheduledTransmission, removed ST playlist from editor list.");
					else
						AppLog.error("STRAN", "ScheduledTransmission, failed to remove ST playlist from editor list.");
					
					break;
				}
				case STR_ITEM_EDIT_RV: {
					
					AppLog.debug("STRAN", String.format(
							"ScheduledTransmission, finished editing playlist %s",
							transmission.item.getId().toString()));
					
					boolean rv = TransmissionController.removeItemById(transmission.item.getId());
					if(rv)
						AppLog.debug("STRAN", "ScheduledTransmission, removed ST playlist from editor list.");
					else
						AppLog.error("STRAN", "ScheduledTransmission, failed to remove ST playlist from editor list.");
					
					break;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sched_trans_edit_layout);

		// The manager reference must be set before saveChanges can reach saveToManager.
		transmissionManager = RiosSiteClient.sharedBuffer;
		
		transmissionId = UUID.fromString(getIntent().getStringExtra("ID"));
		originalId = UUID.fromString(getIntent().getStringExtra("OID"));
		action = getIntent().getIntExtra("ACTION", -1);
	
		transmission = TransmissionController.findScheduleById(originalId);
		
		// Returns before initViews, so the layout is shown but no widget is bound and no button
		// has a listener.
		if(transmission == null) {
			AppLog.error("STRAN", "STActivity with NULL ST");
			return;
		}
		String startTime = IeCodec.formatDate(IeCodec.dateFrom1950(transmission.startTime));
		
		AppLog.debug("STRAN", String.format("STName:%s startTime:%s recurType:%d recurInterval:%d",
				transmission.name, startTime, transmission.recurringType, transmission.recurringInterval));
		
		// initViews must come first because refreshView writes into the widget fields it binds.
		initViews();
		refreshView();
	}
	
	@Override
	protected Dialog onCreateDialog (int id) {
		switch(id) {
			// This dialog id builds the date/time dialog; any other id is left to the base class.
			case POPUP_DATETIME: // dialog to pick any past, present or future date/time (one at a time)
				return createDateTimeDialog();
			default: // let superclass create unknown dialogs
				return super.onCreateDialog(id);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch(id) {
			case POPUP_DATETIME: {
									
				// Both pickers are reloaded from the model in local time each time the dialog
				// opens, so a cancelled change does not persist.
				dialogLabel.setText(dialogTitle);
						
				// set picker value from stored date/time
				Calendar cal = IeCodec.dateFrom1950(transmission.startTime);
				cal = IeCodec.toLocalCalendar(cal);
				
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
	
						@Override
						public void onDateChanged(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
						}
					});
				
				dialogTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				dialogTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				break;
			}
		} // switch
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores the label and pickers in fields for onPrepareDialog and updateStartTimeFromPickers.
	 * OK writes the model, while Cancel only dismisses.
	 */
	private Dialog createDateTimeDialog() {
		
		Dialog dialog = new Dialog(this);
		
		dialog.setContentView(R.layout.datetime_picker_dialog);
		dialog.setTitle("Pick Date/Time");
		
		dialogLabel = (TextView)dialog.findViewById(R.id.label_dtpicker);
		dialogLabel.setText("Pick Date/Time");
		
		datePicker = (DatePicker)dialog.findViewById(R.id.pick_date);
		dialogTimePicker = (TimePicker)dialog.findViewById(R.id.pick_time);
		
		// customize button commands
		((Button) dialog.findViewById(R.id.btn_customDlgOk)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						updateStartTimeFromPickers();
						dismissDialog(POPUP_DATETIME);
					}
				});

		((Button) dialog.findViewById(R.id.btn_customDlgCancel)).setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(POPUP_DATETIME);
				}
			});
				
		return dialog;
	}
	
	/**
	 * Reads the pickers as local time with seconds set to 0 and shows them on the start button. It
	 * then converts to UTC and stores seconds since 1950 in startTime.
	 */
	private void updateStartTimeFromPickers() {
		
		String text;
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			
		cal.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), dialogTimePicker.getCurrentHour(), dialogTimePicker.getCurrentMinute(), 0);
			
		// DatePicker months count from 0, so month 2 is shown as "03".
		text = String.format("%02d/%02d/%04d %02d:%02d",
				datePicker.getMonth() + 1,
				datePicker.getDayOfMonth(),
				datePicker.getYear(),
				dialogTimePicker.getCurrentHour(),
				dialogTimePicker.getCurrentMinute());
				
		startTimeButton.setText(text);
		// The model keeps UTC, and updateStartTimeButton and onPrepareDialog convert back to local
		// time for display.
		cal = IeCodec.toUtcCalendar(cal);
		transmission.startTime = IeCodec.secondsSince1950Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}
}

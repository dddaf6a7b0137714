/*
 * Shows a status screen with the app version, the alerting-system state and the number of crash
 * reports stored on the SD card. From it the user can delete, e-mail or zip those reports, or view
 * device information. onResume registers this activity's handler as the logon client's UI callback
 * and onPause removes it, so client messages reach dispatchMessage only while the screen is in the
 * foreground.
 */
package com.cyrevia.rioslite.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.FileUtils;
import app.settings.Utils;

import com.cyrevia.rioslite.R;

import java.io.File;
import java.util.Objects;

/**
 * A class to display Application status 
 *  
 */
public class AppStatusActivity extends SiteViewBaseActivity{

	private LinearLayout logsLayout;
	
	TextView statusView;
	TextView logsCountView;
	
	/**
	 * Looks the view up on each call, so it works both from onCreate and after deletion; 3 reports
	 * show " 3 reports collected on SDCard".
	 */
	@SuppressLint("DefaultLocale")
	private void updateLogCount() {
		int filesCount = FileUtils.countCrashReports();
		
		logsCountView = (TextView) findViewById(R.id.tv_logs);
		logsCountView.setText(String.format(" %d reports collected on SDCard", filesCount));
	}

	/**
	 * Each report's text is appended, followed by a dashed separator and a "+++" line. The second
	 * EXTRA_TEXT put replaces the fixed body text, so the mail carries only the joined reports,
	 * which is empty when there are none.
	 */
	protected void sendLogsByEmail(String emailaddress){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// message/rfc822 narrows the chooser toward apps that handle e-mail.
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailaddress});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "RIOSLite Reports");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "RIOSLite Reports Attached.");

		StringBuilder sb = new StringBuilder();
		File[] reportFiles = FileUtils.listCrashReports(); 
		for( int i=0; i < reportFiles.length; i++){
			String content = FileUtils.readFileAsText(reportFiles[i]);
			sb.append(content);
			sb.append("----------------------------------------------------------------");
			sb.append("\n+++\n");
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
		
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	protected void sendTestEmail(Context cxt){
		sendLogsByEmail("developer@mail.example");
	}
	
	@Override		//Override from SiteViewBaseActivity
	protected void dispatchMessage(Message msg){
		super.dispatchMessage(msg);
		switch(msg.what){
		case 3:
			String message = (String)msg.obj;
			
			break;
		case 4:
			Location location = (Location)msg.obj;
			break;
		default:	
		}
	}	
	
	public void onActivityButtonClicked(View v) {
		// Any exception from these actions is logged with its message, or with toString when the
		// message is null, and is not rethrown, so the screen stays open.
		try {
			switch (v.getId()) {
			
				case R.id.btn_testfunc:
					sendTestEmail(this);
					break;
				case R.id.btn_deletelogs:
					FileUtils.deleteCrashReports();
					updateLogCount();
					break;
				case R.id.btn_emaillogs:
					sendLogsByEmail("support@mail.example");
					break;
			}
		} catch (Exception e) {
			String msg = e.getMessage();
			AppLog.debug("AppDataHelper", msg==null?e.toString():msg);
		}
	}

	@Override				//Created with the Activity
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context cxt = this;
		
		setContentView(R.layout.app_status_layout);
		
        logsLayout = (LinearLayout) findViewById(R.id.ll_applogs);
        
        statusView = (TextView) findViewById(R.id.tv_apn_status);		//Status Textview
        
        updateLogCount();
        
        setTitle( String.format( "RIOSLite %s (%s)", Utils.getVersionName(cxt), "RELEASE"));
        
        // Values 0 to 2 set the text, and any other value leaves the layout's text. For value 1
        // the text depends on whether a logon client exists and whether its push token is empty.
        switch(AppSettings.getAlertingSystem()){
        case 0:
            statusView.setText("Disabled");	
        	break;
        	
        case 1:
        	if( RiosSiteClient.getLogonClient() != null){
        		if( !Objects.equals(RiosSiteClient.getLogonClient().getPushToken(), ""))
	                statusView.setText("Google.Registered");	
	        	else
	                statusView.setText("Google.NotRegistered");
        	}else{
                statusView.setText("Google");	
        	}
        	break;
        	
        case 2:
            statusView.setText("Using SMS");	
        	break;
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Both items still fall through to the superclass after their work, so the return value
		// comes from super.
		case R.id.mnui_test_1:		String info = FileUtils.buildDeviceInfo(this);
									showStatus(info);
									AppLog.info("STATUS", info );
									break;
		case R.id.mnui_test_3:		FileUtils.zipCrashReports();
									break;
									
		default:
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLog.error("PTTKEY-DOWN", event.toString());
		// Back leaves through onBackPressed, yet the key code is still shown and the event still
		// passed on, so every key, including back, reports its code.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			super.onBackPressed();
		}
		
		showMessage("PhysicalButton: KeyCode=="+Integer.toString(keyCode));
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		AppLog.error("PTTKEY-UP", event.toString());
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
        RiosSiteClient client = RiosSiteClient.getLogonClient();
        // Clearing the callback stops the client posting to this activity's handler while it is
        // not visible; onResume sets it again.
        if( client != null)
        	client.setUiCallback(null);		//Remove the message handler
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        RiosSiteClient client = RiosSiteClient.getLogonClient();
        if( client != null)
        	client.setUiCallback(handler);		//Set the message handler
	}
}

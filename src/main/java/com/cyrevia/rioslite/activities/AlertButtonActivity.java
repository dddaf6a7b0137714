/*
 * Shows one alert for one asset on a screen that wakes the device and appears over the lock
 * screen, with the alert kind and asset taken from the "AlertType" and "AlertAssetId" intent
 * extras. onCreate fixes the labels and the long-click action. refreshView redraws titles, colours
 * and button visibility on each resume and when the handler delivers message 8, 29 or 62. The
 * activity closes itself through handler message 78. onResume schedules that message after
 * timeoutMillis for alert kinds 1 to 3, and message 29 schedules it two seconds after an emergency
 * asset's mode returns to 0.
 */
package com.cyrevia.rioslite.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.Port;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.frags.PTTButtonFragment;

/**
 * A class to display an Alert notification message in a separated activity
 * 
 */
public class AlertButtonActivity extends SiteViewBaseActivity{
	
	private int assetId;				// assetId
	private Port alertAsset;			// Asset
	int alertType = 0;                  // Emergency / Connection / Transmit Problem / Operator Request
	/**
	 * Zero means onResume schedules no auto-close; onCreate sets it per alert kind.
	 */
	long timeoutMillis = 0;				// Timeout : Automatic cancel if not provide response at this interval

	private TextView sourceAssetView;
	TextView titleView;
	TextView subtitleView;
	Button  cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_button);
		
		alertType = getIntent().getIntExtra("AlertType", 0);
		assetId = getIntent().getIntExtra("AlertAssetId", 0);
        RiosSiteClient client = RiosSiteClient.getLogonClient();
        
        // Null when the registry has no port for the id; the label then falls back to the raw id,
        // and refreshView leaves the emergency state line untouched.
        alertAsset = TalkGroupRegistry.findPort(assetId);
        
        sourceAssetView = (TextView) findViewById(R.id.tv_alert_src_asset);
        titleView = (TextView) findViewById(R.id.tv_alert_title1);
        subtitleView = (TextView) findViewById(R.id.tv_alert_title2);
        cancelButton = (Button) findViewById(R.id.alerts_btn_cancel);
        
        // With no registered port the id is split into its high and low 16 bits, so 0x00020005 is
        // shown as "AssetId: 2.5".
        if( alertAsset != null)
        	sourceAssetView.setText(alertAsset.getLabel());
        else
        	sourceAssetView.setText(String.format("AssetId: %d.%d", (assetId>>16)&0x0FFFF, assetId&0x0FFFF));
        
        timeoutMillis = 0;
        
        switch(alertType){
        case 0:			//Emergency
        	// When the local device raised the emergency, the button offers to cancel it behind a
        	// confirmation dialog whose request code 1 is checked in onAnswered; for another asset
        	// the button opens that asset's map instead.
        	if( assetId == RiosSiteClient.getAssetId()){
				titleView.setText("EMERGENCY ALERT SENT");
				cancelButton.setText("CANCEL ALERT");
				cancelButton.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						AlertButtonActivity.this.showMapDialogWithType("CANCEL ALERT ?", 1);
						return true;
					}
				});
        	} else {
				titleView.setText("RECEIVED EMERGENCY ALERT");
				cancelButton.setText("LOCATE USER");
				// The id travels on the button's tag so the listener can hand it to locateUser,
				// which casts it back to Integer.
				cancelButton.setTag(assetId);
				cancelButton.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						AlertButtonActivity.this.locateUser(v.getTag());
						return true;
					}
				});
        	}
        
        	break;
        	
		case 1:				//Connection Status
			if( client != null)
				client.isLogonComplete();
			// 300000 ms is five minutes; the other two timed kinds use 60000 ms, one minute.
			timeoutMillis = 300000;		//Auto Close after timeout
			break;
		case 2:				//Transmit Problem
			if( client != null)
				client.isLogonComplete();
			timeoutMillis = 60000;		//Auto Close after timeout
			break;
		case 3:		//Operator Logout Request
			timeoutMillis = 60000;		//Auto Close after timeout
			break;
		default:
		}
		
        // These flags let the alert show over the lock screen, dismiss a non-secure keyguard and
        // switch the display on.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	protected void refreshView(){		// Refresh view depend on type of alert
		
		// The PTT fragment's container is shown only for emergencies; the other alert kinds hide
		// it along with the cancel button.
		LinearLayout pttLayout = (LinearLayout)findViewById(R.id.ll_ptt_frag);
		pausePttButton(); //Pause PTT Button
		
		switch(alertType){
		case 0:			//Emergency
			pttLayout.setVisibility(View.VISIBLE);
			titleView.setBackgroundColor(android.graphics.Color.RED);
			if( alertAsset != null){
				// Mode 0 is shown as cleared and hides the button, so a cleared emergency can no
				// longer be cancelled or located from here; any other mode counts as active.
				if(alertAsset.getMode() == 0){
					subtitleView.setText("STATE: CLEARED");
					subtitleView.setTextColor(android.graphics.Color.GREEN);
					cancelButton.setVisibility(View.GONE);
				} else {
					subtitleView.setText("STATE: ACTIVE");
					subtitleView.setTextColor(android.graphics.Color.RED);
					cancelButton.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case 1:				//Connection Status
			cancelButton.setVisibility(View.INVISIBLE);
			pttLayout.setVisibility(View.INVISIBLE);
			
			// This check runs on every refresh, so a refresh after logon completes switches the
			// screen to the restored state, and the delayed finish closes it one second later.
			if( !RiosSiteClient.getLogonClient().isLogonComplete() ){
				titleView.setBackgroundColor(0xFF999900);
				titleView.setText("CONNECTION LOST");
				subtitleView.setText("RECONNECTING");
			}else{
				titleView.setBackgroundColor(0xFF009900);
				titleView.setText("CONNECTION RESTORED");
				subtitleView.setText("CONNECTED.");
				
				//After 1 second, close the activity
				titleView.postDelayed(new Runnable(){
					@Override
				    public void run() {
						AlertButtonActivity.this.finish();
				    }
				}, 1000);
			}
			break;
		case 2:				//Transmit Problem
			cancelButton.setVisibility(View.INVISIBLE);
			pttLayout.setVisibility(View.INVISIBLE);
			
			RiosSiteClient.getLogonClient();
			titleView.setBackgroundColor(0xFF999900);
			titleView.setText("OPERATOR REQUEST");
			subtitleView.setText("STOP TRANSMITTING");
			break;
		case 3:			//Operator Logout Request
			cancelButton.setVisibility(View.INVISIBLE);
			pttLayout.setVisibility(View.INVISIBLE);
			
			RiosSiteClient.getLogonClient();
			titleView.setBackgroundColor(0xFF999900);
			titleView.setText("OPERATOER REQUEST");
			subtitleView.setText("LOGOUT");
			break;
		default:
		}
	}
	
	// The alert screen keeps the PTT button but not its site status line.
	private void pausePttButton(){
		PTTButtonFragment pttFragment = (PTTButtonFragment) getSupportFragmentManager().findFragmentById(R.id.ptt_button_frag);
		if (pttFragment != null)
			pttFragment.setStatusVisible(false);
	}

	// Locate user with asset id
	private void locateUser(Object source){
		// The activity finishes right after opening the map, so the map replaces the alert screen.
		int assetId = (Integer)source;
		
		showMessage("Locating User ... ");
		openAssetMap(assetId);
		this.finish();
	}
	
	@Override		//Override from SiteViewBaseActivity
	public void dispatchMessage(Message msg){
		// Messages 8 and 62 always redraw; 29 redraws only for an emergency, because refreshView
		// is what shows the asset's current mode.
		switch(msg.what){
		case 8:
			refreshView();
			break;
			
		case 29:
			if(alertType == 0)
				refreshView();
			
			// Once the asset's mode is 0, a close message is queued two seconds out, which leaves
			// the "STATE: CLEARED" text visible before message 78 finishes the activity.
			if( alertAsset != null){
				if(alertAsset.getMode() == 0){
					if (handler != null) {
						Message closeMessage = Message.obtain();
						closeMessage.what = 78;
						handler.sendMessageDelayed(closeMessage, 2000);
					}
				}
			}
			break;
		
		case 78:				//Timout & auto cancel to exit from this activity
			RiosSiteClient client = RiosSiteClient.getLogonClient();
			if( client != null){
				client.logDebug("Connection Loss Alert - AutoClosing");
			}
			this.finish();
			break;			
			
		case 62:
			refreshView();
			break;
		default:	
		}
		
		// The base class sees every message after the local handling, including the ones that
		// finish the activity.
		super.dispatchMessage(msg);
	}

	@Override
	public void onAnswered(int requestCode, boolean yes, int callerId) {
		// Only a confirmed answer to request 1, asked after a long click, cancels the alert.
		if( yes &&  requestCode == 1){
			cancelAlert();
		}
	}
	
	private void cancelAlert(){	//Cancel Alert
        RiosSiteClient client = RiosSiteClient.getLogonClient();
        
        // Sends the emergency-off request for this device's own asset id, the only case where the
        // cancel action is wired up, then closes the screen.
        client.sendEmergency(RiosSiteClient.getAssetId(), false);
        this.finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refreshView();
		
		if( timeoutMillis != 0){		//Apply timer
			// Removing any pending close message first restarts the countdown on each resume
			// instead of stacking timers; for example, a connection alert resumed after two
			// minutes waits a fresh five minutes.
			handler.removeMessages(78);
			handler.sendEmptyMessageDelayed(78, timeoutMillis); //After timout, cancel alert automatically
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_alert_button, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Lists the scheduled transmissions held in TransmissionController.state and offers buttons to
 * fetch all site data, create a transmission and open the library. A long press on a group sets
 * selectedTransmission. The context menu's edit, delete, destinations, activate and playlist
 * actions, the delete confirmation and returned activity results all act on it. Site replies
 * arrive as messages 42 and 43 in dispatchMessage, where they become user messages and adapter
 * refreshes.
 */
package com.cyrevia.stran.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.stp.pdu.ScheduledTransmission;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;
import app.garteren.RiosSiteClient;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.ChooseAssetsActivity;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.StranExpandableAdapter;

public class STRANMainActivity extends SiteViewBaseActivity {
	
	ExpandableListView stranList;
	StranExpandableAdapter adapter;
	/**
	 * Holds RiosSiteClient.sharedBuffer, assigned in onCreate; it creates or updates schedules
	 * after destinations are chosen.
	 */
	TransmissionController library;
	
	/**
	 * Set only by a group long press and null until then; each menu and result handler reads it.
	 */
	ScheduledTransmission selectedTransmission = null;
	Button getAllButton;
	
	protected void getAllData(){
		
		// The reply is handled as PDU code 128 in dispatchMessage, which reports the received
		// counts.
		RiosSiteClient.sharedBuffer.sendStatusRequest();		
		
	}
	
	protected void setupViews(){
		getAllButton = (Button)findViewById(R.id.btn_getAllData);
		getAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAllData();
				
			}
		});
		
		Button addNewButton = (Button)findViewById(R.id.btn_addNew);
		addNewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addNewTransmission();				
			}
		});
		
		Button openLibraryButton  =(Button)findViewById(R.id.btn_tiLibrary);
		openLibraryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTransmissionsLibrary();
				
			}
		});
		
		
		// setupListView configures the ExpandableListView, then the adapter is attached to the
		// same view id.
		setupListView();
		adapter = new StranExpandableAdapter(this);
		stranList = (ExpandableListView) findViewById(R.id.lv_stran_list);
		stranList.setAdapter(adapter);
	}
	
	void setupListView(){
		ExpandableListView lv  = (ExpandableListView) findViewById(R.id.lv_stran_list);
		lv.setItemsCanFocus(false);
		
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setTextFilterEnabled(true);
		// Null indicators remove the default expand and collapse icons.
		lv.setChildIndicator(null);
		lv.setGroupIndicator(null);
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				
				ExpandableListView.ExpandableListContextMenuInfo contextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				
				int type = ExpandableListView.getPackedPositionType(contextMenuInfo.packedPosition);
		        int groupPos = ExpandableListView.getPackedPositionGroup(contextMenuInfo.packedPosition);
		        int childPos = ExpandableListView.getPackedPositionChild(contextMenuInfo.packedPosition);
		        
		        // Only group long presses inflate a menu; a child row's long press adds no
		        // entries.
		        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
		            
					// groupPos indexes state.schedules directly, so the adapter's group order has
					// to match that list.
					selectedTransmission = TransmissionController.state.schedules.get(groupPos);
					
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.menu_stran_st, menu);
					
					MenuItem activateItem = menu.findItem(R.id.mnui_stran_st_activate); 
					// repeatCount 0 labels the entry "Activate". The same test in
					// onContextItemSelected sends a play request, while any other value sends a
					// schedule start.
					if ( selectedTransmission.repeatCount == 0 ){
						activateItem.setTitle("Activate");
					}else{
						activateItem.setTitle("DeActivate");						
					}
				}
				
			}
		});
	}
	
	protected void openTransmissionsLibrary() {
		startActivity(new Intent(this, TransmissionsLibraryActivity.class));		
	}
	
	protected void addNewTransmission() {
		ScheduledTransmissionActivity.startNewActivity(this);		
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void dispatchMessage(Message msg) {

		// Codes 42 and 43 are consumed here; only other codes go to super.dispatchMessage.
		switch (msg.what) {
			case 42: {

				StppduMessage pdu = (StppduMessage) msg.obj;
				switch (pdu.pduCode) {
					case 128: {
						if (pdu.stpResult == 0) {
							StringBuilder sb = new StringBuilder();
							sb.append("Received ");
							// Each count is appended only when its list is non-null. For example,
							// 3 transmissions and 2 playlists give "Received 3 Scheduled
							// Transmissions 2 Playlists".
							if (pdu.stInfos != null) {
								sb.append(pdu.stInfos.size());
								sb.append(" Scheduled Transmissions ");
							}
							if (pdu.transportInfos != null) {
								sb.append(pdu.transportInfos.size());
								sb.append(" Playlists");
							}
							showMessage(sb.toString());

						} else {
							showMessage(String.format("Error Getting Data:\n%s", pdu.errorText));
						}

						adapter.notifyDataSetChanged();
						break;
					}
					case 132: {
						if (pdu.stpResult == 0) {
							showMessage("Created New Transmission");
						} else {
							showMessage("Failed to create new ST!");
						}
						break;
					}
					case 133: {
						if (pdu.stpResult == 0) {
							showMessage("Successfully Updated ST");
						} else {
							showMessage(String.format("update failed: %d", pdu.stpResult));
						}
						break;
					}
					case 65: {
						if (pdu.stpResult == 0) {
							showMessage("Deleted Transmission.");
						} else {
							showMessage(String.format("Delete Failed: %d", pdu.stpResult));
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
				// Runs for every code-42 PDU, including codes the switch does not list.
				adapter.notifyDataSetChanged();
				break;
			}
			case 43: {
				//- status change of a scheduled transmission: update it and ask for refresh.
				StppduMessage pdu = (StppduMessage) msg.obj;
				if (pdu.pduCode == 68) {
					// Code 68 carries a schedule id; an id not found in state is ignored, but the
					// adapter is still notified.
					ScheduledTransmission st = TransmissionController.state.findSchedule(pdu.setId);
					if (st != null) {
						st.executionState = pdu.executionState;
						st.comment = pdu.extraText;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				super.dispatchMessage(msg);
		}
	}
	protected void chooseAssets() {
		Intent intent = new Intent(this, ChooseAssetsActivity.class);
		intent.putExtra("siteId", siteService.getSiteId());
		intent.putExtra("title", "Select Assets");

		// Current destination ids are passed so the chooser can show them selected. Request code 7
		// is sent both as an extra and as the request code, and returns to case 7 in
		// onActivityResult.
		intent.putExtra("selected_ports", this.selectedTransmission.getDestinationIds());
		intent.putExtra("request_code", 7);
		this.startActivityForResult(intent, 7);
	}
	@Override
	public void onAnswered(int requestCode, boolean result, int value) {
		if ( result ) {
			switch (requestCode) {
				case 10:{
					///User wants to delete this one --
					RiosSiteClient.sharedBuffer.deleteSchedule(this.selectedTransmission);
					break;
				}
				default:
					super.onAnswered(requestCode, result, value);
			} 
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Non-OK results do nothing at all, not even the call to super.
		if (resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
			switch (requestCode) {
				case 7: {
					int[] portIds = intent.getIntArrayExtra("assets");
					// An empty choice shows must_choose_1 and leaves the destinations unchanged.
					if (portIds.length > 0) {

						this.selectedTransmission.setDestinationIds(portIds);
			/// ... then update the local list, send a create or update message as needed
				ScheduledTransmission existingStItem = 
						this.library.findScheduleInState(this.selectedTransmission.getInternalId());
				/// Then update the library and send update to site...
				if (existingStItem != null) {
					
					this.library.updateSchedule(this.selectedTransmission);
				} else {
					
					this.library.createSchedule(this.selectedTransmission);
				}
						
						adapter.notifyDataSetChanged();

					} else {
						showMessage(getResources().getString(R.string.must_choose_1));
					}

					break;
				}
				case 30: {
					// Case 30 sends an update for the selected transmission.
					this.library.updateSchedule(this.selectedTransmission);
				break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnui_stran_st_edit:
				ScheduledTransmissionActivity.startEditActivity(this, this.selectedTransmission);
				break;
			case R.id.mnui_stran_st_delete:
				String msg = String.format("Delete Item: %s", 
								TransmissionController.state.findSchedule(selectedTransmission.id).name );
				showMapDialogWithType(msg, 10);
				break;
			case R.id.mnui_stran_st_dests:
				this.chooseAssets();
				break;
			case R.id.mnui_stran_st_activate:
				if ( this.selectedTransmission.repeatCount == 0) {
					RiosSiteClient.sharedBuffer.sendPlayRequest(this.selectedTransmission.id,
							this.selectedTransmission.getInternalId());
				} else {
					RiosSiteClient.sharedBuffer.sendScheduleStart(this.selectedTransmission.id,
							this.selectedTransmission.getInternalId());
				}
				break;
			case R.id.mnui_stran_st_playlist:
				/// Ask the controller to open the playlist editor for this ScheduledTransmission's transport structure
				TransmissionController.openScheduleEditor(this, this.selectedTransmission);
				break;
		}
		// The adapter is refreshed after every menu choice before passing to super.
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stran_test_layout);
		this.setupViews();
		// Assigned after setupViews; every code that uses it runs later, from user actions.
		library = RiosSiteClient.sharedBuffer;
		initSiteView();

	}
	@Override
	    protected void onPause() {
	        super.onPause();
			}
	
	    @Override
	    protected void onResume() {
	        super.onResume();
	      
	    }
	
}

/*
 * Lets the user view and edit the ordered child list of one transmission item, which is found in
 * TransmissionController by the "OID" intent extra. The "ACTION" extra sets the title and the
 * action button's behaviour, and "readOnly" disables the editing buttons and context-menu changes.
 * Items are appended from an audio-file picker, from a cloned library item or as a pause. They are
 * reordered or deleted through the list's context menu, which records selectedPosition for
 * onContextItemSelected and onAnswered. Each change ends in addItem or refreshList so the adapter
 * redraws. PDUs arriving in dispatchMessage refresh the list when they carry this item's
 * scheduleId. Saving returns the OID with RESULT_OK.
 */
package com.cyrevia.stran.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.log.AppLog;
import app.stp.pdu.ScheduledTransmission;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;
import app.garteren.RiosSiteClient;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.ItemTypeAdapter;

import java.util.UUID;

public class STPlayListEditorActivity extends SiteViewBaseActivity{
	
	ListView listView = null;
	ItemTypeAdapter adapter = null;
	/**
	 * Copied from playlist.scheduleId in onCreate.
	 */
	UUID playlistId;
	TransmissionItem playlist = null;
	Button actionButton = null;
	
	TextView titleView ;
	TextView nameView;
	/**
	 * Read from the "ACTION" extra, defaulting to -1; it picks the title and action button in
	 * setupViews, and saveChanges checks it for 30.
	 */
	int action = -1;
	
	boolean readOnly = false;
	/**
	 * Set when a row's context menu is built, then used as the list index by onContextItemSelected
	 * and by the delete confirmation in onAnswered.
	 */
	int selectedPosition = -1;
	
	/**
	 * Dereferences playlist, so onCreate only calls it after the lookup succeeded. The discard
	 * button is never disabled, so a read-only view can still be left.
	 */
	private void setupViews(){
		titleView = (TextView) findViewById(R.id.tv_stran_title);
		nameView = (TextView) findViewById(R.id.tv_Name);
		nameView.setText(playlist.label);
		actionButton  = (Button)findViewById(R.id.btn_addtolib);
		actionButton.setEnabled(!readOnly);
		
		Button saveButton = (Button)findViewById(R.id.btn_savechanges);
		saveButton.setEnabled( ! readOnly);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveChanges();
				
			}
		});
		Button discardButton = (Button)findViewById(R.id.btn_discardchanges);
		discardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				discardChanges();
				
			}
		});
		Button addFileButton = (Button)findViewById(R.id.btn_addTI);
		addFileButton.setEnabled(!readOnly);
		addFileButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 32 comes back to onActivityResult, which appends a file item built
				// from the picker's extras.
				SelectAudioFileActivity.launchForResult(STPlayListEditorActivity.this, 32);	
			}
		});
		
		Button addPauseButton = (Button)findViewById(R.id.btn_addPause);
		addPauseButton.setEnabled(!readOnly);
		addPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appends a 2000 ms silence item.
				addPause(2000);
				
			}
		});
		
		Button addPlaylistButton  =(Button)findViewById(R.id.btn_addPlaylist);
		addPlaylistButton.setEnabled(!readOnly);
		addPlaylistButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTransLibrary();	
			}
		});
		
		setupListView();
		
		// Any other action value leaves the title and action button as the layout defines them,
		// with no click listener.
		switch(action){
			case 37:
				titleView.setText("New Playlist Template ");
				actionButton.setText("Rename");
				actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showRenameDialog();	
					}
				});
				break;
			case 38:
				titleView.setText("Edit Playlist Template ");
				actionButton.setText("Rename");
				actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showRenameDialog();	
					}
				});
				break;
			case 29:
			case 30:
				titleView.setText("Transmission Playlist");
				actionButton.setText("Add To Lib");
				actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addToLibrary();	
					}
				});
				break;
		}
		
	}
	private void showRenameDialog(){
		// Reference 12 returns as requestCode in onSingleTextSaved, which stores the text as the
		// label and refreshes the name view.
		showNameDialog(12, 0, "New Name", playlist.label);
	}

	/// Append an item to end of list
	protected void addItem(TransmissionItem ti) {
		/// append it
		playlist.playlistItems.add(ti);
		// Hands the adapter the same list again and asks it to redraw, so the new last row
		// appears.
		adapter.setItems(playlist.playlistItems);
		adapter.notifyDataSetChanged();
		
	}
	
	/// Add the currently edited item to library
	protected void addToLibrary() {
		/// only playlist items (type 1) can be stored
		if (playlist.type == 1) {
			if (playlist.playlistItems.size() > 0) {
				// The outcome arrives later as PDU code 135 in dispatchMessage, which shows
				// success or failure.
				TransmissionController.sendTransmissionItem(playlist);
			} else {
				showMessage("Can't Store an Empty Playlist");
			}
		}
	}
	protected void discardChanges() {
		this.setResult(RESULT_CANCELED);
		finish();
	}
	/// Save any changes to the underlying ST, then finish
	/// the activity
	protected void saveChanges() {
		// Only for action 30 is the schedule named by the "STID" extra pushed to the site, and
		// only while its repeatCount is 0. Otherwise nothing is sent, but the activity still
		// finishes with RESULT_OK.
		if ( action == 30) {
			/// look up the ScheduledTransmission,
			/// if it is not active, send it to the site with any changes.
			String s = this.getIntent().getStringExtra("STID");
			UUID stId = UUID.fromString(s);
			ScheduledTransmission st = TransmissionController.state.findSchedule(stId);
			if (st.repeatCount == 0) {
				RiosSiteClient.sharedBuffer.updateSchedule(st);
			}
		}
		Intent i = new Intent();
		/// Set the OID to be this PlayList Item's OID
		i.putExtra("OID", playlist.getId().toString());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void dispatchMessage(Message msg) {
		/// 42: message carrying an STP PDU
		if (msg.what == 42 && playlist != null) {
			// The playlist != null guard covers an onCreate that found no item. Every message,
			// handled or not, still reaches super.dispatchMessage below.
			StppduMessage pdu = (StppduMessage) msg.obj;
			switch (pdu.pduCode) {
				case 135: {
					/// this is the result we will see if we try to add to library.
					if ( pdu.stpResult == 0) {
						showMessage("Added to library");
					} else {
						showMessage("FAILED to add to library");
					}
					break;
				}
				case 66:{
					// Refreshes only when the transport info's scheduleId matches this playlist's.
					if ( pdu.transportInfo.scheduleId.compareTo(playlist.scheduleId) == 0) {
						refreshList();
					}
					break;
				}
				case 64: {
					/// ST has been updated
					AppLog.debug("STRAN", "Got STChange notification for ST");
					AppLog.debug("STRAN", 
							String.format("PDU.ST.TI. ID=%s OID=%s", 
									pdu.stInfo.item.scheduleId.toString(),
									pdu.stInfo.item.getId().toString()) );
					AppLog.debug("STRAN", 
							String.format("Editor TI. ID=%s OID=%s", 
									this.playlist.scheduleId.toString(),
									this.playlist.getId().toString()) );
					
					if ( pdu.stInfo.item.scheduleId.compareTo(playlist.scheduleId) == 0) {
						/// update our links to the transport info
						playlist = TransmissionController.findItemById(playlist.getId());
						refreshList();
					}
					break;
				}
			}
		}
		super.dispatchMessage(msg);
		
	}

	protected void openTransLibrary() {
		SelectTransLibItemActivity.launchForResult(this, 31);
		
	}

	protected void addPause(int milliseconds) {
		TransmissionItem ti = new TransmissionItem(19);
		/// type 10: silence
		ti.setType(10);
		ti.priority = 0;
		ti.retries = 0;
		// The argument becomes the silence duration, for example 2000 from the pause button.
		ti.silenceData.duration = milliseconds;
		this.addItem(ti);
		
	}

	@Override
	public void onAnswered(int refno, boolean ok, int payload) {
		/// handle dialog responses
		if ( ! ok) return;
		
		switch (refno) {
			case 11:
				/// The Item is being deleted --
				this.playlist.playlistItems.remove(this.selectedPosition);
				refreshList();
				break;
			default:
				super.onAnswered(refno, ok, payload);
		}		
	}

	/**
	 * Moves one item to the end. For [A,B,C] and position 0: removing A gives [B,C], and appending
	 * gives [B,C,A]. It returns early for lists of 0 or 1 items or when the item is already last.
	 * None of the move methods redraw; their callers call refreshList.
	 */
	protected void moveToBottom(int position) {
		if ( playlist.playlistItems.size() <= 1) return;
		if (position == playlist.playlistItems.size() - 1) return;
			/// Get the item at the current SelectedPosition
			TransmissionItem ti = playlist.playlistItems.get(position);
			playlist.playlistItems.remove(position);
			playlist.playlistItems.add(ti);
	}
	/**
	 * Swaps with the next item. For [A,B,C] and position 0 the result is [B,A,C]. The last
	 * position changes nothing.
	 */
	protected void moveDown(int position) {
		if ( playlist.playlistItems.size() <= 1) return;
		if (position < playlist.playlistItems.size() - 1) {
			/// Get the item at the current SelectedPosition and
			/// the item directly below it
			TransmissionItem other = playlist.playlistItems.get(position+1);
			TransmissionItem current = playlist.playlistItems.get(position);
			playlist.playlistItems.set(position, other);
			playlist.playlistItems.set(position+1, current);
		}
		
	}
	/**
	 * Moves one item to the front. For [A,B,C] and position 2: removing C leaves [A,B], and
	 * inserting at 0 gives [C,A,B].
	 */
	protected void moveToTop(int position) {
		if ( playlist.playlistItems.size() <= 1) return;
		if (position == 0) return;
		/// Get the item at the current SelectedPosition
		TransmissionItem ti = playlist.playlistItems.get(position);
		playlist.playlistItems.remove(position);
		playlist.playlistItems.add(0, ti);
	}

	/**
	 * Swaps with the item above. Position 0 changes nothing.
	 */
	protected void moveUp(int position) {
		if ( playlist.playlistItems.size() <= 1) return;
		if (position >= 1) {
			/// Get the item at the current SelectedPosition and
			/// the item directly above it
			TransmissionItem other = playlist.playlistItems.get(position-1);
			TransmissionItem current = playlist.playlistItems.get(position);
			playlist.playlistItems.set(position, other);
			playlist.playlistItems.set(position-1, current);
		}
	}
	/**
	 * Also rewrites the name view, which is how a rename becomes visible.
	 */
	protected void refreshList() {

		adapter.setItems(playlist.playlistItems);
		adapter.notifyDataSetChanged();
		nameView.setText(playlist.label);
	}
	protected void setupListView() {
		adapter = new ItemTypeAdapter(this);
		adapter.setItems(this.playlist.playlistItems);

		listView = (ListView) findViewById(R.id.lvTransmissions);
		listView.setAdapter(adapter);

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {


				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu_stran_ti, menu);

				/// remember the selected item
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The adapter position is used directly as an index into playlistItems, since the
				// adapter was given that same list.
				selectedPosition = info.position;
				MenuItem moveUp = menu.findItem(R.id.mnui_stran_ti_moveup);
				MenuItem moveDown = menu.findItem(R.id.mnui_stran_ti_movedown);
				MenuItem moveTop = menu.findItem(R.id.mnui_stran_ti_movetop);
				MenuItem moveBottom = menu.findItem(R.id.mnui_stran_ti_movebottom);
				if ( playlist != null &&
						playlist.playlistItems != null) {
					// With 0 or 1 items all move entries are hidden. Otherwise each entry is
					// hidden when its move would do nothing. For example, with 3 items and
					// position 0, up and top are hidden while down and bottom show.
					if (playlist.playlistItems.size() <= 1) {
						moveUp.setVisible(false);
						moveDown.setVisible(false);
						moveTop.setVisible(false);
						moveBottom.setVisible(false);
					} else {
						moveUp.setVisible(playlist.playlistItems.size() > 1 && selectedPosition >= 1);
						moveDown.setVisible(playlist.playlistItems.size() > 1 && selectedPosition < playlist.playlistItems.size() - 1);
						moveTop.setVisible(playlist.playlistItems.size() > 1 && selectedPosition != 0);
						moveBottom.setVisible(playlist.playlistItems.size() > 1 && selectedPosition != playlist.playlistItems.size() - 1);
					}
				}
			}
		});
	}
	
	@Override
	public void onSingleTextSaved(int requestCode, int refNo, String txt) {
		if ( requestCode == 12) {
			playlist.label = txt;
			refreshList();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK skip the switch, but refreshList at the end still runs for
		// every result.
		if ( resultCode == RESULT_OK) {
			switch (requestCode) {
				case 32: {
					/// add a file type item to the transmission list
					String fname = intent.getStringExtra("fname");
					String fpath = intent.getStringExtra("filename");

					TransmissionItem ti = new TransmissionItem(19);
					/// type 11: file
					ti.setType(11);
					// %S upper-cases the argument, so "song.wav" becomes "Play file: SONG.WAV".
					ti.label = String.format("Play file: %S", fname);
					ti.retries = 0;
					ti.priority = 0;
					ti.fileData.fileName = fpath;

					addItem(ti);
					break;
				}
				case 31: {
					/// Append the selected Item
					String idString = intent.getStringExtra("tiid");
					UUID tiId = UUID.fromString(idString);
					/// Find the original item in the library and clone it.
					TransmissionItem original = TransmissionController.findItemInState(tiId);

					addItem(original.clone());
					break;
				}
				case 30:
				case 33:
				case 35:
				case 36: {
					/// The editor returns an OID -- remove that item
					UUID tiId = UUID.fromString(intent.getStringExtra("OID"));
					TransmissionController.removeItemById(tiId);
					break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, intent);
					break;
			}
		}
		
		this.refreshList();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The item is read before the readOnly check, so it is logged even when the change is
		// refused.
		final TransmissionItem ti = this.playlist.playlistItems.get(selectedPosition);
		AppLog.debug("STRAN", 
				String.format("Trans. Item %d : %s",
						selectedPosition, ti.label));

		if (this.readOnly) {
			showMessage("Cannot modify an active scheduled transmission.");
			// Returning true consumes the menu event without calling super.
			return true;
		}

		switch(item.getItemId()) {	
			case R.id.mnui_stran_ti_delete:
				String msg = String.format("Delete Item: %s", ti.label);
				// Dialog type 11 comes back through onAnswered, which deletes the row at
				// selectedPosition.
				showMapDialogWithType(msg, 11);
				break;
			case R.id.mnui_stran_ti_moveup:
				this.moveUp(selectedPosition);
				this.refreshList();
				break;
			case R.id.mnui_stran_ti_movedown:
				this.moveDown(selectedPosition);
				this.refreshList();
				break;
			case R.id.mnui_stran_ti_movetop:
				this.moveToTop(selectedPosition);
				this.refreshList();
				break;
			case R.id.mnui_stran_ti_movebottom:
				this.moveToBottom(selectedPosition);
				this.refreshList();
				break;
			case R.id.mnui_stran_ti_edit:

				/// open the editor that matches the item type
				switch(ti.type) {
					case 1:
						TransmissionController.openItemEditor(this, 
								ti, 
								29, 
								this.readOnly);
						break;
					case 9:
						TransmissionController.openItemEditor(this,
								ti,
								34,
								this.readOnly);
						break;
					case 10:
						TransmissionController.openItemEditor(this, 
								ti, 
								36, 
								this.readOnly);
						break;
					case 11:
						TransmissionController.openItemEditor(this,
								ti,
								33,
								this.readOnly);
						break;
				}
				break;
		}

		return super.onContextItemSelected(item);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sched_trans_playlist_layout);

		// A missing item skips setupViews, leaving no views bound or listeners set, but
		// initSiteView still runs.
		action = this.getIntent().getIntExtra("ACTION", -1);
		readOnly = this.getIntent().getBooleanExtra("readOnly", false);
		/// The intent will reference the item by ID in the TransmissionController state list --
		String s = this.getIntent().getStringExtra("OID");
		UUID tiId = UUID.fromString(s);
		playlist = TransmissionController.findItemById(tiId);
		if (playlist != null) {
			playlistId = playlist.scheduleId;
			this.setupViews();
		}
		initSiteView();
	}
	

}

/*
 * Lists the shared transmission items and lets the user add, edit or delete them. Add builds a new
 * item and opens the item editor with request code 37. The list's context menu either edits the
 * long-clicked item with code 38 or asks the shared client to delete it. When an editor returns
 * OK, the item is looked up by its OID and sent with TransmissionController.sendTransmissionItem.
 * Updates arriving through dispatchMessage show a toast where needed and reload the list from
 * TransmissionController.state.items.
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

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.FileActionListener;
import com.cyrevia.rioslite.ports.FileListAdapter;

import java.util.UUID;

public class TransmissionsLibraryActivity extends SiteViewBaseActivity
implements FileActionListener
{
	private ListView libraryListView;
   FileListAdapter libraryAdapter;
   TextView nameView = null;
   /**
    * Set on long click; the context menu's edit and delete actions act on this item.
    */
   private TransmissionItem selectedItem;
   int selectedPosition = -1;
   
   /** Called when the activity is first created. */
   @Override public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);

      // Set the layout object that is linked to this activity
      setContentView(R.layout.stran_select_lib_ti_layout);
      setupViews();
   }

   @Override
	public void onFileClicked(TransmissionItem item) {
	}
	
	@Override
	public boolean onFileLongClicked(TransmissionItem item) {
   	nameView.setText(item.label);
   	selectedItem = item;
      return false;
	}

	/**
	 * The new item is built with constructor argument 6, type 1 and the label New. Request code 37
	 * routes the editor's OK result to onActivityResult, which sends the item.
	 */
	protected void addItem() {
		TransmissionItem newItem = new TransmissionItem(6);
		newItem.setType(1);
		newItem.label = "New";
		
		TransmissionController.openItemEditor(this, newItem, 37, false);
	}
	
   protected void cancelAndFinish() {
		this.setResult(RESULT_CANCELED, new Intent());
		this.finish();
	}
      
   /**
    * Reuses the selection layout, relabelling its save button as add and its cancel button as
    * close.
    */
   public void setupViews(){
		// set the page title
   	TextView title = (TextView) this.findViewById(R.id.tv_stran_title);
   	title.setText("Playlist Library");

   	nameView = (TextView) this.findViewById(R.id.tv_dirName);

   	libraryListView = (ListView) findViewById(R.id.lvLibrary);
   	libraryListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Compares the adapter id with the list position and only warns on a mismatch; the
				// menu is inflated either way.
				if (acmi.id != acmi.position) {
					AppLog.warn("STRAN", "position does not equal ID in playlist context menu");
				}

				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu_stran_ti, menu);
			}
		});

   	libraryAdapter = new FileListAdapter(this, this);
   	libraryAdapter.setItems(TransmissionController.state.items);
		libraryListView.setAdapter(libraryAdapter);
   	
		Button addButton = (Button) this.findViewById(R.id.btn_savechanges);
		addButton.setText(R.string.addNew);
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				addItem();
			}
		} );

		Button cancelButton = (Button)this.findViewById(R.id.btn_discardchanges);
		cancelButton.setText(R.string.close);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				cancelAndFinish();
			}
		} );
   }

	@Override
	protected void dispatchMessage( Message msg )
	{
			// Kind 43 with codes 66, 67 or 128 reloads the list. Kind 42 with 135 or 136 reports
			// the add or update outcome, where stpResult 0 counts as success, then reloads. Other
			// codes of these kinds are dropped, and other kinds go to the base class.
			if (msg.what == 43) {
				StppduMessage update = (StppduMessage) msg.obj;
				switch(update.pduCode)
				{
				case 66:
				case 67:
				case 128:
					refreshList();
					break;
				default:
					break;
				}
			} else 
		   if (msg.what == 42) {
				StppduMessage update = (StppduMessage) msg.obj;
				switch(update.pduCode){
				case 135:
					if (update.stpResult == 0)
						showMessage("Added Successfully.");
					else
						showMessage("Failed to add playlist");
					refreshList();
					break;
					
				case 136:
					if (update.stpResult == 0){
						showMessage("Updated Successfully.");
					} else { 
						showMessage("Failed to Update.");
					}
					refreshList();
					break;
				}
	   
			} else 
				super.dispatchMessage(msg);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Editor results other than OK are ignored, so nothing is sent.
		if (resultCode == RESULT_OK)
			switch (reqCode) {
			// When the editor started with code 38 returns OK, the edited item is sent as an
			// update.
			case 38: {
				String instanceId = data.getStringExtra("OID");
				UUID itemId = UUID.fromString(instanceId);

				TransmissionItem ti = TransmissionController.findItemById(itemId);
				TransmissionController.sendTransmissionItem(ti);
			}
				super.onActivityResult(reqCode, resultCode, data);
				break;
			// A newly added item comes back through here and is sent the same way as an edited
			// one.
			case 37:
				String instanceId = data.getStringExtra("OID");
				UUID itemId = UUID.fromString(instanceId);
				TransmissionController.sendTransmissionItem( TransmissionController.findItemById(itemId) );				
				break;

			default:
				super.onActivityResult(reqCode, resultCode, data);
				break;
			}
	}

	/**
	 * Edits selectedItem rather than the item at the position argument, opening the editor with
	 * request code 38.
	 */
	private void editItem( int position ) {
      TransmissionController.openItemEditor(this, selectedItem, 38, false);
	}

	/**
	 * Deletes selectedItem through the shared client.
	 */
	private void deleteItem( int position ) {
      RiosSiteClient.sharedBuffer.deleteItem(selectedItem);
	}

	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		boolean handled = false;
	   switch (mi.getItemId()) {
      case R.id.mnui_stran_ti_edit:
         editItem(selectedPosition);
         handled = true;
         break;
      case R.id.mnui_stran_ti_delete:
         deleteItem(selectedPosition);
         handled = true;
         break;
      }  

      if (handled)
      	return true;

      return super.onContextItemSelected(mi);
	}

	/**
	 * Rebinds to the shared items each time, so a replaced list object is picked up before the
	 * redraw.
	 */
	private void refreshList() {
		libraryAdapter.setItems(TransmissionController.state.items);
		libraryAdapter.notifyDataSetChanged();
	}
	
}

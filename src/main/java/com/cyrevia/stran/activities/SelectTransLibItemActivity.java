/*
 * Shows the shared transmission items in a list and returns the schedule id of the one the user
 * picks. A click or a long click on an item records it, shows its label and enables save. Save
 * returns the id under the extra tiid, and cancel returns RESULT_CANCELED.
 */
package com.cyrevia.stran.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.FileActionListener;
import com.cyrevia.rioslite.ports.FileListAdapter;

public class SelectTransLibItemActivity extends Activity implements FileActionListener
{
	private ListView libraryListView;
   FileListAdapter libraryAdapter;
   TextView nameView = null;
   /**
    * Null until an item is clicked; save stays disabled until then.
    */
   private TransmissionItem selectedItem;
	private Button saveButton;
   
	public static void launchForResult(Activity activity, int requestCode)  {
		Intent actionIntent = new Intent (activity, SelectTransLibItemActivity.class);
		activity.startActivityForResult(actionIntent, requestCode);
	}

   @Override
	public void onFileClicked(TransmissionItem item) {
   	nameView.setText(item.label);
   	selectedItem = item;
   	saveButton.setEnabled(true);
	}
	
	@Override
	public boolean onFileLongClicked(TransmissionItem item) {
   	nameView.setText(item.label);
   	selectedItem = item;
   	saveButton.setEnabled(true);
      return true;
	}

   protected void cancelAndFinish() {
		this.setResult(RESULT_CANCELED, new Intent());
		this.finish();
	}
   
   /**
    * The result carries the item's scheduleId as a string under tiid, for the caller's
    * onActivityResult to read.
    */
   protected void confirmSelection() {
		if (selectedItem == null) {
			Toast.makeText(this, "you must select a transmission or cancel", Toast.LENGTH_LONG).show();
		}

		Intent result = new Intent();

		result.putExtra("tiid", selectedItem.scheduleId.toString());
		this.setResult(RESULT_OK, result);
		this.finish();
	}
	
   /**
    * Must run after setContentView, because every view here is looked up from that layout.
    * TransmissionsLibraryActivity uses the same layout.
    */
   public void setupViews(){
		// set the page title
   	TextView title = (TextView) this.findViewById(R.id.tv_stran_title);
   	title.setText("Playlist Library");

   	nameView = (TextView) this.findViewById(R.id.tv_dirName);

   	libraryListView = (ListView) findViewById(R.id.lvLibrary);
   	libraryAdapter = new FileListAdapter(this, this);
   	// The list shows TransmissionController.state.items as it stands at creation; this
   	// screen never refreshes it.
   	libraryAdapter.setItems(TransmissionController.state.items);
		libraryListView.setAdapter(libraryAdapter);
   	
		saveButton = (Button)findViewById(R.id.btn_savechanges);
		// Stays disabled until onFileClicked or onFileLongClicked records a selection.
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				confirmSelection();
			}
		} );

		Button cancelButton = (Button)this.findViewById(R.id.btn_discardchanges);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				cancelAndFinish();
			}
		} );
   }

   /** Called when the activity is first created. */
   @Override protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);

      // Set the layout object that is linked to this activity
      setContentView(R.layout.stran_select_lib_ti_layout);

      setupViews();
   }

}

/*
 * Lets the user browse a folder listing and pick one entry that is not a directory, then hands it
 * back to the caller as the activity result. On resume it asks the shared TransmissionController
 * for a sync. When the base class later delivers a message of kind 42 with PDU code 138, the
 * adapter is reloaded from TransmissionController.state.lists. Selection callbacks from the
 * adapter record the chosen name and enable save only for files. Save joins that name with the
 * adapter's current path before finishing.
 */
package com.cyrevia.stran.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.garteren.RiosSiteClient;
import app.settings.FileUtils;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.FileResultListener;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.FileBrowserAdapter;

import java.io.File;

public class SelectAudioFileActivity extends SiteViewBaseActivity
		implements FileResultListener {
	ListView filesListView;
	FileBrowserAdapter fileAdapter;
	TextView dirNameView;
	ImageButton dirUpButton;
	/**
	 * Holds the bare name of the last entry the adapter reported; it stays empty until something
	 * is selected.
	 */
	String selectedFile = "";
	Button saveButton = null;

	TransmissionController dataManager;

	/**
	 * The caller reads the outcome in its onActivityResult under the given request code; on
	 * success the extras fname and filename are set.
	 */
	public static void launchForResult(Activity activity, int requestCode)  {
		Intent actionIntent = new Intent (activity, SelectAudioFileActivity.class);
		activity.startActivityForResult(actionIntent, requestCode);
	}

	@Override
	public void onFileSelected(String fileName, boolean isDir) {
		saveButton.setEnabled(! isDir);
		selectedFile = fileName;
		dirNameView.setText(fileName);
	}

	@Override
	public void onFileChosen(File chosenFile) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stran_select_audiofile_layout);
		// Kept so that onResume can request a sync; the reply comes back through dispatchMessage.
		dataManager = RiosSiteClient.sharedBuffer;

		fileAdapter = new FileBrowserAdapter(this, this);
		filesListView = (ListView) findViewById(R.id.lvFiles);
		filesListView.setItemsCanFocus(true);
		filesListView.setAdapter(fileAdapter);

		dirNameView = (TextView) findViewById(R.id.tv_dirName);

		bindButtons();

		initSiteView();
	}

	protected void cancelAndFinish() {
		this.setResult(RESULT_CANCELED, new Intent());
		this.finish();
	}

	/**
	 * Builds the full name by joining the adapter's current path and the selected name with a
	 * backslash. For example, path music and name a.wav give music\a.wav, while an empty path
	 * leaves just a.wav.
	 */
	protected void confirmSelection() {
		if (selectedFile.length() == 0) {
			Toast.makeText(this, "you must select a file, or cancel", Toast.LENGTH_LONG).show();
		}

		Intent result = new Intent();
		String dirName = fileAdapter.currentPath;
		String fullName;

		if (dirName.length() > 0) {
			fullName = String.format("%s\\%s", dirName, selectedFile);
		} else {
			fullName = selectedFile;
		}

		// fname carries the bare name and filename carries the joined path;
		// TransmissionItemActivity reads filename.
		result.putExtra("fname", selectedFile);
		result.putExtra("filename", fullName);
		this.setResult(RESULT_OK, result);

		this.finish();
	}

	public void bindButtons(){
		//Setup Button
		saveButton = (Button)this.findViewById(R.id.btn_savechanges);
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
		
		dirUpButton = (ImageButton) this.findViewById(R.id.ibtn_dir_up);
		dirUpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				// The up button's tag is expected to hold the FileEntry to navigate up from.
				FileUtils.FileEntry entry = (FileUtils.FileEntry) v.getTag();
				fileAdapter.navigateUp(entry);
			}
		} );
	}	

	@Override
	protected void dispatchMessage( Message msg )
	{
			// Only PDU code 138 within message kind 42 is acted on. Other codes of that kind are
			// dropped, and all other kinds go to the base class.
			if (msg.what == 42) {
				StppduMessage update = (StppduMessage) msg.obj;
				switch(update.pduCode)
				{
				case 138:
					// Replaces the adapter's paths with the shared state's lists, then redraws the
					// list.
					fileAdapter.setPaths(TransmissionController.state.lists);
					fileAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else 
				super.dispatchMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The sync is requested on every resume, so coming back to the screen refreshes the
		// listing once the reply arrives.
		dataManager.sendSyncRequest();
	}

}

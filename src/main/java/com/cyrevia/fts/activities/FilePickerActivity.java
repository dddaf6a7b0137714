package com.cyrevia.fts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.FileResultListener;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.FileSelectAdapter;

import java.io.File;

/**
 * Picks files on the device for a file transfer or a chat: browse directories, check files, and
 * "Save" returns "files" (the paths, each followed by '|') and "fileCount" (-1 when none).
 */
public class FilePickerActivity extends SiteViewBaseActivity implements FileResultListener {

	FileSelectAdapter fileAdapter;
	ListView filesListView;
	TextView dirNameView;

	@Override
	public void onFileChosen(File dir) {
		if (dirNameView != null)
			dirNameView.setText(dir.getAbsolutePath());
	}

	@Override
	public void onFileSelected(String fileName, boolean isDelete) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stran_select_audiofile_layout);
		dirNameView = (TextView) findViewById(R.id.tv_dirName);
		fileAdapter = new FileSelectAdapter(this, this);
		fileAdapter.checkable = true;
		fileAdapter.setCurrentDir(Environment.getExternalStorageDirectory());
		filesListView = (ListView) findViewById(R.id.lvFiles);
		filesListView.setItemsCanFocus(true);
		filesListView.setAdapter(fileAdapter);

		((ImageButton) findViewById(R.id.ibtn_dir_up)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileAdapter.goUp();
			}
		});
		((Button) findViewById(R.id.btn_savechanges)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String paths = fileAdapter.getSelectedPaths();
				Intent result = new Intent();
				result.putExtra("files", paths);
				result.putExtra("fileCount", paths.length() == 0 ? -1 : fileAdapter.checkedCount);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		((Button) findViewById(R.id.btn_discardchanges)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
		initSiteView();
	}
}

package com.cyrevia.fts.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.transfer.ScheduledTransmission;
import app.transfer.TransferManager;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;

import java.util.ArrayList;

/**
 * The file-transfer requests of the site: each row shows a request and its status, a tap opens
 * it and "New Request" opens a new one. Extra: "siteId".
 */
public class FTSRequestListActivity extends SiteViewBaseActivity {

	ListView listView;
	ArrayAdapter<String> adapter;
	ArrayList<ScheduledTransmission> shown = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fts_request_list);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView = (ListView) findViewById(R.id.lv_fts_requests);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFileTransferRequest(shown.get(position).transferId);
			}
		});
		Button newRequest = (Button) findViewById(R.id.btn_fts_new);
		newRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFileTransferRequest(null);
			}
		});
		initSiteView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	void refresh() {
		shown = new ArrayList<>(TransferManager.getRequests());
		adapter.clear();
		for (ScheduledTransmission request : shown)
			adapter.add(request.describe() + "  " + TransferManager.describeStatus(request.transferId));
	}

	@Override
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
			case 46:
			case 47:
			case 49:
				refresh();
				break;
			default:
				super.dispatchMessage(msg);
		}
	}
}

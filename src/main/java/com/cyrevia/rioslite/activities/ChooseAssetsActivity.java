package com.cyrevia.rioslite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.TalkGroupRegistry;
import app.settings.Port;

import com.cyrevia.rioslite.R;

import java.util.ArrayList;

/**
 * Lets the user pick ports of the site. On OK it returns "assets" (port ids) and "groupId", and on
 * cancel it returns RESULT_CANCELED with no data.
 */
public class ChooseAssetsActivity extends SiteViewBaseActivity{

	String title;
	int groupId = -1;
	int[] initialSelection;
	String mustChooseMessage = "";

	ArrayList<Port> allPorts = new ArrayList<Port>();

	ListView portListView;
	ArrayAdapter<Port> portAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_aliases_layout);

		initSiteView();  //Continue the initialization in the base class
	}

	@Override
	protected void initRiosActivity(){
		super.initRiosActivity();

		readIntentExtras();
		setupViews();
		loadInitialSelection();
	}

	private void setupViews(){

		TextView nameView = (TextView) findViewById(R.id.chatroom_name);
		nameView.setText(title);
		nameView.setKeyListener(null);
		findViewById(R.id.btn_edit_name).setVisibility(View.GONE);

		portListView = (ListView) findViewById(R.id.alerts_port_list);
		portListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// The site's ports, enabled or not, hidden ones included.
		TalkGroupRegistry.listPortsFiltered(allPorts, siteId, false, false);
		portAdapter = new ArrayAdapter<Port>(this, android.R.layout.simple_list_item_multiple_choice, allPorts);
		portListView.setAdapter(portAdapter);

		Button execBtn = (Button) findViewById(R.id.alerts_btn_exec);
		execBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				saveSelection();
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.alerts_btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cancelSelection();
			}
		});
	}

	private void loadInitialSelection(){
		if( initialSelection == null)
			initialSelection = new int[0];

		for(int i = 0; i < allPorts.size(); i++){
			boolean checked = false;
			for(int k = 0; k < initialSelection.length; k++){
				if( initialSelection[k] == allPorts.get(i).portId)
					checked = true;
			}
			portListView.setItemChecked(i, checked);
		}
	}

	private void cancelSelection() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void saveSelection() {
		ArrayList<Integer> selected = new ArrayList<Integer>(10);
		for( int i = 0; i < allPorts.size(); i++){
			if( portListView.isItemChecked(i))
				selected.add(allPorts.get(i).portId);
		}

		// A caller-supplied "mustChoose1" message makes an empty selection block saving.
		if( mustChooseMessage.length() > 0 && selected.size() == 0){
			showMessage(mustChooseMessage);
			return;
		}

		int[] portIds = new int[selected.size()];
		for( int i = 0; i < portIds.length; i++)
			portIds[i] = selected.get(i);

		Intent intent = new Intent();
		intent.putExtra("assets", portIds);
		intent.putExtra("groupId", groupId);
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_ok_cancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnui_ok_button:
			saveSelection();
			return true;

		case R.id.mnui_cancel_button:
			cancelSelection();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void readIntentExtras() {
		// reads the parameters passed from the activity which starts this one
		Intent intent = getIntent();
		siteId = intent.getIntExtra("siteId", siteId);
		title = intent.getStringExtra("title");
		initialSelection = intent.getIntArrayExtra("selected_ports");
		mustChooseMessage = intent.getStringExtra("mustChoose1");
		if( mustChooseMessage == null)
			mustChooseMessage = "";
		groupId = intent.getIntExtra("groupId", -1);
		if( title != null)
			setTitle(title);
	}

}

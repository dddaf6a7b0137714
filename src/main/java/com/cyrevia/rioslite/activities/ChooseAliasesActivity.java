/*
 * Lets the user name a chatroom and tick chat member aliases from the site list, returning the
 * chosen member ids as an activity result. initRiosActivity reads the intent extras, builds the
 * views and loads the full alias list, then ticks the aliases passed in "selected_ports". That
 * order matters because the views use the name and request code from the extras, and ticking
 * matches positions in allAliases. Saving collects the ticked rows, checks the name and the
 * optional must-choose rule, and returns "assets", "groupId" and "title" with RESULT_OK;
 * cancelling returns RESULT_CANCELED.
 */
package com.cyrevia.rioslite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;

import com.cyrevia.chat.Chat;
import com.cyrevia.chat.ChatController;
import com.cyrevia.chat.RIOSChatAlias;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.ChooseAliasesAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseAliasesActivity extends SiteViewBaseActivity{

	/**
	 * Member id of the local user, compared with the selected ids in saveSelection; it stays empty
	 * unless the request code sets it.
	 */
	String ownAliasCmid = "";
	String chatroomName;
	int groupId = -1, requestCode = -1;
	/**
	 * A value of 1 reserves one extra slot at the end of the result array for ownAliasCmid;
	 * saveSelection drops it to 0 when that id is already ticked.
	 */
	int includeOwnAlias = 0;
	String[] initialSelection;
	String mustChooseMessage = "";

	ArrayList<RIOSChatAlias> allAliases = new ArrayList<RIOSChatAlias>();
	/**
	 * Entries are matched by member-id string through containsAlias, not by object identity,
	 * because the initial entries are built from ids alone.
	 */
	ArrayList<RIOSChatAlias> selectedAliases = new ArrayList<RIOSChatAlias>(10);

	TextView nameView;
	private boolean canEditName;

	ListView aliasListView;
	ChooseAliasesAdapter aliasAdapter;
	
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
		
    	nameView = (TextView) findViewById(R.id.chatroom_name);
    	nameView.setText(chatroomName);
    	// With editing off, the field no longer accepts typed input; the rename button's dialog
    	// can still change the name through onSingleTextSaved.
    	if( !canEditName )
    		nameView.setKeyListener(null);
    	
    	Button renameBtn = (Button) findViewById(R.id.btn_edit_name);
    	renameBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showNameDialog(0, -1, "Chatroom Name", chatroomName);
			}
    	});

        aliasListView = (ListView) findViewById(R.id.alerts_port_list);
		aliasListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// The adapter is created before loadSiteAliases fills it, and its row positions line up
		// with the allAliases indices used by the check-state methods.
		aliasAdapter = new ChooseAliasesAdapter( this, siteService, android.R.layout.simple_list_item_multiple_choice, requestCode);
		aliasListView.setAdapter(aliasAdapter);
		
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
        
        loadSiteAliases();
	}

	@Override
	public void onSingleTextSaved(int requestCode, int deviceId, String name) {
		if( requestCode == 0){
			chatroomName = name;
			nameView.setText(chatroomName);
		}
	}
	
	private void loadSiteAliases(){
		allAliases.clear();
		
		List<Chat.ChatmemberAlias> list = ChatController.getInstance().getSiteAliasList();
		for (int i = 0; i < list.size(); i++) {
			Chat.ChatmemberAlias ca = list.get(i);
			RIOSChatAlias ra = new RIOSChatAlias(ca);			
			allAliases.add(ra);
        }
		
		aliasAdapter.setItems(allAliases);
	}
	
	/**
	 * Rebuilds the selection from the list's checked rows, taking row i to be allAliases entry i;
	 * a duplicate member id is added only once.
	 */
	private void collectCheckedAliases(){
		selectedAliases.clear();
	
		for( int i = 0; i < allAliases.size(); i++){
			RIOSChatAlias alias = allAliases.get(i); 
			if( aliasListView.isItemChecked(i)){
				if( !containsAlias(selectedAliases, alias))
					selectedAliases.add(alias);
			}else{
				if( containsAlias(selectedAliases, alias))
					selectedAliases.remove(alias);
			}
		}
	}
	
	private void loadInitialSelection(){
		selectedAliases.clear();
		// A missing extra is treated as an empty selection, so nothing is ticked.
		if( initialSelection == null)
			initialSelection = new String[0];

		for(int i=0; i < initialSelection.length; i++){
		    Chat.ChatmemberAlias ca = ChatController.getInstance().getAliasObject(initialSelection[i]);
		    // Ids the chat controller does not know are dropped, so the log below can show fewer
		    // found than requested; 3 requested and 2 known gives "initSelection has 3 |
		    // checkedPorts has 2".
		    if( ca != null){
			    RIOSChatAlias alias = new RIOSChatAlias(ca.getCmid()); 
			    selectedAliases.add(alias);
		    }
		}

		AppLog.info("MODIFY_GROUP", String.format("initSelection has %d | checkedPorts has %d",
				initialSelection.length, selectedAliases.size() ));
		refreshCheckState();
	}
	
	private boolean containsAlias( ArrayList<RIOSChatAlias> list, RIOSChatAlias alias){
		for( int i = 0; i < list.size(); i++){
			// compareTo returning 0 means the two id strings are equal.
			if( list.get(i).getCmidStr().compareTo(alias.getCmidStr()) == 0)
				return true;
		}
		return false;
	}
	
	private void refreshCheckState(){
		for(int i = 0; i < allAliases.size(); i++){
			RIOSChatAlias alias = allAliases.get(i);
			 
			if( containsAlias(selectedAliases, alias))
				aliasListView.setItemChecked(i, true);
			else
				aliasListView.setItemChecked(i, false);
		}
	}
	
	private void cancelSelection() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void saveSelection() {
		// Save the IDs of the selected items
		collectCheckedAliases();

		String text = nameView.getText().toString();
		// The name check runs before the must-choose check, so an empty name is reported even when
		// nothing is ticked.
		if (text.length() == 0) {
			showMessage("Chatroom Name is required");
			return;
		}
		chatroomName = text;

		if( mustChooseMessage.length() > 0 && selectedAliases.size() == 0){
			showMessage(mustChooseMessage);
			return;
		}
		
		// If the user's own id is already among the ticked aliases, the extra slot is dropped so
		// the id is not listed twice.
		for( int i=0; i <selectedAliases.size(); i++){
			if( selectedAliases.get(i).getCmidStr().compareTo(ownAliasCmid) == 0 )
				includeOwnAlias = 0;
		}
		
		int i = 0;		
		// Example: two ticked aliases without the own id and includeOwnAlias 1 give an array of
		// three, with the own id last.
		String[] aliasStrings = new String[selectedAliases.size() + includeOwnAlias];

		Iterator<RIOSChatAlias> iterator = selectedAliases.iterator();
		while( iterator.hasNext()){
			aliasStrings[i++] = iterator.next().getCmidStr();
		}
		if( includeOwnAlias != 0)
			aliasStrings[i++] = ownAliasCmid;
		
		Intent intent = new Intent();
		intent.putExtra("assets", aliasStrings);
		intent.putExtra("groupId", groupId);
		intent.putExtra("title", chatroomName);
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
		int i = item.getItemId();

		switch (i) {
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
		chatroomName = intent.getStringExtra("title");
		requestCode = intent.getIntExtra("request_code", -1);

		initialSelection = intent.getStringArrayExtra("selected_ports");
		mustChooseMessage = intent.getStringExtra("mustChoose1");
		// An absent must-choose extra becomes empty, which turns off the rule that at least one
		// alias must be ticked.
		if( mustChooseMessage == null)
			mustChooseMessage = "";
		
		groupId = intent.getIntExtra("groupId", -1);
		canEditName = intent.getBooleanExtra("canEditName", true);
		
		TalkGroupRegistry.refreshPortStates();
		// Codes 11 and 12 append the local member id to the result, 9 sets that id without
		// appending it, and 13 clears it; any other code keeps the field defaults.
		switch(requestCode){
		case 9:
			RiosSiteClient client = RiosSiteClient.getLogonClient();
			ownAliasCmid = RiosSiteClient.getChatMemberId();
			includeOwnAlias = 0;
			break;
		case 11:
			client = RiosSiteClient.getLogonClient();
			ownAliasCmid = RiosSiteClient.getChatMemberId();
			includeOwnAlias = 1;
			break;
		case 12:
			client = RiosSiteClient.getLogonClient();
			ownAliasCmid = RiosSiteClient.getChatMemberId();
			includeOwnAlias = 1;
			break;
		case 13:
			ownAliasCmid = "";
			includeOwnAlias = 0;
			TalkGroupRegistry.findTalkGroup(groupId);
			break;
		default:
		
		}
	}

}

/*
 * Runs the main site screen: it builds a tabbed pager whose tabs follow the view flags in the user
 * database, and it turns the results of chooser screens, dialogs, menu items and gestures into
 * group, chatroom, chat and channel actions. Attached fragments are collected in one shared list,
 * so refreshes and incoming messages fan out to every tab. Chooser results come back by request
 * code into onActivityResult. For group and chatroom edits, the selected members are compared with
 * the current members, and the differences are queued through the site writer or ChatController.
 * Menu toggles flip static AppSettings flags, save them and refresh the affected lists. onResume
 * reloads site data, or closes the screen when no client instance exists.
 */
package com.cyrevia.rioslite.activities;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.ChannelPacket;
import app.settings.ChatSession;
import app.settings.FileUtils;
import app.settings.Frame;
import app.settings.NetAddress;
import app.settings.Network2;
import app.settings.Utils;

import com.cyrevia.chat.Chat;
import com.cyrevia.chat.ChatController;
import com.cyrevia.rios.udb.Userdb;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.frags.ChannelsFragment;
import com.cyrevia.rioslite.frags.ChatroomsFragment;
import com.cyrevia.rioslite.frags.MapTeamFragment;
import com.cyrevia.rioslite.frags.PortListFragment;
import com.cyrevia.rioslite.frags.BaseFragment;
import com.cyrevia.rioslite.frags.SiteGroupsFragment;
import com.cyrevia.rioslite.frags.SitePortsFragment;
import com.cyrevia.rioslite.frags.VideoFeedFragment;
import com.cyrevia.sound.AudioStreamReceiver;
import com.cyrevia.sound.SoundEngine;

import java.util.ArrayList;
import java.util.List;

/*
 *
 *
 * RiosLite SiteViewActivity and SiteViewBaseActivity Classes: 
 * 
 * The SiteViewActivity class is inherited from the SiteViewBaseActivity class
 * 
 *  It represents the default view in the RiosLite Client, the view contains
 *  a series of tabs containing fragments, one for each enabled view. 
 *  
 *  The following fragments are supported: ChatroomsFragment, ChannelsFragment, SiteGroupsFragment
 *  MapTeamFragment, PortListFragment, SitePortsFragment, and VideoFeedFragment 
 */
public class SiteViewActivity extends SiteViewBaseActivity 
							  implements GestureOverlayView.OnGesturePerformedListener {

	/**
	 * Set only by loadGestures. onCreate registers this activity as the gesture listener only
	 * after loading, so onGesturePerformed does not run while this is unset.
	 */
	private GestureLibrary gestureLibrary;

	// fragments shown in the pager tabs
	SitePortsFragment assetsFragment;
	ChatroomsFragment chatRoomsFragment;
	SiteGroupsFragment groupsFragment;
	MapTeamFragment mapFragment;
	VideoFeedFragment videoFragment;
	ChannelsFragment channelsFragment;
	PortListFragment usersFragment;	
	/**
	 * Filled by onAttachFragment in attach order, and read by refreshFragments and
	 * forwardToPttFragment. Nothing in this class removes entries, so each attach appends another
	 * reference.
	 */
	ArrayList<BaseFragment> fragments = new ArrayList<>();
	
	
	/**
	 * Handle Modify Chatroom Activity Result Occasion
	 * 
	 * This is invoked when a user adds members or deletes members 
	 * from a Chatroom
	 * 
	 * Routine then computes and defers to ChatController.addMembers() and
	 * then ChatController.removeMembers() in addition to logic
	 * 
	 */
	private void modifyChatroomMembers(int chatId, String[] aliases){

		AppLog.info("MODIFY_CHATROOM", "New Alias List");
		for(int i = 0; i < aliases.length;i++){
			AppLog.info("MODIFY_CHATROOM", String.format("Port #%d : %s ",i,aliases[i]));
		}

		Chat.Chatroom aChatroom = null;
		ChatSession aChat = null;

		// A missing chat or a chat without a chatroom shows a message and changes nothing.
		aChat = RiosSiteClient.getInstance().getNetsStore().findChatById(chatId);
		aChatroom = (aChat != null) ? aChat.getChatroom() : null;

		if(aChatroom == null){
			showMessage("ChatRoom not found!");
			return;
		}

		// First pass: each current member whose cmid string equals no selected alias is queued for
		// removal. Example: members {a, b} and aliases {b, c} give removeList {a}; the second pass
		// then gives addList {c}.
		List<Chat.Cmid> addList = new ArrayList<Chat.Cmid>(10);
		List<Chat.Cmid> removeList = new ArrayList<Chat.Cmid>(10);            
		List<Chat.ChatroomMember> memberList = aChatroom.getChatroomMembersList();
		for(int i = 0; i < aChatroom.getChatroomMembersCount();i++){
			Chat.Cmid aCmid = memberList.get(i).getCmid();
			boolean found = false;
			for(int k = 0; k < aliases.length;k++){
				if(aliases[k].compareTo(aCmid.getCmidStr()) == 0){
					found = true;
				}
			}
			if(!found){
				removeList.add(aCmid);
			}
		}
		// Second pass: each selected alias not already held by a member gets a new Cmid built from
		// its string and is queued for addition.
		for(int j = 0; j < aliases.length;j++){
			boolean found = false;
			for(int k = 0; k < memberList.size(); k++){
				if(memberList.get(k).getCmid().getCmidStr().compareTo(aliases[j]) == 0){
					found = true;
				}
			}
			if(!found){
				Chat.Cmid aCmid = Chat.Cmid.newBuilder().setCmidStr(aliases[j]).build();
				addList.add(aCmid);
			}
		}
		// Additions are sent before removals, and an empty list sends no request at all.
		if(addList.size() > 0) {
			ChatController.getInstance().addMembers(aChatroom.getCrid(), addList);
		}
		if(removeList.size() > 0){
			ChatController.getInstance().removeMembers(aChatroom.getCrid(), removeList); 
		}
	}

	/**
	 * Handle Modify Group Activity Result Occasion
	 * 
	 * This is invoked when a user adds members or deletes members 
	 * from a group
	 * 
	 * Routine then computes and defers to the site writer's createGroup() and/or
	 *  updateGroupPorts() and/or removeGroupPorts() 
	 *  in addition to logic
	 */
	private void modifyGroupMembers(int groupType, int groupId, int[] assets){
		AppLog.info("MODIFY_GROUP", "New Port List");
		for(int i = 0; i < assets.length;i++){
			AppLog.info("MODIFY_GROUP", String.format("Port #%d : %08X ",i,assets[i]));				
		}
		// An unknown group id falls back to a placeholder group named "NEW", whose member list
		// drives the removal pass below.
		Network2 aGroup = TalkGroupRegistry.findTalkGroup(groupId);
		if(aGroup == null){
			 aGroup = new Network2(-1,1,"NEW");
		}
		List<NetAddress> addList = new ArrayList<NetAddress>(10);
		List<NetAddress> removeList = new ArrayList<NetAddress>(10);
		// Members and selected assets are compared as raw int addresses. Example: members {0x10,
		// 0x20} and assets {0x20, 0x30} give removeList {0x10} and addList {0x30}.
		for(int i = 0; i < aGroup.netData.members.length;i++){
			int addr = aGroup.netData.members[i].address;
			boolean found = false;
			for(int k = 0; k < assets.length;k++){
				if(assets[k] == addr){
					found = true;
				}
			}
			if(!found){
				removeList.add(new NetAddress(addr));
			}
		}
		for(int j = 0; j < assets.length;j++){
			boolean found = aGroup.netData.containsMember(assets[j]);
			if(!found){
				addList.add(new NetAddress(assets[j]));
			}
		}
		// A group id of -1 means a new group, so only additions are sent, keyed by group type and
		// the name "NEW", and removals are dropped. Existing groups get additions through
		// queueCommand with flag 1 and removals through queueCommandList.
		if(groupId == -1){
			if(addList.size() > 0) {
				siteService.getWriter().queueNamedCommandList(
						groupType,"NEW",addList); 
			}
		} else {
			if(addList.size() > 0) {
				siteService.getWriter().queueCommand(groupId, addList, 1);
			}
			if(removeList.size() > 0) {
				siteService.getWriter().queueCommandList(groupId, removeList);
			}
		}
	}	
	
	/**
	 * Command 101 opens the asset chooser under request code 40 with no group and no preselection;
	 * onActivityResult case 40 handles the result with group type 0x86.
	 */
	public void onCommand(int command){
		// edit members of a group
		if(command == 101){
			this.openChooseAssets(
					40,
					"Edit Members", -1, new int[0]);
		}
	}
	

	@Override
	protected void onChoiceSelected(int choiceIndex, int requestCode){
		// The request codes are the ones dispatchMessage passes to showChoiceDialog, chosen by the
		// transmit port id. An index of -1 sends nothing. Code 0 sends the chosen pending-log
		// string to the single output port, and code 1 sends it to every port of the talk group
		// found for that port.
		switch(requestCode){
		case 0: 
			if(choiceIndex != -1){
		    	int aTx[] = new int[1];
		    	aTx[0] = siteService.getOutputPort();
		    	String toneIndex = siteService.getPendingLogs().get(choiceIndex);
		    	siteService.sendPortMessage(aTx, toneIndex);
			}
			break;
		case 1: {
				if(choiceIndex != -1){
					Network2 aTrunk = TalkGroupRegistry.findTalkGroup(siteService.getOutputPort());
					if(aTrunk != null){
						try {
							int portList[] = aTrunk.getPortIds();
							String toneIndex = siteService.getPendingLogs().get(choiceIndex);
							siteService.sendPortMessage(portList, toneIndex);
						} catch (Exception e) {
							// Failures from getPortIds or from sending are printed and swallowed,
							// so the dialog closes without any message to the user.
							e.printStackTrace();
						}	
					}	
				}
			break;
		}
		}
	}

	/**
	 * Refresh Each Fragment
	 */
	protected void refreshFragments(){
		
		// Null entries are skipped, so a missing fragment does not stop the others from
		// refreshing.
		for(BaseFragment aFrag : fragments){
			if(aFrag != null){
				aFrag.refresh();
			}
		}
	}
	
	
	protected void createChatSession(String chatTitle, List<Chat.Cmid> members) {
		ChatController.getInstance().createChatSession(chatTitle, members);
	}

	/**
	 * Called by the Activity Result Handler for the chat session asset chooser
	 * Creates a Chat Request for assets in the List of NetAddress parameter
	 * @param addresses the selected assets
	 */
	protected void startChatWithAssets(List<NetAddress> addresses) { 
		// Adds the local user when no selected address equals the logon port id. The appended
		// address is getAssetId, and it goes into the caller's own list. Example: selection {7, 9}
		// without the logon port gives values {7, 9, assetId}.
		ChannelPacket aUserList = new ChannelPacket();
		boolean addSelfPort = true;
		for(int i = 0; i < addresses.size() ;i++){
			if(addresses.get(i).address ==  RiosSiteClient.logonPort.portId){
				addSelfPort = false;
			}
		}
		if(addSelfPort){
			addresses.add(new NetAddress(RiosSiteClient.getAssetId()));
		}
		// The count is cast to short and the values array is sized from it, so both hold the final
		// list size, self included.
		aUserList.count = (short) addresses.size();
    	aUserList.values = new int[aUserList.count];
		for(int i = 0; i < addresses.size();i++){
			int subId = addresses.get(i).address;
			aUserList.values[i] = subId;
		}
		aUserList.sessionId = RiosSiteClient.getAssetId();
		aUserList.textLength = 0;
		aUserList.text = "";
		ChatSession aChat = null;
		// Only the value array picks the session: an existing chat with these members is reused,
		// otherwise a new one is made, and then it is opened.
		aChat = siteService.getNetsStore().getOrCreateChat(aUserList.values);
		this.openChat(aChat);
	}


	/**
	 * Start Chat or View to Choose Users
	 * Selected by user in app
	 */
	public void startChatSession(){	
		// With the chat controller enabled, the alias list is loaded and the alias chooser opens
		// under code 12; otherwise the asset chooser opens under code 4. Each code has its own
		// branch in onActivityResult.
		if(RiosSiteClient.getInstance().isChatControllerEnabled()){
			ChatController.getInstance().loadAliasList();
			this.openChooseAliases(12,
					"New Chat Session", -1, null);
		} else {
			this.openChooseAssets(4,
					"New Chat Session", -1, new int[0]);
		}
	}
	
	/**
	 * Start Create New Group or View to Choose Users
	 * Selected by user in app
	 */
	public void createNewGroup(){
		// Request code 9 leads to modifyGroupMembers with group type 2.
		this.openChooseAssets(9,
				"Create New Group", -1, new int[0]);
	}	

	@Override
	protected void dispatchMessage(Message msg){
		// The base class handles every message first. Message 9 opens a tone dialog whose request
		// code equals the transmit port id, so only ports 0 and 1 show one. Message 78 closes the
		// screen once logoff has completed.
		super.dispatchMessage(msg);
		switch(msg.what){
			case 29:{
				Frame aFrame = (Frame)msg.obj;	
			}
			break;
			case 9:{
				int txPort = siteService.getTxPortId();
				switch(txPort){
					case 0:{
						this.showChoiceDialog("Select Tone", 0,
								Utils.toStringArray(siteService.getPendingLogs()),-1);
						break;
					}
					case 1:{
						this.showChoiceDialog("Select Tone", 1,
								Utils.toStringArray(siteService.getPendingLogs()),-1);
						break;
					}
				}
			break;
			}
			case 78:{
				// logoff completed
				this.finish();
				break;
			}
		}
		// Every message, including those handled above, is then offered to the fragments.
		forwardToPttFragment(msg);
	}
	
	
	/**
	 * Create a Group from selected Assets
	 */
	public void createGroupFromSelection(){
		// Request code 5 leads to modifyGroupMembers with group type 1.
		this.openChooseAssets(5,
				"Create New Group", -1, new int[0]);
	}
	
	/**
	 * Load the Device Gestures
	 */
    protected void loadGestures(){
        gestureLibrary = GestureLibraries.fromRawResource(this,R.raw.gestures);
        // A failed load is only logged, and the library stays assigned.
        if(!gestureLibrary.load()){
            AppLog.error("SiteViewActivity", "Gestures failed to load.");
        }
    }	
	
    /**
     * Handle answers of confirmation dialogs; requests not
     * handled here go to the base class
     */
	@Override
	public void onAnswered(int requestCode, boolean result, int selection){
		// Negative answers return here, so the base class never receives them, not even for its
		// own request codes.
		if(!result){
			return;
		}
		switch(requestCode){
			// Code 2 queues a disconnect for the selection passed in with the answer.
			case 2:{
				siteService.getWriter().queueDisconnect(selection);
				break;
			}
			// Code 23 comes from the logout confirmation that the disconnect menu item opens. It
			// writes error record 0, asks the client to log off if one exists, and closes the
			// screen.
			case 23:{
				// confirmed logout
	            FileUtils.writeErrorRecord(0);
		        RiosSiteClient aClient = RiosSiteClient.getInstance();
		        if(aClient != null){
		        	aClient.requestLogoff();
		        }
		        this.finish();
				break;
			}
			default:{
			super.onAnswered(requestCode, result, selection);
			}
		}
	}
	
	/**
	 * Only the first selected port is shown, so callers must pass a non-empty array; case 42
	 * checks the length first.
	 */
	protected void onAssetsSelected(int[] portList){
		// just open the first selected port on the map
		openMap(portList[0], true);
	}

	protected void setupPager(){
		
		// Without a pager in the layout, no listeners or tabs are set up.
		viewPager = (ViewPager)this.findViewById(R.id.pager);
		if(viewPager != null){
			
		  		// This listener and the one added below both run when a page is selected. This one
		  		// also moves the action bar's selected tab when AppSettings.isSdkAboveTen is
		  		// false. It casts the adapter item without a null check, while the second listener
		  		// checks for null.
		  		viewPager.setOnPageChangeListener(
		  				
				new ViewPager.SimpleOnPageChangeListener(){
					@Override
		    		public void onPageSelected(int position) {
						if(AppSettings.isSdkAboveTen() == false){
							getActionBar().setSelectedNavigationItem(position);
						}
						BaseFragment aFrag = (BaseFragment)tabPagerAdapter.getItem(position);
						aFrag.refresh();
						String tabTxt = "PAGER";
						String dlgTxt = String.format(
							"Selected Tab at Position: %d Class: %s ",
								position, aFrag.getClass().getCanonicalName());
						AppLog.info(tabTxt, dlgTxt);
					}
		    	}
		  	);
		  		// tab navigation mode
		  		actionBar = getSupportActionBar();
		  		// Tabs are added to the action bar in tab navigation mode, and the adapter links
		  		// each tab to a pager page.
		  		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				// start the pager adapter
		  		tabPagerAdapter =  new TabPagerAdapter(this,viewPager);
		  		viewPager.addOnPageChangeListener(
		  				new ViewPager.OnPageChangeListener(){
		  				
					@Override
					public void
					onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
					@Override
					public void onPageSelected(int position){
						AppLog.info("PAGER", String.format("Page Selected: %d",position));
						BaseFragment aFrag = (BaseFragment)tabPagerAdapter.getItem(position);
						if(aFrag != null){
							aFrag.refresh();
							String tabTxt = "PAGER";
							String dlgTxt = String.format(
								"Selected Tab at Position: %d Class: %s ",
									position, aFrag.getClass().getCanonicalName());
							AppLog.info(tabTxt, dlgTxt);
						}
				}
		  		}
		  	);
		  		// Without a client instance the pager has no tabs.
		  		RiosSiteClient aClient = RiosSiteClient.getInstance();
		  		if(aClient == null){
		  			return;
		  		}
		  		Userdb.RIOSLiteViews aViews = aClient.udbHandler.getViews();
		  		// Tabs are always added in the order Users, Channels, Assets, Groups, Video,
		  		// Chats, Maps, each only when its view flag is set, so a tab's position depends on
		  		// which flags are on.
		  		if(aViews.getVoipListView()){
		  			ActionBar.Tab tab = actionBar.newTab();
		  			tab.setText("Users");
		  			tabPagerAdapter.addTab(tab,PortListFragment.class,null,R.drawable.team_icon);
		  		}
		  		if(aViews.getChannelListView()){
		  			ActionBar.Tab tab = actionBar.newTab();
		  			tab.setText("Channels");
		  			tabPagerAdapter.addTab(tab,ChannelsFragment.class,null,
		  					R.drawable.radiotower2);
		  		}
		  		if(aViews.getAssetListView()){
					ActionBar.Tab tab = actionBar.newTab();
					tab.setText("Assets");
					tabPagerAdapter.addTab(tab,SitePortsFragment.class,null,
							R.drawable.team_icon);
		  		}
		  		if(aViews.getGroupListView()){
		  			ActionBar.Tab tab = actionBar.newTab();
					tab.setText("Groups");
					tabPagerAdapter.addTab(tab,SiteGroupsFragment.class,null,
							R.drawable.talkgroup);
		  		}
		  		if(aViews.getVideoFeedsView()){
		  			ActionBar.Tab tab = actionBar.newTab();
					tab.setText("Video");
					tabPagerAdapter.addTab(tab,VideoFeedFragment.class,
							null,android.R.drawable.presence_video_online);
		  		}
		  		if(aViews.getChatRoomsView()){
		  			ActionBar.Tab tab = actionBar.newTab();
					tab.setText("Chats");
					tabPagerAdapter.addTab(tab,ChatroomsFragment.class,null,
							R.drawable.chat_icon);
		  		}
		  		if(aViews.getMapGroupView()){
		  			ActionBar.Tab tab = actionBar.newTab();
					tab.setText("Maps");
					tabPagerAdapter.addTab(tab,MapTeamFragment.class,null,
							android.R.drawable.ic_dialog_map);
		  		}
	  	}
	}

    @Override
	public void onSingleTextSaved(int requestCode, int extra, String text){
		// request 0: edit alias name
		if(requestCode == 0){
			Network2 agent = TalkGroupRegistry.findTalkGroup(extra);
			if(agent != null){
				agent.netData.name = text;
				siteService.getWriter().queueNamedCommand(extra,text);
			}
		} else {
			super.onSingleTextSaved(requestCode, extra, text);
		}
	}
    
	@Override
	protected void initRiosActivity(){
		super.initRiosActivity();
	    AppLog.debug("SiteView", " initRIOSActivity called");
	}
	
	@Override
	public void onAttachFragment(androidx.fragment.app.Fragment fragment){
		super.onAttachFragment(fragment);
		// Each known fragment type is stored in its own field for direct calls, such as the menu
		// refreshes, and appended to the shared list. ChannelsFragment is tested by its own if
		// after the chain, not as part of it.
		if(SitePortsFragment.class.isInstance(fragment)){
			assetsFragment = (SitePortsFragment)fragment;
			fragments.add(assetsFragment);
		}
		else if(PortListFragment.class.isInstance(fragment)){
			usersFragment = (PortListFragment)fragment;
			fragments.add(usersFragment);
		}
		else if(ChatroomsFragment.class.isInstance(fragment)){
			chatRoomsFragment = (ChatroomsFragment)fragment;
			fragments.add(chatRoomsFragment);
		}
		else if(SiteGroupsFragment.class.isInstance(fragment)){
			groupsFragment = (SiteGroupsFragment)fragment;
			fragments.add(groupsFragment);
		}
		else if(MapTeamFragment.class.isInstance(fragment)){
			mapFragment = (MapTeamFragment)fragment;
			fragments.add(mapFragment);
		}
		else if(VideoFeedFragment.class.isInstance(fragment)){
			videoFragment = (VideoFeedFragment)fragment;
			fragments.add(videoFragment);
		}
		if(ChannelsFragment.class.isInstance(fragment)){
			channelsFragment = (ChannelsFragment)fragment;
			fragments.add(channelsFragment);
		}
	}
	
	@Override
	protected void forwardToPttFragment(Message msg){
		super.forwardToPttFragment(msg);
		// Only the listed message ids reach the fragments. Each tracked fragment gets the message
		// after the pager is set again to its current page.
		switch(msg.what){
			case 1:		case 2:		case 6:
			case 8:		case 10:	case 18:
			case 22:	case 28:	case 29:	case 54:
			case 55:	case 56:	case 68:	case 131077:
				for(BaseFragment aFrag : fragments){
					if(aFrag != null){
						viewPager.setCurrentItem(viewPager.getCurrentItem());
						aFrag.handleMessage(msg);
					}
				}
				break;
			default:
				break;
		}

	}

	
	 /* 
     * Handle Activity Result from the chooser activities started
     * from this view. Request codes not handled here, and the
     * chat session alias chooser, are also passed to the base class.
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every case acts only on RESULT_OK and reads the selected ids from the "assets" extra.
		// Codes 9, 5 and 40 all lead to modifyGroupMembers, with group types 2, 1 and 0x86.
		switch(requestCode){
		case 9: // create new group
			if(resultCode == RESULT_OK){
				int portIds[] = data.getIntArrayExtra("assets");
				modifyGroupMembers(2,data.getIntExtra("groupId", -1), portIds);
			}
			break;
		case 5: // make group from selection
			if(resultCode == RESULT_OK){
				int portList[] = data.getIntArrayExtra("assets");
				modifyGroupMembers(1,data.getIntExtra("groupId", -1), portList);
			}
			break;
		// Selected ids are wrapped as addresses, and an empty selection starts no chat.
		case 4: // chat session from assets
			if(resultCode == RESULT_OK){
				List<NetAddress> addressList = new ArrayList<NetAddress>(10);
				int portIds[] = data.getIntArrayExtra("assets");
				for(int i = 0; i < portIds.length;i++){
					addressList.add(new NetAddress(portIds[i]));
				}
				if(addressList.size() > 0) {
					this.startChatWithAssets(addressList);
				}
			}
			break;
		// A groupId of -1 means a new chatroom, which needs at least two aliases. Exactly one
		// shows a message and zero does nothing. Otherwise the existing chatroom's members are
		// edited. This code is then also passed to the base class, whatever the result.
		case 12: // chat session from aliases
			if(resultCode == RESULT_OK){
				String aliases[] = data.getStringArrayExtra("assets");
				int existingChatId = data.getIntExtra("groupId", -1);
				String title = data.getStringExtra("title"); 
				if(existingChatId == -1){
					
					List<Chat.Cmid> addresses = 
							new ArrayList<Chat.Cmid>(10);
					for(int i = 0; i < aliases.length;i++){
						Chat.Cmid aCmid = Chat.Cmid.newBuilder().
								setCmidStr(aliases[i]).build();
						addresses.add(aCmid);
					}
					if(addresses.size() > 1) {
						this.createChatSession(title,addresses);
					} else if(addresses.size() == 1){
						this.showMessage("Cannot create a chatroom with 1 member");
					}
				} else {
					modifyChatroomMembers(existingChatId, aliases);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 40: // modify group
			if(resultCode == RESULT_OK){
				int portList[] = data.getIntArrayExtra("assets");
				// An empty selection is ignored, so membership is never cleared through this path.
				if(portList.length != 0){
					int unitId = data.getIntExtra("groupId", -1);
					modifyGroupMembers(0x86,unitId, portList);
				}
			}
			break;
		case 42: // show assets on map
			if(resultCode == RESULT_OK){
				int portList[] = data.getIntArrayExtra("assets");
				if(portList.length != 0){
					onAssetsSelected(portList);
				}
			}
			break;
		// The selected ports become a new channel named "new"; an empty selection creates nothing.
		case 43: // send list to group
			if(resultCode == RESULT_OK){
				List<NetAddress> addressList = new ArrayList<NetAddress>(10);
				int portIds[] = data.getIntArrayExtra("assets");
				for(int i = 0; i < portIds.length;i++){
					addressList.add(new NetAddress(portIds[i]));
				}
				if(addressList.size() > 0) {
					siteService.channelController.createChannelFrom(addressList,"new");
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		} 
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item){
        return super.onContextItemSelected(item);
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The layout must be set before the overlay and pager views are looked up. When touch
		// gestures are off, the overlay is hidden and no listener is added.
		AppLog.error("ACTLIFE", "SiteViewBase.OnCreate() ");
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.site_view_layout_bright);
	    GestureOverlayView aGestures = 
	        		(GestureOverlayView)findViewById(R.id.gestures);
	    if(aGestures != null){
			if(AppSettings.getTouchGestures()){
				this.loadGestures();
				aGestures.addOnGesturePerformedListener(this);
				aGestures.setGestureVisible(true);
			} else {
				aGestures.setGestureVisible(false);
			}
	    }
		// The pager is built last, after the layout and the gesture overlay.
		this.setupPager();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		// Adds the site view menu to whatever the base class has already put in the menu.
		getMenuInflater().inflate(R.menu.site_view_menu_cn,menu);
		return true;
	}
	
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gs){
		// GestureLibrary.recognize returns predictions best-first, so only the first one is
		// checked, and it must score above 1.0. Example: "map" at 3.2 opens the default map, while
		// any match at 0.8 is ignored.
		final double MATCH_THRESHOLD = 1.0;
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gs);
		if(predictions.size() > 0){
			Prediction best = predictions.get(0);
			if(best.score > MATCH_THRESHOLD){
				if(best.name.equals("schedtran")){
					this.openStranMain();
				} else
				if(best.name.equals("map")){
					this.openDefaultMap();
				} else
				if(best.name.equals("camera")){
					this.openCamera();
				} else
				if(best.name.equals("makegroup")){
					createGroupFromSelection();
				} else
				if(best.name.equals("chat")){
					startChatSession();
				} else
				if(best.name.equals("video")){
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each toggle flips a static AppSettings flag, saves the preferences, shows its new state
		// and refreshes the affected lists.
		switch(item.getItemId()){
			case R.id.mnui_hide_inactive_assets:{
				AppSettings.forceMode = !AppSettings.forceMode;
				// The hide-inactive check mark is the inverse of forceMode, so forceMode true
				// shows the item unchecked and reports DISABLED.
				item.setChecked(!AppSettings.forceMode);
				savePreferences();
				if(AppSettings.forceMode){
					showError("Hide-Inactive Assets: DISABLED");
				} else {
					showError("Hide-Inactive Assets: ENABLED");	
				}
				if(usersFragment != null){
					usersFragment.refreshList();
				}
				if(assetsFragment != null){
					assetsFragment.refreshPorts();
				}
				return true;
			}
			case R.id.mnui_siteview_cam: {
				this.openCamera();
				return true;
			}
			case R.id.mnui_sort_by_lastRX: {
				// The sort-by-last-RX item toggles AppSettings.lockScreenEnabled, and its check
				// mark follows that flag.
				AppSettings.lockScreenEnabled = !AppSettings.lockScreenEnabled;
				item.setChecked(AppSettings.lockScreenEnabled);
				savePreferences();
				if(AppSettings.lockScreenEnabled){
					showError("Sort-By-RXTime: ENABLED ");
				} else {
					showError("Sort-By-RXTime: DISABLED ");	
				}
				if(usersFragment != null){
					usersFragment.refreshList();
				}
				return true;
			}
			case R.id.mnui_autofocus_pttdest:{
				// The PTT Last-RX item toggles AppSettings.sendEnabled, and its check mark follows
				// that flag.
				AppSettings.sendEnabled = !AppSettings.sendEnabled;
				item.setChecked(AppSettings.sendEnabled);
				savePreferences();
				if(AppSettings.sendEnabled){
					showError("PTT Last-RX: ENABLED ");
				} else {
					showError("PTT Last-RX: DISABLED ");	
				}
				if(usersFragment != null){
					usersFragment.refreshList();
				}
				return true;
			}
			case R.id.mnui_siteview_google: {
				openMap(-1,false);
				return true;
			}
			case R.id.mnui_siteview_esri: {
				openArcGisMap(-1);
				return true;
			}
			case R.id.mnui_siteview_disconnect:{
				RiosSiteClient aClient = RiosSiteClient.getInstance();
				String aMsg = String.format("Logout of Site\n\n%s [%d]", 
						aClient.getSiteName(), aClient.getSiteId());
				// Request code 23 sends the user's answer to onAnswered, which performs the
				// logout.
				showMapDialogWithType(aMsg, 23);
				return true;
			}
			case R.id.mnui_siteview_fts_status: {
				this.openRequestList();
				return true;
			}
			case R.id.mnui_test_call:
					RiosSiteClient.getInstance();
					Object aS = null;
					aS.notify();
					break;
			// Replays the queued audio of the last received net when it has an audio sink. The
			// item counts as handled either way.
			case R.id.mnui_instant_recall: {
					// replay the last received audio
					RiosSiteClient aClient = RiosSiteClient.getInstance();
					if(aClient != null){
						Network2 lastNet = aClient.channelController.getLastRxNet();
						if(lastNet != null && lastNet.getAudioSink() != null){
							AudioStreamReceiver.getInstance().playQueued(lastNet.getAudioSink());
							return true;
						}
					}
					return true;
			}
		}
		// Items not matched above go to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause(){
	  super.onPause();
	  AppLog.debug("SiteViewActivity", " OnPause called");
	  // Leaving the screen stops an active transmit unless headset mode is on, in which case
	  // transmission continues.
	  if(RiosSiteClient.getInstance() != null){
	  if(!SoundEngine.getInstance().isHeadsetMode()){
		  if(SoundEngine.getInstance().isTransmitActive()){
			  siteService.transmitPtt(false,0);
		  }
	  }
	  }
	}

	@Override
	protected void onResume() {
	  super.onResume();
	  AppLog.debug("SiteViewActivity", " OnResume called");
	  RiosSiteClient aClient = RiosSiteClient.getInstance();
	  if(aClient != null){
	  	// Site nets and ports are requested again only while connected. The fragments refresh
	  	// whether or not the client is connected.
	  	if(aClient.isConnected()){
			aClient.getSiteNetsList(true);
			aClient.getSitePortsList(true);
	  		updateNetState(0);
	  	}
		refreshFragments();
	  } else {
		  // Without a client instance the screen cannot work, so it closes.
		  AppLog.error("SiteViewActivity", "onResume() siteService is null");
		  finish();
	  }
	  return;
	}
}

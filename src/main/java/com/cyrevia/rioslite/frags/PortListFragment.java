/*
 * Shows the logged-on site's ports in a list with a long-press context menu of per-port actions.
 * The adapter is built once in onAttach and bound to the list in onCreateView, which also installs
 * the menu builder. Building the menu records the pressed row's holder in selectedHolder, and
 * onContextItemSelected reads that holder to act on its port. handleMessage and refresh redraw the
 * list when site events arrive.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.VideoTrack;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.dialog.EditMessageDialog;
import com.cyrevia.rioslite.dialog.ObjectMessage;
import com.cyrevia.rioslite.ports.ItemHolder;
import com.cyrevia.rioslite.ports.PortListAdapter3;
import com.cyrevia.sound.AudioStreamReceiver;

public class PortListFragment extends BaseFragment {

	PortListAdapter3 portAdapter;
	/**
	 * Set each time a context menu is built and read by onContextItemSelected, so an item can only
	 * be handled after its menu was created for a row.
	 */
	ItemHolder selectedHolder = null;
	View rootView = null;
	ListView portList = null;
	TextView titleView;


	/**
	 * Binds the fragment to whichever site is logged on when it is instantiated; onAttach retries
	 * if that was still null.
	 */
	public PortListFragment() {
		setLogonSite(RiosSiteClient.getLogonSite()); 
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter survives detach and re-attach, so a fragment that is attached again keeps
		// its first adapter and site.
		if ( portAdapter == null ) {
			if ( getLogonSite() == null ) {
				setLogonSite(RiosSiteClient.getLogonSite());
			}
			portAdapter = new PortListAdapter3(activity, getLogonSite());
		}

	}

	/**
	 * Context Menu
	 */
	void setupContextMenu() {
		// The menu listener reads the row's ItemHolder from the target view's tag, so it relies on
		// the adapter tagging every row view with its holder.
		portList.setSmoothScrollbarEnabled(true);
		portList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			//implement the onCreateContextMenu method

			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;	
				selectedHolder = (ItemHolder) info.targetView.getTag();		

				MenuInflater menuInflater = getActivity().getMenuInflater();
				menuInflater.inflate(R.menu.menu_voiplist_actions, menu);
				int portId = selectedHolder.asset.portId;

				MenuItem locate = menu.findItem(R.id.mnui_portaction_locate);
				MenuItem alert = menu.findItem(R.id.mnui_portaction_alert);
				MenuItem monitor = menu.findItem(R.id.mnui_portaction_ir);
				MenuItem logon = menu.findItem(R.id.mnui_portaction_logon);

				monitor.setVisible(true);
				// Locate needs authorization flag 2048 for this port and an active port; the other
				// items are only made visible, so they stay selectable without an authorization
				// check.
				locate.setEnabled( currentSite().isPortAuthorized(portId , 2048) && selectedHolder.asset.isPortActive());
				locate.setVisible(true);

				alert.setVisible(true);
				logon.setVisible(true);

				alert.setEnabled(currentSite().isPortAuthorized(portId , 16));
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_site_ports, container, false);
		portList = (ListView) rootView.findViewById(R.id.port_list);
		titleView = (TextView) rootView.findViewById(R.id.site_frag_title);

		// The adapter comes from onAttach; if it is still null, the list is left without an
		// adapter rather than failing.
		if ( portAdapter != null ) {
			portList.setAdapter(portAdapter);
		}

		setupContextMenu();

		return rootView;
	}

	public void refreshList() {
		portAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) { 
		int portId = 0;
		// The logon action goes through the global logon site, while the video and alert actions
		// use the fragment's own site field; each skips the call when its site is null.
		RiosSiteClient siteClient = RiosSiteClient.getLogonSite();

		switch (item.getItemId()) {
		case R.id.mnui_portaction_logon:
			if ( siteClient != null) {
				siteClient.requestConnect( selectedHolder.asset.portId );
			}
			return true;
		case R.id.mnui_portaction_recordvideo:
			if ( getLogonSite() != null )  {
				// Toggles the alert: a visible asset gets false, any other gets true.
				if ( selectedHolder.asset.isVisible() )
					getLogonSite().sendPttAlert( selectedHolder.asset.portId, false );
				else {
					getLogonSite().sendPttAlert( selectedHolder.asset.portId, true );
				}
			}
			return true;
		case R.id.mnui_portaction_alert:
			if ( getLogonSite() != null ) {
				// Resets the alert count for the selected port to zero.
				getLogonSite().setAlertCounts( 0, selectedHolder.asset.portId);
			}
			return true;
		case R.id.mnui_portaction_ir:
			if ( selectedHolder.asset.getAudioSink() != null ) {
				AudioStreamReceiver.getInstance().playQueued(selectedHolder.asset.getAudioSink());
			}
			return true;
		case R.id.mnui_portaction_send_im:
			portId = selectedHolder.asset.portId;
			// The message goes from this device's asset id to the selected port, and its text
			// starts empty for the dialog to fill in.
			int dest = RiosSiteClient.getAssetId();
			ObjectMessage msg = new ObjectMessage( dest, portId, "");
			final SiteViewActivity activity = (SiteViewActivity) getActivity();
			// Sending waits until the user confirms in the dialog; the listener then sends the
			// message kind and its formatted text through the site client.
			EditMessageDialog.OnSendListener listener = new EditMessageDialog.OnSendListener() {
				public void onSend( ObjectMessage msg ) {
					if ( siteClient != null ) {
						siteClient.sendAlert( msg.kind, msg.formatMessage() );
					}
				}
			};			

			EditMessageDialog.newInstance(listener, msg, activity.getMessageHelper()).show( activity.getSupportFragmentManager(), "DLG_RIM");

			return true;
		case R.id.mnui_portaction_viewcam:
			VideoTrack feed = TalkGroupRegistry.findFeed(selectedHolder.asset.portId); 
			if ( feed != null ) {
				portAdapter.openVideoViewer( feed );
			}

			return true;
		// Accepted with no action, so the menu closes without passing the item on.
		case R.id.mnui_portaction_dconnect:
			return true;
		case R.id.mnui_portaction_locate:
			SiteViewActivity a = (SiteViewActivity) getActivity();
			portId = selectedHolder.asset.portId;

			a.openAssetMap(portId);	
			return true;
		default:
			break;
		}

		// Returning false lets other handlers process item ids this fragment does not know.
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		RiosSiteClient logonSite;
		switch(msg.what) {
		// These message codes redraw only once logon is complete; the break skips the redraw,
		// otherwise control falls through to the unconditional redraw below.
		case 2:
		case 29:
		case 68:
		case 131077:
			logonSite = RiosSiteClient.getLogonSite();
			if ( logonSite == null || ! logonSite.isLogonComplete() ) {
				break;
			}
		// These codes always redraw the list.
		case 30:
		case 69:
			portAdapter.notifyDataSetChanged();
			break;
		default:
		}	
	}
	@Override
	public void refresh() {
		// Unlike refreshList, this tolerates being called before onAttach has built the adapter.
		if ( portAdapter != null ) {
			portAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


}

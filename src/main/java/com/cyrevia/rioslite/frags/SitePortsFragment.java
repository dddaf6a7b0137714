/*
 * Shows the site's ports in a ListView through a PortListAdapter and offers a context menu of
 * per-port actions. The adapter is created in onAttach from RiosSiteClient.getInstance and
 * attached to the list in onCreateView. handleMessage, refresh and onResume redraw it.
 * Long-pressing a row stores its ItemHolder in selectedPort and builds the menu, enabling each
 * item by an isPortAuthorized check; onContextItemSelected then applies the chosen action to that
 * stored port. The title shows the count of online assets against the total, with the logon port's
 * label.
 */
package com.cyrevia.rioslite.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.NetEntry;
import app.settings.Port;
import app.settings.VideoTrack;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.ItemHolder;
import com.cyrevia.rioslite.ports.PortListAdapter;

public class SitePortsFragment extends BaseFragment
{
	PortListAdapter portAdapter;
	ItemHolder selectedPort = null;
	View rootView   = null;
	ListView portList = null;
	TextView titleView = null;

    @Override
    public void handleMessage(Message action)
    {
		super.handleMessage(action);
		switch(action.what)
		{
			// Codes 1 and 29 redraw both the list and the title; code 2 redraws only the list.
			case 1:
			case 29:
				if(portAdapter != null)
				    portAdapter.notifyDataSetChanged();
				updateTitle();
				break;
			case 2:
				NetEntry freq = (NetEntry) action.obj;
				portAdapter.notifyDataSetChanged();
		}
	}

    public SitePortsFragment()
	{
		super();
		// Binds the logon site when the fragment is constructed; onAttach binds it again when it
		// creates the adapter.
		setLogonSite(RiosSiteClient.getInstance());
	}


	private String getSiteName()
	{
		// Returns "-" while there is no logon port.
		Port logonPort = RiosSiteClient.logonPort;
		if(logonPort!=null)
			return logonPort.getLabel();
		return "-";
	}

	// ----------------------------------------------------------------------
	//	patchPort
	// ----------------------------------------------------------------------
	private boolean patchPort( ItemHolder holder ) 
	{
		// Returns false with no logon port, no asset, or when the row is the logon port itself.
		// For example, with logon port 5 and a row for port 9, it shows "Patching..." and calls
		// requestConnect(9). It returns true for another port even when there is no logon site, in
		// which case nothing is sent.
		Port logonPort = RiosSiteClient.logonPort;
        if( logonPort == null )
        	return false;
        
        if( holder.asset == null )
        	return false;
        
        if (holder.asset.portId != logonPort.portId) 
        {
			if (getLogonSite() != null)
			{
				holder.statusView.setText("Patching...");
				getLogonSite().requestConnect(holder.asset.portId);
				AppLog.debug("DCONNECT","Patching: " + holder.asset.toString());
			}
            return true;
        }
        return false;
    }

	@SuppressWarnings("deprecation")
	@Override
	public void refresh()
	{
		updateTitle();
		if(portAdapter!=null)
			portAdapter.notifyDataSetChanged();
	}

	void registerContextMenu()
	{
		portList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

				// The row's view tag must be the ItemHolder set by the adapter. It stays in
				// selectedPort until the next menu is opened, and onContextItemSelected relies on
				// it.
				selectedPort = (ItemHolder) info.targetView.getTag();

				getActivity().getMenuInflater().inflate(R.menu.menu_portlist_actions, menu);

				int portId = selectedPort.asset.portId;

				MenuItem disco    = menu.findItem(R.id.mnui_portaction_dconnect);
	  			MenuItem locate   = menu.findItem(R.id.mnui_portaction_locate);
				MenuItem viewCam  = menu.findItem(R.id.mnui_portaction_viewcam);
				MenuItem alert    = menu.findItem(R.id.mnui_portaction_alert);
				MenuItem record   = menu.findItem(R.id.mnui_portaction_recordvideo);
				MenuItem setPtt   = menu.findItem(R.id.mnui_portaction_setptt);

				// With no receive group, the disconnect title stays as defined in the menu
				// resource.
				if(currentSite().getRxGroup()!=null)
				{
					if (currentSite().getRxGroup().containsMember(portId))
						disco.setTitle(R.string.mnul_portaction_undconnect);
					else
						disco.setTitle(R.string.mnul_portaction_dconnect);
				}

				//  Show or update recording option
				if ( selectedPort.asset.isExpanded() )
				{
					if ( !selectedPort.asset.isVisible() )
						record.setTitle( "Start Recording Video" );
					else
						record.setTitle( "Stop Recording Video" );

					record.setVisible( true );
				}
				else
					record.setVisible( false );

				// Each item is enabled by its own isPortAuthorized mask. Locate also needs an
				// active port, and the camera also needs an expanded asset. Alert and set-PTT
				// share mask 16.
				disco.setEnabled(currentSite().isPortAuthorized(portId, 512));
				locate.setEnabled(currentSite().isPortAuthorized(portId, 2048) && selectedPort.asset.isPortActive() );
				viewCam.setEnabled(currentSite().isPortAuthorized(portId, 1024) && selectedPort.asset.isExpanded() );
				alert.setEnabled(currentSite().isPortAuthorized(portId, 16) );
				setPtt.setEnabled(currentSite().isPortAuthorized(portId, 16) );
			}
		});
	}

	// ----------------------------------------------------------------------
	//	refreshPorts
	// ----------------------------------------------------------------------
	public void refreshPorts() 
	{
		// Needs portAdapter, which exists only after onAttach.
		portAdapter.notifyDataSetChanged();
	}

	// ----------------------------------------------------------------------
	//	updateTitle
	// ----------------------------------------------------------------------
	@SuppressLint("DefaultLocale") public void updateTitle()
	{
	    // Example: 3 online ports out of 10 on logon port "North" gives "Assets  [3/10] : North ".
	    // Nothing changes until both a logon site and the title view exist.
	    if(getLogonSite()!=null && titleView !=null)
	    {
	    	int onlineAssets = getLogonSite().getSitePortsList(true).size();
	    	int totalAssets = TalkGroupRegistry.portCount();
	    	String msg = String.format("Assets  [%d/%d] : %s " ,onlineAssets,totalAssets,getSiteName() );
	    	titleView.setText(msg);
	    }
	}
    @Override
	public void onAttach(Activity activity)
    {
		// The adapter is built only once, so a later attach reuses it and does not rebind the
		// logon site.
		if(portAdapter==null)
		{
			setLogonSite(RiosSiteClient.getInstance());
			portAdapter = new PortListAdapter(activity, getLogonSite());
		}

        super.onAttach(activity);
    }

    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Returns true for each handled item to stop further menu dispatch, and false for unknown
		// items.
		switch (item.getItemId())
		{
			// Send an alert to the selected port
			case R.id.mnui_portaction_alert:
			{
				RiosSiteClient client = RiosSiteClient.getInstance();
				if(client!=null)
					client.sendAlert(0, selectedPort.asset.portId);
				return true;
			}

		// Patch the selected port
			case R.id.mnui_portaction_dconnect:
			{
				// The patch result is ignored; the menu event is consumed either way.
				patchPort(selectedPort);
				return true;
			}

			case R.id.mnui_portaction_logon:
			{
				RiosSiteClient client = RiosSiteClient.getInstance();
				client.requestConnect(selectedPort.asset.portId);
			}
				return true;

			// Open the Video View Activity for the selected Port
			case R.id.mnui_portaction_viewcam:
			{
				// When the port has no video feed, nothing opens, but the event is still consumed.
				VideoTrack track = TalkGroupRegistry.findFeed(selectedPort.asset.portId);

				if(track!=null)
				{
					if(portAdapter!=null)
						portAdapter.startVideoViewer(track);
				}
			}
			return true;

			case R.id.mnui_portaction_setptt:
			{
				RiosSiteClient client = RiosSiteClient.getInstance();
				client.startTransmit(selectedPort.asset);
				client.sendStatusMessage("PTT => " + selectedPort.asset.toString());
			}
				return true;

			// Record streaming video
			case R.id.mnui_portaction_recordvideo:
			{
				if(getLogonSite()!=null)
				{
					// Sends false when the asset is visible and true otherwise, matching the menu
					// title.
					if ( selectedPort.asset.isVisible() )
					{
						getLogonSite().sendPttAlert(selectedPort.asset.portId, false);
					}
					else
					{
						getLogonSite().sendPttAlert(selectedPort.asset.portId, true);
					}
				}
				return true;
			}

			// GPS locate port
			case R.id.mnui_portaction_locate:
			{
				int targPort = selectedPort.asset.portId;

				// The cast assumes the hosting activity is a SiteViewActivity.
				SiteViewActivity activity = (SiteViewActivity) getActivity();
				activity.openAssetMap(targPort);
				return true;
			}

			default:
				break;
		}

		return false;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.frag_site_ports, container, false);
        portList = (ListView)rootView.findViewById(R.id.port_list);
        portList.setSmoothScrollbarEnabled(true);
        
        // onAttach runs before onCreateView, so the adapter normally exists here.
        if(portAdapter!=null)
			portList.setAdapter(portAdapter);
        
        titleView = (TextView)rootView.findViewById(R.id.site_frag_title);
        // Must follow the portList lookup, because the listener is set on that view.
        registerContextMenu();
		return rootView;
	}

    @Override
	public void onDetach()
    {
        super.onDetach();
    }

    @Override
	public void onPause()
    {
        super.onPause();
    }

    @Override
	public void onResume()
    {
        super.onResume();
        // Redraws the list on resume so rows reflect any port changes made while paused.
        if(portAdapter!=null)
            portAdapter.notifyDataSetChanged();
   }

}

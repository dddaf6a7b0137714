/*
 * Shows the logged-on site's channels in an expandable list, with each group a channel (Network2)
 * and each child one of its member ports. handleMessage asks the shared ChannelAdapter to redraw
 * on message codes 10, 29 and 68, and on code 2 when it carries a type-7 entry. onAttach creates
 * the adapter once, and onCreateView binds it to the list view. Context menu choices turn the
 * pressed row into a net id and port id. They then either queue a command on the logon site's
 * writer or open a dialog or chooser in SiteViewActivity for the talk group with that net id.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.settings.NetAddress;
import app.settings.NetEntry;
import app.settings.Network2;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.ChoiceDialogActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.ChannelAdapter;

import java.util.ArrayList;

/**
 * Channel list for the logged-on site. selectedNetId and selectedPortId hold the net id and port id
 * of the row whose context menu item is chosen.
 */
public class ChannelsFragment extends BaseFragment
{
    /**
     * Inflated in onCreateView; onContextItemSelected compares it with the parent of the menu's
     * target view.
     */
    ExpandableListView listView;
    ChannelAdapter adapter;
    View rootView;
    int selectedNetId;
    int selectedPortId;


    @Override
    public void handleMessage(Message m)
    {
        // Messages that arrive before the adapter exists, or with no logon site, are dropped
        // entirely, and the base class never sees them either.
        if(adapter == null || getLogonSite() == null)
            return;
        // No case changes any data here; each one only triggers a redraw.
        switch (m.what)
        {
            case 10:
            {
            	adapter.notifyDataSetChanged();
            }
                break;
            case 29:
            {
            	adapter.notifyDataSetChanged();
            }
                break;
            case 68:
            	adapter.notifyDataSetChanged();
                break;
            case 2:
            	// m.obj is cast without a type check, so a code 2 message must carry a NetEntry or
            	// null.
            	NetEntry netEntry = (NetEntry) m.obj;
                // only entries of type 7 change the channel list
                if (netEntry != null && netEntry.type == 7) {
                	adapter.notifyDataSetChanged();
                }
                break;
        }
        // Reached for every message that passes the guard above, whether or not a case matched.
        super.handleMessage(m);

    }

    @Override
    public void refresh() {
    	if(adapter != null)
    		adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The guard keeps one adapter for the fragment's life, so later attaches reuse the adapter
        // built on the first one.
        if (adapter == null)
        	adapter = new ChannelAdapter(activity, getLogonSite());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	// Only this list's menu: its row gives the channel's net id and the member's port id.
    	if (!(item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo)
    			|| ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).targetView.getParent() != listView)
    		return false;
    	// The packed long holds the row type, the group index and, for a child row, the child
    	// index; the calls below unpack each part.
    	long packed = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
    	Network2 channel = adapter.getGroup(ExpandableListView.getPackedPositionGroup(packed));
    	selectedNetId = channel.getNetId();
    	// A channel header row has no child index, so only a member row sets selectedPortId.
    	if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
    		selectedPortId = channel.getPort(ExpandableListView.getPackedPositionChild(packed)).portId;
    	// The talk group for the same net id is used by the talkgroup menu items below.
    	Network2 talkGroup = TalkGroupRegistry.findTalkGroup(selectedNetId);
        switch (item.getItemId()) {
            case R.id.mnui_groupport_remove:
            {
            	// A one-element list holding the member's port id as an address.
            	ArrayList<NetAddress> arr = new ArrayList<NetAddress>(1);
            	arr.add(new NetAddress(selectedPortId));
            	// The command is queued only while a logon site exists, but the item counts as
            	// handled either way.
            	if(getLogonSite() != null)
            		getLogonSite().getWriter().queueCommandList(selectedNetId, arr);
            }
            return true;
            case R.id.mnui_groupport_cancel:
                return true;
            case R.id.mnui_talkgroup_join:
            {
            	// A join is queued only if the logon port is not already a member, so choosing
            	// join twice does not queue it twice.
            	if(talkGroup.netData.containsMember(RiosSiteClient.logonPort.portId) == false)
            	{
            		NetAddress addr = new NetAddress(RiosSiteClient.logonPort.portId);
                    ArrayList<NetAddress> arr = new ArrayList<NetAddress>(1);
                	arr.add(addr);
                    int netId = talkGroup.netData.netId;
                    if(getLogonSite() != null)
                    	getLogonSite().getWriter().queueCommand(netId, arr, 1);
            	}
            }
            return true;
            case R.id.mnui_talkgroup_remove:
            {
            	String title = "Remove " + talkGroup.getName();
            	((SiteViewActivity) getActivity()).showMapDialog(title, 2, talkGroup.netData.netId);
            }
            return true;
            case R.id.mnui_talkgroup_modify:
            {
                int netId = talkGroup.netData.netId;
                // The chooser receives the group's net id and its current port ids.
                int[] ids = talkGroup.getPortIds();
                ((SiteViewActivity) getActivity()).openChooseAssets(5, "Modify Group", netId, ids);
            }
            return true;
            case R.id.mnui_talkgroup_rename:
            {
            	// The host activity is cast to SiteViewActivity and held as a
            	// ChoiceDialogActivity, which provides showNameDialog.
            	ChoiceDialogActivity t = (SiteViewActivity) getActivity();
            	NetEntry data = talkGroup.netData;
            	t.showNameDialog(0, data.netId, "New Name", data.name);
            }
            return true;
        }
        // Returning false for ids this fragment does not handle lets Android keep dispatching the
        // selection.
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The logon site is read from the client's static state each time the fragment is created.
        setLogonSite(RiosSiteClient.getLogonSite());
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.frag_channels, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.channel_list);
        // A null group indicator hides the default expand arrow on channel rows.
        listView.setGroupIndicator(null);
        listView.setSmoothScrollbarEnabled(true);
        // The adapter also receives the list view itself through attachListView, right after it
        // becomes the list's adapter.
        if(adapter != null)
        {
	        listView.setAdapter(adapter);
	        adapter.attachListView(listView);
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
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
    }
}

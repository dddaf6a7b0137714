/*
 * Shows the logon site's talk groups and their ports in an expandable list and turns context-menu
 * choices into commands for that site. A long press on a group or a port stores the network id,
 * and for ports the port id, in fields. onContextItemSelected later reads those fields, looks the
 * group up in TalkGroupRegistry by id, and either queues commands on the logon site's writer or
 * hands the work to the hosting SiteViewActivity through dialogs and an asset chooser. The adapter
 * is built once on attach and redrawn on message code 2, on refresh and on resume.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.NetAddress;
import app.settings.NetEntry;
import app.settings.Network2;
import app.settings.Port;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.ChoiceDialogActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.SiteGroupAdapter;

import java.util.ArrayList;

public class SiteGroupsFragment extends BaseFragment {

    SiteGroupAdapter adapter;
    View rootView = null;
    ExpandableListView groupsList = null;

    /**
     * Network id, not list position, of the group under the last context menu; -1 until a menu has
     * been opened.
     */
    private int selectedGroup = -1;
    /**
     * Port id of the child row under the last context menu; set only for child rows, so it can
     * hold a value from an earlier menu.
     */
    private int selectedChild = -1;


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what)
        {

            // Message code 2 only redraws the list from the adapter's current data.
            case 2:
                adapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void refresh()
    {
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    void setupListeners(){

        groupsList.setSmoothScrollbarEnabled(true);
        groupsList.setItemsCanFocus(false);
        groupsList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        groupsList.setTextFilterEnabled(true);
        groupsList.setGroupIndicator(null);

        groupsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                // The packed position holds the row type plus group and child indexes; for a group
                // row the child index is not used.
                int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

                // With no logon site nothing is inflated, so the menu stays empty.
                if (getLogonSite() != null) {

                    // The group index is a position in getNetsSynced; what gets stored is that
                    // network's id.
                    Network2 net = getLogonSite().getNetsSynced().get(group);

                    switch (type) {
                        case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                            selectedGroup = net.getNetId();

                            // Types 1 and 2 get the same menu; any other type inflates nothing.
                            switch (net.netData.type) {
                                case 1:
                                    getActivity().getMenuInflater().inflate(R.menu.menu_talkgroup_listmenu, menu);
                                    break;
                                case 2:
                                    getActivity().getMenuInflater().inflate(R.menu.menu_talkgroup_listmenu, menu);
                                    break;
                            }

                            break;
                        case ExpandableListView.PACKED_POSITION_TYPE_CHILD:

                            // The child index is turned into a Port so that its port id, not the
                            // row position, is stored.
                            Port port = net.getPort(child);

                            selectedGroup = net.getNetId();
                            selectedChild = port.portId;

                            switch (net.netData.type) {

                                case 1:
                                    getActivity().getMenuInflater().inflate(R.menu.menu_talkgroup_portlist, menu);
                                    break;

                                case 2:
                                    getActivity().getMenuInflater().inflate(R.menu.menu_talkgroup_portlist, menu);
                                    break;
                            }

                            break;
                    }
                }
            }
        }
        );


        Button btn = (Button) rootView.findViewById(R.id.btn_new_item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host is assumed to be a SiteViewActivity; for any other host this cast
                // fails.
                SiteViewActivity act = (SiteViewActivity)getActivity();
                act.createGroupFromSelection();

            }
        });

        btn = (Button) rootView.findViewById(R.id.btn_new_dispgroup);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SiteViewActivity act = (SiteViewActivity)getActivity();
                act.createNewGroup();

            }
        });


    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Built only once, so a later attach keeps the adapter and the site it was first created
        // with.
        if (adapter == null)
        {
            adapter = new SiteGroupAdapter(context, getLogonSite());
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The group is found in the registry by the id stored when the menu opened, not taken from
        // the list.
        Network2 net = TalkGroupRegistry.findTalkGroup(selectedGroup);
        RiosSiteClient client = RiosSiteClient.getLogonSite();

        switch (item.getItemId()) {

            case R.id.mnui_talkgroup_join: {

                // Join does nothing if the logon port is already a member. Otherwise it first
                // queues a list command for the site's current talk group, the same call the
                // port-remove item makes, then queues a command with argument 1 for the chosen
                // group, with the logon port as the only address.
                if (!net.netData.containsMember(RiosSiteClient.logonPort.portId)) {

                    NetAddress newMember = new NetAddress(RiosSiteClient.logonPort.portId);
                    ArrayList<NetAddress> nlist = new ArrayList<>(1);
                    nlist.add(newMember);

                    if (getLogonSite() != null) {

                        if (getLogonSite().getTalkGroup() != null) {
                            NetEntry lastGrp = getLogonSite().getTalkGroup();
                            int lastNetId = lastGrp.netId;

                            getLogonSite().getWriter().queueCommandList(lastNetId, nlist);
                        }
                    }

                    int netId = net.netData.netId;
                    if (getLogonSite() != null) {

                        getLogonSite().getWriter().queueCommand(netId, nlist, 1);

                    }
                }

                return true;
            }

            case R.id.mnui_talkgroup_ringall: {
                if (getLogonSite() != null) {
                    // This case breaks instead of returning, so after connecting the method
                    // returns false.
                    getLogonSite().connectNets(net);

                }
                break;
            }

            case R.id.mnui_talkgroup_setptt: {

                // Makes this group the client's vox group and sends a status message naming it.
                client.setVoxGroup(net.netData);
                client.sendStatusMessage("PTT => " + net.getName());
                return true;
            }

            case R.id.mnui_talkgroup_remove: {

                // Removal is confirmed through the activity's map dialog, opened with mode 2 and
                // the group's net id.
                String head = "Remove "+net.getName();

                ((SiteViewActivity) getActivity()).showMapDialog(head, 2, net.netData.netId);
                return true;
            }


            case R.id.mnui_talkgroup_rename: {


                // The rename dialog is opened through the ChoiceDialogActivity type with mode 0,
                // keyed by net id and prefilled with the current name.
                ChoiceDialogActivity act = (SiteViewActivity) getActivity();
                act.showNameDialog(0, net.netData.netId, "New Name", net.netData.name);

                return true;
            }


            case R.id.mnui_groupport_remove: {
                // Queues a list command holding the stored port id against the stored group id.
                ArrayList<NetAddress> nlist = new ArrayList<NetAddress>(1);
                nlist.add(new NetAddress(selectedChild));

                if (getLogonSite() != null) {
                    getLogonSite().getWriter().queueCommandList(selectedGroup, nlist);
                }
            }

            case R.id.mnui_groupport_cancel:
            case R.id.mnui_chatport_cancel:
                return true;


            case R.id.mnui_talkgroup_alert: {

                // Sets alert count 1 for the selected group, then breaks, so the method returns
                // false.
                if (getLogonSite() != null)
                    getLogonSite().setAlertCounts(1, selectedGroup);

                break;
            }

            case R.id.mnui_talkgroup_modify: {

                int netId = net.netData.netId;
                // The group's current port ids are passed as the preselected items, and the
                // chooser opens with mode 5 and the group's net id.
                int[] selItems = net.getPortIds();

                SiteViewActivity act = (SiteViewActivity)getActivity();

                act.openChooseAssets(5, "Modify Group", netId, selItems);

                return true;
            }


        }
        // Reached by unknown item ids and by the cases that break.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_site_groups, container, false);
        groupsList = (ExpandableListView) rootView.findViewById(R.id.groups_list);

        // onAttach runs before this and creates the adapter, so it is normally set by now.
        if (adapter != null)
            groupsList.setAdapter(adapter);

        setupListeners();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so that changes made while paused are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

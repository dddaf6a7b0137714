/*
 * Lists the sites held by the activity's SiteListManager and offers actions on each site through a
 * context menu. The adapter is built and filled in onAttach from the hosting MainActivity, before
 * onCreateView attaches it to the ListView. A long press records the chosen site, which callers
 * read through getSelectedSite. The title shown above the list is kept in a field so that refresh,
 * also run on resume, can apply it once the view exists.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.garteren.ConnectionController;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.rioslite.activities.MainActivity;
import com.cyrevia.rioslite.ports.SiteListAdapter;

public class SiteListFragment extends BaseFragment {

    private String title;


    SiteListAdapter adapter;
    ListView        siteList = null;

    /**
     * Record of the last long-pressed row; null until the first context menu, then kept after the
     * menu closes.
     */
    SiteListAdapter.SiteRecord selectedSite = null;

    private TextView profileNameView = null;


    private View rootView;
    private String sitePrefix = "FRSL";

    private String param1;
    private String param2;


    public SiteListFragment() {
        // Required empty public constructor
    }

    private void setupListeners(){

        siteList.setItemsCanFocus(false);
        siteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        siteList.setTextFilterEnabled(true);

        siteList.setOnCreateContextMenuListener(
                new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu,
                                                    View v, ContextMenu.ContextMenuInfo menuInfo) {
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                        // Each row view carries its SiteViewHolder as its tag, which is how the
                        // record is found without using the list position.
                        SiteListAdapter.SiteViewHolder holder = (SiteListAdapter.SiteViewHolder)info.targetView.getTag();

                        selectedSite = holder.siteRecord;
                        getActivity().getMenuInflater().inflate(R.menu.sitelist_context_menu, menu);
                        menu.setHeaderTitle("Action on Site: " + Integer.toString(selectedSite.siteId));

                        // site actions are only allowed while the connection is stopped
                        ConnectionController.ConnectionState state = ConnectionController.getInstance().getState();

                        // Edit, delete and set-logon are enabled only when the connection state is
                        // STOPPED; every other state disables these three.
                        boolean enabled = (state == ConnectionController.ConnectionState.STOPPED);

                        menu.findItem(R.id.mnui_siteaction_edit).setEnabled(enabled);
                        menu.findItem(R.id.mnui_siteaction_delete).setEnabled(enabled);
                        menu.findItem(R.id.mnui_siteaction_setlogon).setEnabled(enabled);

                    }

                }
        );

    }

    @Override
    public void refresh()
    {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Reapplies the stored title, which matters when setTitle ran before the view existed.
        setTitle(title);

    }

    public SiteListAdapter.SiteRecord getSelectedSite()
    {
        return selectedSite;
    }

    public void notifyAdapter()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    public void removeSite(SiteListAdapter.SiteRecord record)
    {

        // Only the adapter's own list changes here, followed by a redraw.
        adapter.sites.remove(record);
        adapter.notifyDataSetChanged();

    }

    public void setTitle(String title)
    {
        this.title = title;

        // The title is stored even without a view, so refresh can show it later.
        if (profileNameView != null)
            profileNameView.setText(title);

    }

    public void updateSites(SiteListManager siteMgr)
    {
        // Does nothing until onAttach has created the adapter.
        if (adapter != null) {

            adapter.setSource(siteMgr);
            adapter.notifyDataSetChanged();

        }


    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The host must be a MainActivity; every attach builds a new adapter and fills it from
        // that activity's SiteListManager.
        MainActivity actx = (MainActivity) activity;
        adapter = new SiteListAdapter(actx);
        updateSites(actx.getSiteListManager());

    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Both arguments are optional and stay null when no arguments are given.
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragView = inflater.inflate(R.layout.frag_main_sitelist, container, false);
        rootView = fragView;

        siteList = (ListView) fragView.findViewById(R.id.mainact_sitelist);
        profileNameView = (TextView) fragView.findViewById(R.id.tv_profile_name);

        // The adapter already exists here because onAttach runs before onCreateView.
        siteList.setAdapter(adapter);
        setupListeners();

        return fragView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list and puts the title back on the header each time the fragment comes back
        // into view.
        refresh();

    }

}

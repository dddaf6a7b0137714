/*
 * Lists map objects through a MapObjectAdapter built from the hosting activity. That activity must
 * implement MapHost and also be a SiteViewBaseActivity for BaseFragment's onAttach cast. Tapping a
 * row marks it selected in the adapter and passes the object to the host's addObject. refresh
 * reloads the adapter, so it must not be called before onCreateView has created it.
 */
package com.cyrevia.rioslite.frags;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.map.MapHost;
import app.map.MapObject;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.MapObjectAdapter;

public class MapObjectListFragment extends BaseFragment{

	
	View rootView = null;
	Context context = null;
	MapObjectAdapter objectAdapter;
	MapHost mapActivity = null; 
	
	@Override
	public void refresh() {
		reloadObjects();	

	}
	
	public void reloadObjects() {
		objectAdapter.reload();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context =  getActivity();
		mapActivity = (MapHost) getActivity();
		
		rootView = inflater.inflate(R.layout.frag_map_object_list, container, false);	
		
	    ListView listViewObjects = (ListView) rootView.findViewById(R.id.lv_map_objects);
	    objectAdapter = new MapObjectAdapter(context, mapActivity);	    
	    listViewObjects.setAdapter(objectAdapter);

	    // Replaces the list's layout params so it fills its RelativeLayout parent in both
	    // directions.
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	    		RelativeLayout.LayoutParams.MATCH_PARENT);
	    listViewObjects.setLayoutParams(lp);
	    
	    listViewObjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				
				MapObject obj  = objectAdapter.getItem(position);
				objectAdapter.setSelectedIndex(position);
				mapActivity.addObject(obj);
				
			}
			
		});	    
    
	    LinearLayout buttonPanel = (LinearLayout) rootView.findViewById(R.id.button_panel);
	    // The layout's button panel is hidden, so rows are picked only by tapping.
	    buttonPanel.setVisibility(View.GONE);
	    
		return rootView;
	}

}

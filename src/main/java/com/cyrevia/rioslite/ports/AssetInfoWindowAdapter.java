/*
 * Supplies the Google Maps info window for a map marker by looking up the marker's Port in a
 * shared static map and filling in one reused view. The view shows the port's title, a
 * push-to-talk icon wired to the site client, a button that opens a message dialog, a video
 * thumbnail that launches the video viewer, and an action button that opens a permission-aware
 * context menu. createPinView fills a second reused view for plain map objects. Each
 * createAssetView call overwrites the context and asset fields, and the listeners read those
 * fields later, so they act on the last asset shown.
 */
package com.cyrevia.rioslite.ports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.map.MapObject;
import app.settings.Port;
import app.settings.VideoTrack;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.activities.VideoViewerActivity;

import java.util.HashMap;

/**
 * Only getInfoWindow supplies content; because it returns a view, the Maps API does not ask
 * getInfoContents for one.
 */
public class AssetInfoWindowAdapter implements GoogleMap.InfoWindowAdapter  {

	private Context context;
	Port asset;
	
	/**
	 * Static, so every adapter instance and every caller of getMarkerAssets share one
	 * marker-to-port table; markers without an entry produce a null asset and the "Loading..."
	 * view.
	 */
	private static HashMap<Marker, Port> markerAssets;

	private Context getAppContext() {
		return RIOSLiteApp.getInstance().getApplicationContext();
	}

	private View assetView = null;
	private View pinView = null;
	Drawable pttDrawable = null;
	Drawable pttOffDrawable = null;

	/**
	 * Returns the live map, not a copy, so ports put through it are what getInfoWindow later
	 * finds.
	 */
	public static HashMap<Marker, Port> getMarkerAssets() {
		return markerAssets;   
	}  
	
	static {
		markerAssets = new HashMap<Marker, Port>();
		
	}

	private RiosSiteClient getSiteClient() {
		return RiosSiteClient.getLogonSite();
	}

	/**
	 * Pressing turns the icon red and reports PTT down to the logged-on site; lifting, cancelling
	 * or moving outside restores white and reports PTT up, so every press is paired with a
	 * release. Returning false leaves the event unconsumed.
	 */
	View.OnTouchListener pttTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			ItemHolder ih = (ItemHolder) v.getTag();
			Port asset = ih.asset;
			ImageButton ptt = ih.iconButton;

			switch(action) {
			case MotionEvent.ACTION_DOWN :
				ptt.setSelected(true);
				ih.tintBackground( Color.RED);
				getSiteClient().onPortPttDown( asset );
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE :
				ptt.setSelected(false);
				ih.tintBackground( Color.WHITE );
				getSiteClient().onPortPttUp( asset );
				break;
			}

			return false;
		}
	};

	/**
	 * Items are enabled by per-port authorization flags: 512 for the first, 2048 plus an active
	 * port for locate, 1024 plus an expanded asset for both video items, and 16 for alert.
	 */
	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

		//implement the onCreateContextMenu method
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;	
			
			// Built from the stored context, which may be the application context.
			MenuInflater menuInflater = new MenuInflater(context);
			menuInflater.inflate(R.menu.menu_portlist_actions, menu);
			int portId = asset.portId;
			
			
			MenuItem dconnect = menu.findItem(R.id.mnui_portaction_dconnect);
			MenuItem locate = menu.findItem(R.id.mnui_portaction_locate);
			MenuItem viewcam = menu.findItem(R.id.mnui_portaction_viewcam);
			MenuItem alert = menu.findItem(R.id.mnui_portaction_alert);
			MenuItem recordvideo = menu.findItem(R.id.mnui_portaction_recordvideo);

			// The label switches between connect and disconnect wording by whether the port
			// already belongs to the site's vox group; without a group the label is left as
			// inflated.
			if ( getSiteClient().getVoxGroup() != null ) {
				if ( getSiteClient().getVoxGroup().containsMember(asset.portId) ) {
					dconnect.setTitle(R.string.mnul_portaction_undconnect);				
				} else {
					dconnect.setTitle(R.string.mnul_portaction_dconnect);
				}		
			}

			dconnect.setEnabled( getSiteClient().isPortAuthorized(portId , 512));					
			locate.setEnabled( getSiteClient().isPortAuthorized(portId , 2048) && asset.isPortActive());
			viewcam.setEnabled( getSiteClient().isPortAuthorized(portId , 1024) && asset.isExpanded());
			recordvideo.setEnabled( getSiteClient().isPortAuthorized(portId , 1024) && asset.isExpanded());
			alert.setEnabled(getSiteClient().isPortAuthorized(portId , 16));
		}
	};
	
	/**
	 * Inflates the view only on the first call and reuses it afterwards, so each call rebinds
	 * listeners and contents for the given asset.
	 */
	public View createAssetView( Port asset, Context context ) {

		this.context = context;
		this.asset = asset;
		if ( assetView == null ) {

			LayoutInflater inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent, so no layout params come from a container.
			assetView = inflater.inflate(R.layout.map_asset_layout, null, false);
			ItemHolder rootHolder = new ItemHolder();

			rootHolder.titleView = (TextView) assetView.findViewById( R.id.tvid_portName);
			rootHolder.subtitleView = (TextView) assetView.findViewById(R.id.tv_streaminfo);
			rootHolder.statusView = (TextView) assetView.findViewById(R.id.tvid_portio);

			rootHolder.view  = assetView; // item view
			rootHolder.actionButton = (ImageButton) rootHolder.view.findViewById( R.id.ivid_port_action); 
			rootHolder.iconButton = (ImageButton) assetView.findViewById( R.id.ivid_portitem_icon);
			// The holder is put on the root and on both buttons so any listener can reach it, and
			// the current asset, from the view it receives.
			rootHolder.view.setTag(rootHolder);
			
			if ( rootHolder.actionButton != null )
				rootHolder.actionButton.setTag(rootHolder);
			if ( rootHolder.iconButton != null )
				rootHolder.iconButton.setTag(rootHolder);
			assetView.setTag(rootHolder);
			
			

			if ( rootHolder.actionButton != null ) {				
				rootHolder.actionButton.setOnCreateContextMenuListener( contextMenuListener );
				
				rootHolder.actionButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						v.showContextMenu();
					}					
				});
				
			}

		}
		ItemHolder ih = (ItemHolder) assetView.getTag();
		// Rebinding the holder's asset is what makes the touch listener act on the newly shown
		// port.
		ih.asset = asset;

		if ( asset == null ) {
			ih.titleView.setText( "Loading... " );
			AppLog.error("PORTLIST", "Asset View SP is null!!!");
		} else {			
			// Authorization flag 16 decides whether the icon gets the PTT drawable and touch
			// handler; otherwise the touch handler is removed so a reused view cannot keep sending
			// PTT for a port without permission.
			if ( getSiteClient().isPortAuthorized(asset.portId , 16 ) ) {
				pttDrawable = getAppContext().getResources().getDrawable(R.drawable.ptt_button_states );
				ih.iconButton.setImageDrawable( pttDrawable );
				ih.iconButton.setOnTouchListener(  pttTouchListener );
			} else {
				ih.iconButton.setImageDrawable( pttOffDrawable );
				ih.iconButton.setOnTouchListener( null );
			}			

			ImageButton pttImageButton = (ImageButton) assetView.findViewById( R.id.ivid_portitem_chat);
			// The port is stored on the button so the click handler reads it from the view rather
			// than from the shared asset field.
			pttImageButton.setTag( ih.asset );
			pttImageButton.setOnClickListener( new View.OnClickListener() { 
				public void onClick( View v ) {
					// The dialog can only be shown from a SiteViewBaseActivity; with any other
					// context, such as the application context passed by getInfoWindow, the click
					// does nothing.
					if ( !(context instanceof SiteViewBaseActivity) ) return;
					SiteViewBaseActivity a = (SiteViewBaseActivity) context;
					Port s = (Port) v.getTag();
					a.showRimDialog( s.portId );	
				}
			});

			ImageButton videoThumb = (ImageButton) assetView.findViewById( R.id.ivid_portitem_video);
			// Clears any earlier frame first, since the view is reused across markers.
			videoThumb.setImageBitmap(null);

			// No thumbnail for the selected port or for an asset without a note.
			if ( asset.portId == Port.selectedPortId || ! asset.isNoteSet() ) {
				videoThumb.setVisibility(View.GONE);
			} else {
				VideoTrack feed = TalkGroupRegistry.findFeed(asset.portId);
				if ( feed != null ) {
					videoThumb.setImageBitmap(feed.frameBitmap);
					videoThumb.setTag( feed  );

					videoThumb.setOnClickListener( new View.OnClickListener() { 
						public void onClick( View v ) {
							VideoTrack feed = (VideoTrack) v.getTag();
							startVideoViewer( feed  );
						}
					});

					videoThumb.setVisibility(View.VISIBLE);
				} else {
					videoThumb.setTag( null  );
					videoThumb.setOnClickListener(null);
					// The mask keeps only the low 16 bits of the port id, so a port id of
					// 0x00030005 is logged as 5 after the net id.
					AppLog.info("VIDEO", String.format("No thumbnail for video asset %d.%d ", asset.getNetId(), asset.portId & 0x0ffff ));
				}
			} 
			
			if ( ih.asset != null ) {
				ih.titleView.setText( ih.asset.getLabel() );
				// Hidden assets are titled in black, all others in gray.
				if ( ih.asset.isHidden() ) {
					ih.titleView.setTextColor(Color.BLACK );
				} else {
					ih.titleView.setTextColor(Color.GRAY );
				}
			}
		}


		// Return the view containing the info window contents
		return assetView;
	}
	
	
	/**
	 * Reuses one pin view across calls and only replaces its name and description text.
	 */
	public View createPinView( MapObject mapMarker, Context context ) {
		this.context = context;
		if ( pinView == null ) {
			LayoutInflater li = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pinView = li.inflate(R.layout.map_pin_window, null, false);
		}
		
		TextView markerName = (TextView) pinView.findViewById(R.id.marker_name);	
		TextView markerDesc = (TextView) pinView.findViewById(R.id.marker_desc);
		markerName.setText(mapMarker.getName() );	
		markerDesc.setText(mapMarker.getDescription());
		return pinView;
	}
	
	@Override
	public View getInfoWindow(Marker mapMarker) {
		
		return createAssetView( getMarkerAssets().get(mapMarker), getAppContext() );
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		return null;
	}
	
	public void startVideoViewer( VideoTrack feed ) {
		Intent i = new Intent(context, VideoViewerActivity.class);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
		if ( !(context instanceof Activity) ) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("siteId", getSiteClient().getSiteId() );
		// The viewer receives the site id plus the feed's flags as the source net id and its
		// channel as the source port id.
		i.putExtra("sourceNetId", feed.flags);
		i.putExtra("sourcePortId", feed.channel);
		context.startActivity(i);
	}
}

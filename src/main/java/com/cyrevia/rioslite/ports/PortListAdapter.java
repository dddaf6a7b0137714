/*
 * Adapts the logged-on site's port list for a ListView, building one row per Port with a PTT icon,
 * a video thumbnail, a title and a status line. The list is fetched from the site client at
 * construction and again on each notifyDataSetChanged, which refetches before redrawing. A row's
 * touch and long-press handlers read the port from the ItemHolder tagged on the view and drive PTT
 * or transmit on the site client. Row colors show hidden ports, the selected logon port and the
 * port currently transmitting.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.NetEntry;
import app.settings.Port;
import app.settings.VideoTrack;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.VideoViewerActivity;
import com.cyrevia.sound.SoundEngine;

import java.util.ArrayList;

public class PortListAdapter extends BaseAdapter {

	
	ArrayList<Port> assets;
	Context context;
	RiosSiteClient siteClient;
	View.OnTouchListener touchListener;
	/**
	 * May be null after construction; the long-press handler fetches it from the site the first
	 * time it is needed.
	 */
	SoundEngine audioManager;
	private final Drawable pttNoAuthDrawable;
	private final  Drawable pttRecDrawable;
	private final Drawable noBgDrawable;
	private final Drawable bgDrawable;
	private final Drawable redBgDrawable;
	
	/**
	 * When client is null the global logon site is used instead; if that is null too, assets and
	 * siteClient stay null and getCount reports zero until refreshAssets finds a site.
	 */
	public PortListAdapter(Context context,  RiosSiteClient client) {
		
		this.context = context;
		// Here, audioManager is set only when a client is passed in. Without one, the global logon site
		// is used and assets stays unset if there is none.
		if ( client != null ) {
			audioManager = client.getSoundChannel();
			siteClient = client;
			assets = client.getPortList(true);
		} else {
			AppLog.error("CHANNELS", "AssetListAdapter initalized with null siteClient " );
			siteClient = RiosSiteClient.getLogonSite();
			if (siteClient != null) {
				assets = siteClient.getPortList(true);
			}
		}
		
		// A press paints the row red and reports PTT down; release, cancel or moving outside
		// restores the plain background and reports PTT up. Returning false lets the button's own
		// touch handling and pressed states run.
		touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ItemHolder ih = (ItemHolder) v.getTag();
				Port asset = ih.asset;
				ImageButton ptt = ih.iconButton;

				switch(action) {
				case MotionEvent.ACTION_DOWN :
					ih.view.setBackground(redBgDrawable);
					siteClient.onPortPttDown( asset );
					break;
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
				case MotionEvent.ACTION_OUTSIDE :
					ih.view.setBackground(noBgDrawable);
					siteClient.onPortPttUp( asset );
					break;

				}

				return false;
			}
		};
		// Drawables are loaded once here and shared by every row.
		pttNoAuthDrawable = this.context.getResources().getDrawable(R.drawable.pttnoauth);
		Drawable errorDrawable = this.context.getResources().getDrawable(android.R.drawable.ic_dialog_info);
		pttRecDrawable = this.context.getResources().getDrawable(R.drawable.pttred_rec);
		noBgDrawable = this.context.getResources().getDrawable(R.drawable.layoutnobg);
		bgDrawable = this.context.getResources().getDrawable(R.drawable.layout_bg);
		redBgDrawable = this.context.getResources().getDrawable(R.drawable.layoutredbg);
        
	}

	public void startVideoViewer( VideoTrack feed ) {
		Intent i = new Intent(context, VideoViewerActivity.class);
		i.putExtra("siteId", siteClient.getSiteId());
		i.putExtra("sourceNetId", feed.flags);
		i.putExtra("sourcePortId", feed.channel);
		context.startActivity(i);
	}

	/**
	 * Hidden ports are left out of the list unless forceMode is set, which includes them.
	 */
	public void refreshAssets() {
		if ( siteClient == null ) {
			siteClient = RiosSiteClient.getLogonSite();
		}
		boolean skipHidden = AppSettings.forceMode ? false : true;
		if ( siteClient != null ) {
			assets = siteClient.getPortList( skipHidden );
		}
	}

	@Override
	public int getCount() {		
		// A null list counts as empty, so the ListView draws nothing instead of failing.
		return assets == null ? 0 : assets.size();
	}

	@Override
	public Object getItem(int position) {
		return assets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the port id as the stable row id, or 0 for a null entry.
		Port asset = (Port) getItem(position);
		if ( asset != null )
			return asset.portId;
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Rows are inflated only when no recycled view is supplied; the holder is tagged on the
		// row and both buttons so listeners can reach the row's current port.
		if ( convertView == null ) {			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.rios_port_item_layout, null);
			ItemHolder holder = new ItemHolder();
			holder.titleView = (TextView) convertView.findViewById( R.id.tvid_portName);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_streaminfo);
			holder.statusView = (TextView) convertView.findViewById(R.id.tvid_portio);
			holder.view  = convertView;
			holder.actionButton = (ImageButton) convertView.findViewById( R.id.ivid_port_action); 
			holder.iconButton = (ImageButton) convertView.findViewById( R.id.ivid_portitem_icon);
			holder.view.setTag(holder);

			holder.actionButton.setTag( holder);
			holder.iconButton.setTag( holder);

			convertView.setTag(holder);

			holder.actionButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					v.showContextMenu();
				}					
			});
		}
		ItemHolder holder = (ItemHolder) convertView.getTag();	
		Port asset = (Port) getItem(position);

		// The holder is rebound on every call because recycled views carry the holder of whichever
		// row used them before.
		holder.asset = asset;
		if ( asset == null ) {
			holder.titleView.setText( "Loading... " );
			AppLog.error("PORTLIST", "Asset View SP is null!!!");
		} else {			

			// Long-press is cleared first so a recycled row never keeps the transmit handler of an
			// earlier port; it is re-added below only for qualifying ports.
			holder.view.setOnLongClickListener( null );
			holder.view.setLongClickable( false );
			// Authorization flag 16 allows PTT; a port with a note set that is also visible shows
			// the recording drawable and takes no touch input.
			if ( siteClient.isPortAuthorized(asset.portId , 16 ) ) {
				if ( asset.isNoteSet() && asset.isVisible() ) {
					holder.iconButton.setImageDrawable( pttRecDrawable );
					holder.iconButton.setOnTouchListener( null );
					holder.iconButton.setScaleType( ImageView.ScaleType.FIT_XY );
				} else {
					Drawable pttDrawable = context.getResources().getDrawable(R.drawable.ptt_button_states);
					holder.iconButton.setImageDrawable( pttDrawable );			
					holder.iconButton.setOnTouchListener( touchListener);
					holder.view.setBackground(this.noBgDrawable);
					// Long-press is offered only when routing is enabled; it plays the transaction
					// tone when VoIP is on, otherwise it toggles transmit.
					if ( holder.asset.isRouteEnabled() ) {
						holder.view.setOnLongClickListener( new View.OnLongClickListener() {
							public boolean onLongClick( View v ) {
								ItemHolder ih = (ItemHolder) v.getTag();	
								Port port = ih.asset;		
								RiosSiteClient siteClient = RiosSiteClient.getLogonSite();
								if (siteClient != null && siteClient.isVoipEnabled()) {
									if ( audioManager == null ) audioManager = siteClient.getSoundChannel();
									audioManager.playTransactTone();
									return true;
								}
								if ( siteClient != null ) {
									Port txPort = siteClient.getPort();
									// With nothing transmitting, transmit starts on the pressed
									// port; pressing the transmitting port again stops it by
									// passing null, and pressing another port switches to it.
									if ( txPort == null ) { // Not busy
										siteClient.startTransmit(port);
									} else { // busy
										if ( port.portId == txPort.portId ) {
											siteClient.startTransmit(null);
										} else {
											siteClient.startTransmit(port);
										}
									}
								}
								return true;
							}
						});
					}
				}	

			} else {
				holder.iconButton.setImageDrawable( pttNoAuthDrawable );
				holder.iconButton.setOnTouchListener( null );

			}
			// Rows whose routing is disabled hide the icon entirely, whatever drawable was set
			// above.
			if ( ! asset.isRouteEnabled() ) {
				holder.iconButton.setVisibility(View.GONE);
			} else {
				holder.iconButton.setVisibility(View.VISIBLE);
			}

			ImageButton videoThumb = (ImageButton) convertView.findViewById( R.id.ivid_portitem_video);

			videoThumb.setImageBitmap(null);

			// No thumbnail for the selected logon port or for a port without a note, and it is
			// also hidden when no feed is registered.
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
					videoThumb.setVisibility(View.GONE);
					AppLog.info("VIDEO", String.format("No thumbnail for video asset %d.%d ", asset.getNetId(), asset.portId & 0x0ffff ));
				}
			}

			if ( holder.asset != null ) {
				holder.titleView.setText( holder.asset.getLabel() );
				// Hidden ports are titled in white, others in gray; the transmit highlight below
				// can override this with red.
				if ( holder.asset.isHidden() ) {
					holder.titleView.setTextColor(Color.WHITE );
				} else {
					holder.titleView.setTextColor(Color.GRAY );
				}
			}

			// The selected logon port shows "LOGON-ASSET"; other ports show "MONITOR" when they
			// belong to the receive group and "--" otherwise.
			if ( asset.portId == Port.selectedPortId ) {
				holder.statusView.setText("LOGON-ASSET");
			} else {
				NetEntry txGroup = siteClient.getRxGroup();
				if ( txGroup != null ) {
					holder.statusView.setText( ( siteClient.getRxGroup().containsMember(asset.portId) ) ? "MONITOR" : "--" );
				} else {
					holder.statusView.setText("--");					
				}
				// The background is reset before the check so a recycled row loses an old
				// highlight, then set again only for the port the site is transmitting on.
				holder.view.setBackground(this.noBgDrawable);
				if (siteClient.getPort() != null && siteClient.getPort().portId == asset.portId ) {
					holder.view.setBackground(this.bgDrawable);					
					holder.titleView.setTextColor(Color.RED );
				}				
			}
		}


		return convertView;
	}

	/**
	 * Refetching first means every redraw reflects the site's current port list and the current
	 * forceMode setting.
	 */
	public void notifyDataSetChanged() {
		
		refreshAssets();
		super.notifyDataSetChanged();
	}
	public void notifyDataSetInvalidated() {
		
		super.notifyDataSetInvalidated();
	}



}

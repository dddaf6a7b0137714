/*
 * Backs the list of ports and nets for a site and draws each row with a state icon, a video
 * thumbnail button, a label, status text and colors. notifyDataSetChanged reloads the ports from
 * the current RiosSiteClient and sorts them under a lock before the list redraws. When VoIP is on,
 * long-pressing a row selects its port or net through the connection's channelController. Tapping
 * the icon or thumbnail of a port that has a video feed opens VideoViewerActivity. Each row's
 * ItemHolder is set as the tag on the row and its child views, so every listener can reach the
 * bound Port.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.VideoViewerActivity;
import com.cyrevia.sound.SoundEngine;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.Port;
import app.settings.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;

public class PortListAdapter3 extends BaseAdapter {
	
	Context context;
	RiosSiteClient connection;	
	ArrayList<Port>ports;	
	Drawable speakerIcon;
	Drawable speakerMuteIcon;
	Drawable homeIcon;
	Drawable onlineIcon;
	Drawable busyIcon;
	Drawable menuIcon = null;
	private Drawable selectedBackground;
	private Drawable plainBackground;
	/**
	 * Held only by notifyDataSetChanged, so two reloads cannot replace and sort the list at the
	 * same time.
	 */
	private final Object syncLock = new Object();

	
	/**
	 * Opens the video viewer only for a port whose note is set and which is not enabled, and only
	 * when the registry has a feed for its port id. Any other tap does nothing.
	 */
	private View.OnClickListener portClickListener = new View.OnClickListener() {
	 @Override
	 public void onClick(View view) {
		ItemHolder holder=(ItemHolder)view.getTag();
		if(holder.asset.isNoteSet() && !holder.asset.isEnabled()){
			VideoTrack feed=TalkGroupRegistry.findFeed(holder.asset.portId);			
			if(feed!=null){
				openVideoViewer(feed);
			}
		}
		
		
	 }
	};	
	

	public PortListAdapter3(Context context, RiosSiteClient sp) {
		this.context=context;
		// The connection always comes from RiosSiteClient.getCurrent(), not from sp. The first
		// list comes from sp, but every later reload reads from this connection.
		this.connection=RiosSiteClient.getCurrent();
		
		this.ports=new ArrayList<Port>();
		if(sp!=null){
			// Passes the negation of AppSettings.forceMode, the same as the reload in
			// notifyDataSetChanged, so both lists are built the same way.
			this.ports=sp.getSitePortsWithNets(!AppSettings.forceMode);
			sp.getSiteId();
		}		
		
		Resources resoures=this.context.getResources();
		speakerIcon=resoures.getDrawable(R.drawable.chan_speaker_blue);		
		speakerMuteIcon=resoures.getDrawable(R.drawable.chan_speaker_red_mute);
		resoures.getDrawable(R.drawable.chan_speaker_green);		
		resoures.getDrawable(android.R.drawable.sym_action_call);		
		resoures.getDrawable(android.R.drawable.ic_menu_call);
		homeIcon=resoures.getDrawable(R.drawable.homeiconblue);
		onlineIcon=resoures.getDrawable(android.R.drawable.presence_video_online);
		busyIcon=resoures.getDrawable(android.R.drawable.presence_video_busy);
		selectedBackground=resoures.getDrawable(R.drawable.layout_bg);
		plainBackground=resoures.getDrawable(R.drawable.layoutnobg);
		resoures.getDrawable(R.drawable.pttnoauth);
		menuIcon=resoures.getDrawable(R.drawable.riospda2);
		resoures.getDrawable(R.drawable.pttred_rec);
	}
	
	/**
	 * The user's own port is ignored. A port with a network has that whole network removed from
	 * the controller, followed by a redraw. Any other port is removed and then added to the
	 * controller again.
	 */
	private void selectPort(Port port){	
	 if(port.isOwnPort()){
		 return;
	 }
		
	 if(port.getNetwork()!=null){
		 connection.channelController.removeNetwork(port.getNetwork());
		 notifyDataSetChanged();
	 }else{
		 connection.channelController.removePort(port);
		 connection.channelController.addPort(port);
	 }
	}
	
	public void vibrate(int millisec){
    	Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	vibrator.vibrate(millisec);
    }	
	
	/**
	 * The feed's flags field is sent as sourceNetId and its channel as sourcePortId, together with
	 * the connection's site id.
	 */
	public void openVideoViewer(VideoTrack feed){
		Intent videoIntent=new Intent(context, VideoViewerActivity.class);
		videoIntent.putExtra("siteId", connection.getSiteId());
		videoIntent.putExtra("sourceNetId", feed.flags);
		videoIntent.putExtra("sourcePortId", feed.channel);
		context.startActivity(videoIntent);
	}

	

	@Override
	public int getCount() {
		return ports.size();
	}

	@Override
	public Object getItem(int position) {
		return ports.get(position);
	}
	
	/**
	 * Uses the port's portId as the id, so ids follow ports rather than positions. A null entry
	 * gets id 0.
	 */
	@Override
	  public long getItemId(int itemPosition)  {
	   Port port=(Port) this.getItem(itemPosition);
	   
	   if(port!=null){
		   return port.portId;
	   }else{
		   return 0; 
	   } 
	 }
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;		
		// Views and the holder are created only for a new row. The holder is tagged on the row and
		// on both buttons, and the action button's icon and its context-menu listener never
		// change, so they are set once here.
		if(convertView==null){
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=layoutInflater.inflate(R.layout.rios_port_item_cn, null);
						
			ItemHolder holder=new ItemHolder();
			holder.titleView=(TextView)view.findViewById(R.id.tvid_portName);
			holder.subtitleView=(TextView)view.findViewById(R.id.tv_streaminfo);
			holder.statusView=(TextView)view.findViewById(R.id.tvid_portio);
			
			holder.view=view;
			holder.actionButton=(ImageButton)view.findViewById(R.id.ivid_port_action);
			holder.iconButton=(ImageButton)view.findViewById(R.id.ivid_portitem_icon);
						
			holder.view.setTag(holder);
			holder.actionButton.setTag(holder);
			holder.iconButton.setTag(holder);
			view.setTag(holder);

			
			
			holder.actionButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					v.showContextMenu();
				}				
			});
			holder.actionButton.setImageDrawable(menuIcon);		 
		}else{
			view=convertView;
		}
		
		// Assumes any recycled view came from this adapter and carries an ItemHolder tag.
		ItemHolder holder=(ItemHolder)view.getTag();
		
		//NON UI STUFF
		Port item = (Port) getItem(position);
		holder.asset=item;
		
		// A null entry shows a loading title and returns early, so the rest of the row keeps
		// whatever it showed for its previous position.
		if(item==null)
		{
			
			holder.titleView.setText("Loading... ");	
			AppLog.error("PORTLIST", "Asset View SP is null!!!");
			return view;
		}
		
		//set left icon
		if(item.isEnabled()){			
			if(holder.asset.portId==RiosSiteClient.getAssetId()){
				holder.iconButton.setImageDrawable(homeIcon);
			}else{
				holder.iconButton.setVisibility(View.GONE);				
			}
			
		}else if(holder.asset.isNoteSet()){
			VideoTrack feed=TalkGroupRegistry.findFeed(holder.asset.portId);
			
			if(feed!=null){
				holder.iconButton.setImageDrawable(this.onlineIcon);
			}else{
				holder.iconButton.setImageDrawable(this.busyIcon);
			}
		}else{			
			if(connection.channelController.isSpeakerActive(holder.asset.portId)){
				holder.iconButton.setImageDrawable(speakerIcon);
			}else{
				holder.iconButton.setImageDrawable(speakerMuteIcon);
			}			
		}
		
		holder.iconButton.setTag(holder);
		
		//set onclicks
		if(holder.asset.portId==RiosSiteClient.getAssetId()){
			
			holder.iconButton.setOnClickListener(null);
		}else{
			holder.iconButton.setOnClickListener(portClickListener);			
		}
		
		// Grants portClickListener when the connection authorizes flag 512 on this port, even for
		// the user's own asset, which overrides the null listener set just above.
		if(this.connection.isPortAuthorized(item.portId, 512))
		{
			holder.iconButton.setOnClickListener(portClickListener);
		}
		
		// The listener is recreated on every bind and always returns true, so a long-press never
		// also fires a click. With VoIP off, it plays a tone instead of selecting.
		holder.view.setOnLongClickListener(new View.OnLongClickListener() {
		 @Override
		 public boolean onLongClick(View view) {
			 if(connection.isVoipEnabled()){
				 ItemHolder holder=(ItemHolder) view.getTag();
				 if(holder.asset.isOwnPort() || holder.asset.isNetworkCurrent()){
					 return true;
				 }
				 
				 selectPort(holder.asset);
				 vibrate(100);
			 }else{
				 SoundEngine.getInstance().playTransactTone();
			 }	
			 return true;
		 }
		});
		

		//set tag for other views
		holder.titleView.setTag(holder);
		holder.statusView.setTag(holder);
		holder.subtitleView.setTag(holder);
		
		// The video button is not kept in the holder. Its bitmap is cleared first so a recycled
		// row does not show another feed's frame.
		ImageButton videoIconBtn=(ImageButton)view.findViewById(R.id.ivid_portitem_video);
		videoIconBtn.setImageBitmap(null);
		
		if(holder.asset.isOwnPort()==false && item.isNoteSet())
		{
			VideoTrack feed=TalkGroupRegistry.findFeed(item.portId);
			
			if(feed!=null){
				videoIconBtn.setImageBitmap((feed.frameBitmap));
				
				
				videoIconBtn.setTag(feed);
				videoIconBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						VideoTrack feed=(VideoTrack) view.getTag();
						openVideoViewer(feed);
					}
				});
				
				videoIconBtn.setVisibility(View.VISIBLE);
			}else{
				// Logs the net id and the low 16 bits of portId, so a portId of 0x00030007 is
				// logged as 7.
				AppLog.info("VIDEO", String.format("No thumbnail for video asset %d.%d ", item.getNetId(), item.portId&0xFFFF));
				videoIconBtn.setVisibility(View.GONE);
			}			
		}else{
			videoIconBtn.setVisibility(View.GONE);
		}
		
		//UI Stuff
		Port sp=holder.asset;
		if(sp!=null){
			holder.titleView.setText(sp.getLabel());
			
			// Also sets the icon's final visibility: shown for the user's own port, hidden for
			// enabled ports, and shown for all others.
			if (item.isOwnPort()) {
				holder.statusView.setText("Current User");
				holder.iconButton.setVisibility(View.VISIBLE);
				holder.iconButton.setImageDrawable(homeIcon);
			}else{
				holder.statusView.setText("");
				if(item.isEnabled()){
					holder.iconButton.setImageDrawable(null);
					holder.iconButton.setVisibility(View.GONE);
				}else{
					holder.iconButton.setVisibility(View.VISIBLE);
				}
				
				if(holder.asset.getAudioSink()!=null){
					String sinkName=holder.asset.getAudioSink().getRxInfo();
					holder.statusView.setText(sinkName);
				}
			}

			
			// On rows that are not the current network, the title color set here is always
			// replaced below, with white for hidden ports and gray otherwise.
			if(holder.asset.isNetworkCurrent()){
				holder.view.setBackground(this.selectedBackground);
				holder.titleView.setTextColor(0xFF191970);
				holder.statusView.setTextColor(0xFF32CD32);
			}else{
				holder.view.setBackground(this.plainBackground);
				holder.titleView.setTextColor(0xFFEEEEFF);
				holder.statusView.setTextColor(0xFFFFFF11);
				
				if(holder.asset.isHidden()){
					holder.titleView.setTextColor(Color.WHITE);
				}else{
					holder.titleView.setTextColor(Color.GRAY);
				}				
			}
			
			
		}
		
		
		
	
		// Any nonzero mode replaces the status text set above with a red ALERT.
		if(holder.asset.getMode()!=0){
			holder.statusView.setTextColor(Color.RED);
			holder.statusView.setText("ALERT");
			holder.statusView.setVisibility(View.VISIBLE);
		}


	
		// Trims the final status text, for example removing spaces around the rx info from the
		// audio sink.
		String original=holder.statusView.getText().toString();
		String trimmed=original.trim();
		holder.statusView.setText(trimmed);
		return view;
	}
	
	/**
	 * With a null connection, the list stays as it was but the view still redraws. An exception
	 * during the reload is printed and swallowed. If only the sort fails, the new unsorted list
	 * stays in place. TalkGroupRegistry.sorting is cleared on every path, and the base
	 * notification runs outside the lock.
	 */
	@Override
	public void notifyDataSetChanged(){	
		
		synchronized(syncLock) {
			try {
	            if (connection != null) {
	            	ports=connection.getSitePortsWithNets(!AppSettings.forceMode);
	            	TalkGroupRegistry.sorting = true;
	            	Collections.sort(ports);
	            }

	        }
			catch (Exception e) {
	            e.printStackTrace();
	        }
			TalkGroupRegistry.sorting = false;
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated(){
		super.notifyDataSetInvalidated();
	}
	

}

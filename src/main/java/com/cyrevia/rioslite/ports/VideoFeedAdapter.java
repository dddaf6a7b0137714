/*
 * Lists the video feeds held by TalkGroupRegistry as rows with a thumbnail, a title and a source
 * port. It opens VideoViewerActivity for a feed when the row's connect button is tapped or the row
 * is long-pressed. The feed list reference is taken once in the constructor, and every redraw
 * reads that same list object. Both listeners are built once and shared by all rows, and each one
 * finds its feed through the connect button's tag, which getView rewrites on every bind.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.VideoViewerActivity;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.Port;
import app.settings.VideoTrack;

import java.util.List;

public class VideoFeedAdapter extends BaseAdapter {
	Context context;
	RiosSiteClient connection=null;
	List<VideoTrack>feeds;
	View.OnClickListener clickListener;
	View.OnLongClickListener longClickListener;

	public VideoFeedAdapter(Context context, RiosSiteClient connection) {
		this.context=context;
		this.connection=connection;
		feeds=TalkGroupRegistry.getFeeds();
	
	
		
		 // Row views have no tag of their own, so the feed is read from the connect button inside
		 // the pressed row.
		 longClickListener=new View.OnLongClickListener() {
			 @Override
			 public boolean onLongClick(View view) {
				 ImageButton connectBtn=(ImageButton)view.findViewById(R.id.row_connectBtn);
				 VideoTrack feed=(VideoTrack) connectBtn.getTag();
				 openVideoViewer(feed);
				 return true;
			 }
		 };
		 
		 clickListener=new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				VideoTrack selectedFeed=(VideoTrack) view.getTag();
				openVideoViewer(selectedFeed);
			 }
		};		
	}
	
	/**
	 * The feed's flags field is sent as sourceNetId and its channel as sourcePortId, together with
	 * the connection's site id.
	 */
	private void openVideoViewer(VideoTrack feed){
		Intent videoIntent=new Intent(context, VideoViewerActivity.class);
		videoIntent.putExtra("siteId", connection.getSiteId());
		videoIntent.putExtra("sourceNetId", feed.flags);
		videoIntent.putExtra("sourcePortId", feed.channel);
		context.startActivity(videoIntent);
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		VideoTrack feed=feeds.get(position);
		if(convertView==null){
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=layoutInflater.inflate(R.layout.rios_videofeed_list_item, null);
			// The long-press listener is attached once when the row is inflated and stays with the
			// row when it is recycled.
			view.setOnLongClickListener(longClickListener);
		}else{
			view=convertView;
		}
		
		// The default title is numbered from 1, so position 0 reads "Video Feed :1". A non-empty
		// display name replaces it.
		String titleStr="Video Feed :"+Integer.toString(position+1);
		
		if(feed.getDisplayName().length()>0){
			titleStr=feed.getDisplayName();
		}
		
		
		ImageButton connectBtn=(ImageButton)view.findViewById(R.id.row_connectBtn);
		// The tag is rewritten on every bind so the shared listeners act on the feed now at this
		// position.
		connectBtn.setTag(feed);
		if(connectBtn!=null){
			connectBtn.setOnClickListener(clickListener);
		}
		
		ImageView thumbnailIV=(ImageView)view.findViewById(R.id.rvf_thumbnail);
		thumbnailIV.setImageBitmap(feed.frameBitmap);
		
		TextView titleIV=(TextView)view.findViewById(R.id.rvf_line1);
		TextView subtitleIV=(TextView)view.findViewById(R.id.rvf_line2);
		
		titleIV.setText(titleStr);
		// Shows the port's label when the registry knows the channel. Otherwise it shows the low
		// 16 bits of the channel, so channel 0x00020005 reads "Source Port: 5".
		Port assetSP=TalkGroupRegistry.findPort(feed.channel);
		if(assetSP==null){
			subtitleIV.setText("Source Port: "+ Integer.toString(feed.channel & 0xFFFF));
		}else{
			subtitleIV.setText("Source Port: "+ assetSP.getLabel());
		}
		return view;
	}

}

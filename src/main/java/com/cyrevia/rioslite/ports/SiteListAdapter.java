/*
 * Shows the sites held by a SiteListManager, with each row giving the site's name, id, logon
 * stage, connection status and a VPN icon. Each row is colored by whether the site has a session
 * and whether that session is started, local and connected. setSource must be called before the
 * list asks for items: getCount returns 0 without a source, but getItem, getItemId and getView
 * read it directly. Tapping a row asks MainActivity to connect to that site, and the menu button
 * opens the row's context menu. The sites list keeps one SiteRecord per site id, which findSite
 * creates the first time a site is bound.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.rioslite.activities.MainActivity;
import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.settings.SiteConfig;

import java.util.ArrayList;

public class SiteListAdapter extends BaseAdapter {
	public ArrayList<SiteRecord>sites=new ArrayList<SiteRecord>(10);
	SiteListManager siteSource;
	MainActivity activity;
	private View.OnClickListener siteClickListener;
	private View.OnClickListener menuClickListener;
	
	public SiteListAdapter(MainActivity activity) {
		super();		
		this.activity=activity;
		this.initListeners();
	}
	
	
	private void initListeners(){
		menuClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 v.showContextMenu();
			}
		
		};
		
		// Reads the row's holder from its tag and connects to its site id. Any exception, such as
		// a missing record, is printed and the tap is dropped.
		siteClickListener=new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				try{					
					SiteViewHolder holder=(SiteViewHolder)view.getTag();
					activity.connectSite(holder.siteRecord.siteId);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			 }
	  };	
	}
	
	public class SiteRecord{
		public boolean enabled;
		public int siteId;
		public SiteRecord(long dbId, int siteId, boolean enabled){
			this.siteId=siteId;
			this.enabled=enabled;
		}
	}
	
	/**
	 * Searches sites linearly by siteId. When no record matches, it adds one built from the
	 * config's id and active flag, so each site id has at most one record.
	 */
	public SiteRecord findSite(SiteConfig conf){
		SiteRecord resultRecord=null;
		for(SiteRecord record:sites){
			if(conf.siteId==record.siteId){
				resultRecord=record;
				break;
			}
		}
		
		if(resultRecord==null){
			resultRecord=new SiteRecord(0, conf.siteId, conf.active);
			sites.add(resultRecord);
		}
		
		return resultRecord;
	}
	
	@Override
	public SiteConfig getItem(int position){
		return siteSource.getSiteList().get(position);
	}
	
	public void setSource(SiteListManager siteManager) {
		this.siteSource=siteManager;		
	}

	@Override
	public int getCount() {
		if(siteSource==null){
			return 0;
		}else{
			return siteSource.getSiteList().size();
		}
		
	}

	@Override
	public long getItemId(int position) {
		// Uses the site id as the row id.
		return siteSource.getSiteList().get(position).siteId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SiteConfig siteInfo;
		siteInfo=siteSource.getSiteList().get(position);
		
		if(convertView==null){
			view=createView(parent);
		}else{
			view=convertView;
		}
		
		bindView(view, siteInfo);
		return view;
	}

	
	public class SiteViewHolder
	{
		public TextView siteStatusText;
		public TextView siteNameText;
		public TextView siteIdText;
		public ImageButton menuButton;
		public SiteRecord siteRecord;
		public ImageView vpnIcon;
		public boolean enabled;
	}
	
	/**
	 * Inflates a row and tags both the row and its menu button with a new holder, which bindView
	 * later fills with the site's record.
	 */
	public View createView(ViewGroup parent){
		View view;
		LayoutInflater inflater;
		SiteViewHolder viewHolder;
		inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewHolder=new SiteViewHolder();
		view=inflater.inflate(R.layout.site_list_entry_layout,null);
		view.setTag(viewHolder);
		
		viewHolder.menuButton=(ImageButton) view.findViewById(R.id.row_site_menu);
		viewHolder.menuButton.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_menu_manage));
		viewHolder.menuButton.setOnClickListener(menuClickListener);
		viewHolder.menuButton.setTag(viewHolder);
		viewHolder.siteNameText=(TextView)view.findViewById(R.id.row_sitename);
		viewHolder.siteStatusText=(TextView)view.findViewById(R.id.row_sitestatus);
		viewHolder.siteIdText=(TextView) view.findViewById(R.id.row_siteid);		
		viewHolder.vpnIcon=(ImageView) view.findViewById(R.id.icon_vpnlink);
		return view;
	}
	
	
	/**
	 * The logon site is drawn in yellow, so a site named North with id 12 shows "[North]*" and "12
	 * (LOGON SITE)". Other sites are white when active and dark gray when inactive. The record's
	 * enabled flag is refreshed from the config on every bind.
	 */
	public void bindView(View view, SiteConfig siteInfo){
		SiteViewHolder viewHolder=(SiteViewHolder)view.getTag();
		viewHolder.enabled=siteInfo.active;
		viewHolder.siteRecord=findSite(siteInfo);
		viewHolder.siteRecord.enabled=siteInfo.active;
		
		if(viewHolder.siteRecord.siteId==SiteListManager.getLogonSiteId()){
			viewHolder.siteNameText.setTextColor(Color.YELLOW);
			viewHolder.siteNameText.setText(String.format("[%s]*", siteInfo.siteName));
			viewHolder.siteIdText.setText(Integer.toString(siteInfo.siteId)+ " (LOGON SITE)");
			
		}else{
			if(viewHolder.siteRecord.enabled){
				viewHolder.siteNameText.setTextColor(Color.WHITE);
			}else{
				viewHolder.siteNameText.setTextColor(Color.DKGRAY);
			}
			
			viewHolder.siteNameText.setText(siteInfo.siteName);
			viewHolder.siteIdText.setText(Integer.toString(siteInfo.siteId));
		}		
		
		
		view.setOnClickListener(siteClickListener);
		view.setTag(viewHolder);	
		
		TextView siteLoadInfoTV=(TextView)view.findViewById(R.id.tv_siteLoadStatus);		
		// Looked up by the same id as viewHolder.vpnIcon on the same row, so both names refer to
		// one view. It is hidden at the start of each bind so a recycled row does not keep the
		// icon.
		ImageView vpnIcon=(ImageView)view.findViewById(R.id.icon_vpnlink);
		vpnIcon.setVisibility(View.GONE);
		
		// With no session, the row is black with a blank stage. A started, local, connected
		// session is translucent green, and it shows the VPN icon for SSL sites, or for CT VPN
		// sites whose socket is connected. A started, local session that is not connected is
		// translucent magenta. Every other case is black.
		RiosSiteClient site=ConnectionController.sessionForSite(viewHolder.siteRecord.siteId);
		if(site!=null){
			siteLoadInfoTV.setText(site.getLogonStageName());
			
			if(site.getRioService().getConnections().getState()==ConnectionController.ConnectionState.STARTED){
				if(site.isLocalSite()){	
					
					if(site.isConnected()){
						view.setBackgroundColor(0x5500FF00);
						
						if(siteInfo.isSsl()){
							viewHolder.vpnIcon.setVisibility(View.VISIBLE);
						}else if(siteInfo.isCtVpn() && site.getSocketClient().isConnected()){
							vpnIcon.setVisibility(View.VISIBLE);
						}
					}else{
						view.setBackgroundColor(0x55FF00FF);	
					}
				}else{
					view.setBackgroundColor(Color.BLACK);
				}
			}else{
				view.setBackgroundColor(Color.BLACK);
			}	
		}else{
			vpnIcon.setVisibility(View.GONE);
			siteLoadInfoTV.setText("");
			view.setBackgroundColor(Color.BLACK);
		}
		
		
		
		if(site!=null){
			// Shows the status, the global session sequence, this site's connect attempts and the
			// server caps. Without a session, it shows the fixed text "CLOSED [ 1|0 connects] ".
			String statusStr=String.format("%s [ %d|%d connects] %s", site.getConnectionStatus().toString(), RiosSiteClient.sessionSeq, site.getSocketClient().getConnectAttempts(), site.serverCaps.toString());
			viewHolder.siteStatusText.setText(statusStr);
		}else{	
			String statusStr=String.format("CLOSED [ %d|%d connects] ", 1, 0);
			viewHolder.siteStatusText.setText(statusStr);
		}
		
		
	}
}

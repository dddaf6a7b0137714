/*
 * Backs a list view of transmission items, where each row shows the item's label and a fixed play
 * icon. Taps and long-presses on a row go to the FileActionListener given at construction. Each
 * row carries its item as its tag, so the listeners act on the item bound most recently rather
 * than the one present when the row was inflated. setItems stores the caller's list reference
 * itself, so later changes the caller makes to that list show up on the next redraw.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.rioslite.R;

import app.stp.pdu.TransmissionItem;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	
	Context context;
	public String filter="";
	ArrayList<TransmissionItem> items=new ArrayList<TransmissionItem>();
	public FileActionListener callback;	

	public FileListAdapter(Context ctx, FileActionListener callback) {
		this.context=ctx;
		this.callback=callback;
	}
	
	protected void onItemClick(TransmissionItem item)
	{
		this.callback.onFileClicked(item);
	}
	
	protected ArrayList<TransmissionItem> getItems(){	
		return items;
	}
	
	protected boolean onItemLongClick(TransmissionItem item)
	{
		return this.callback.onFileLongClicked(item);
	}
	
	/**
	 * A null list is ignored and the previous items stay in place.
	 */
	public void setItems(ArrayList<TransmissionItem> itemList){
		if(itemList!=null){
			items=itemList;
		}
	}

	@Override
	public int getCount() {
		return this.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return this.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view= convertView;
		if(view==null){
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=layoutInflater.inflate(R.layout.file_list_item, null);
		}
		
		TextView nameTV=(TextView)view.findViewById(R.id.file_name);
		ImageView imageView=(ImageView)view.findViewById(R.id.file_icon);
		TransmissionItem item=(TransmissionItem)this.getItem(position);
		nameTV.setText(item.label);
		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.playcircle16));
		// The tag is rewritten on every bind because a recycled row still holds the item from its
		// previous position.
		view.setTag(item);
		
		view.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 TransmissionItem clickedItem=(TransmissionItem)view.getTag();
				 onItemClick(clickedItem);
			 }
			});
			
		// Returning true from the callback consumes the long-press, and Android then fires no
		// click for it.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			 @Override
			 public boolean onLongClick(View view) {
				 TransmissionItem clickedItem=(TransmissionItem)view.getTag();
				 return onItemLongClick(clickedItem);
			 }
			});
		return view;
	}
}

/*
 * Lists transmission items by label and by the type name ItemTypes gives for each item's type
 * code.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevia.rioslite.R;

import app.stp.pdu.ItemTypes;
import app.stp.pdu.TransmissionItem;

import java.util.ArrayList;

public class ItemTypeAdapter extends BaseAdapter {
	 ArrayList<TransmissionItem>items=new ArrayList<TransmissionItem>(0);	
	 Context context;

	public ItemTypeAdapter(Context context) {
		this.context=context;
	}
	
	/**
	 * Entries are copied into this adapter's own list, so later edits to the caller's list do not
	 * show here until setItems is called again.
	 */
	public void setItems(ArrayList<TransmissionItem>items){
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A row is inflated only when the list offers no recycled view, and both text views are
		// rebound on every call.
		if(convertView==null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.stran_ti_item_layout, null);
		}else{
			view=convertView;
		}
		
		TransmissionItem item=items.get(position);
		TextView label=(TextView) view.findViewById(R.id.tv_ti_name);
		label.setText(item.label);
		
		TextView typeTV=(TextView)view.findViewById(R.id.tv_ti_type);
		typeTV.setText(ItemTypes.typeName(item.type));
		
		return view;
	}

}

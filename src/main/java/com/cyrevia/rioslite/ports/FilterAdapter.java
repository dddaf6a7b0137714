/*
 * Binds a list of Port objects to rows showing the port's name in its own color, plus two
 * checkboxes that write straight back to the Port. One box is for log enabling, and the other,
 * shown only when overlays are on, is for auto-connect. The list comes from setItems or from a
 * Network2's ports; until one is set it is null and the view is empty. setShowOverlays redraws so
 * the second box appears or disappears.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.settings.Network2;
import app.settings.Port;
import com.cyrevia.rioslite.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    Context context;
    
    boolean showOverlays = false;
    
    /**
     * May be null; getCount and getItem check for that.
     */
    ArrayList<Port> items;
    
    RiosSiteClient controller;

    public FilterAdapter(Context ctx, RiosSiteClient client) {
        controller = client;
        context = ctx;
    }
    
    @Override
    public Port getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }

    }
    
    public void setShowOverlays(boolean show) {
        
        showOverlays = show;
        
        notifyDataSetChanged();
    }

    /**
     * Both setters only replace the reference and do not notify the list.
     */
    public void setAssetsFrom(Network2 source) {
        items = source.getPorts();
    }

    public void setItems(ArrayList<Port> assets) {
        items = assets;
    }

    /**
     * Writes the box state into the Port held in the box's tag.
     */
    CompoundButton.OnCheckedChangeListener locationListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            Port asset = (Port) buttonView.getTag();
            
           asset.setLogEnabled(isChecked);

        }

    };

    CompoundButton.OnCheckedChangeListener overlayListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            Port asset = (Port) buttonView.getTag();

            asset.setAutoConnect(isChecked);

        }

    };

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();

    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            item = inflater.inflate(R.layout.overlay_filter_item, null);
        }
        Port asset = getItem(position);
        TextView tv = (TextView) item.findViewById(R.id.asset_name);
        tv.setText(asset.toString());
        tv.setTextColor(asset.getColor());
        CheckBox cbLoc = (CheckBox) item.findViewById(R.id.asset_location);
        CheckBox cbOvl = (CheckBox) item.findViewById(R.id.asset_overlays);

        // The tag is set before setChecked because a recycled box still has this listener; the
        // callback then writes the new port's own value back to that port, not to the row's
        // previous port.
        cbLoc.setTag(asset);
        cbLoc.setChecked(asset.isLogEnabled());
        cbLoc.setOnCheckedChangeListener(locationListener);
        
        cbOvl.setVisibility( (showOverlays)?View.VISIBLE:View.GONE);
        if( showOverlays ) {
            cbOvl.setTag(asset);
            cbOvl.setChecked(asset.isAutoConnect());
            cbOvl.setOnCheckedChangeListener(overlayListener);
        }

        return item;
    }

}

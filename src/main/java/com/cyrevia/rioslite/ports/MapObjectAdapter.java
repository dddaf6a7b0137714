/*
 * Lists the MapHost's map objects with their name, description, type name and a shape icon, and
 * highlights one selected row. reload takes the host's current list and clears the selection,
 * setSelectedIndex moves the highlight, and getSelectedObject returns the highlighted object or
 * null. Each row keeps a ViewHolder in its tag, so reused rows skip the view lookups.
 */
package com.cyrevia.rioslite.ports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.MapHost;
import app.map.MapObject;
import com.cyrevia.rioslite.R;

import java.util.ArrayList;

public class MapObjectAdapter extends BaseAdapter {

    public class ViewHolder {
        public View rootView;
        public MapObject mapObject;
        public TextView nameView;
        public TextView descView;
        public ImageView iconView;
        public TextView typeView;
    }

    /**
     * The list reference returned by the host's getObjects, replaced on each reload.
     */
    ArrayList<MapObject> objects;
    Context context;
    private MapHost mapStore;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;

    /**
     * This constructor creates a new MapObjectAdapter
     */
    public MapObjectAdapter(Context ctx, MapHost host) {
        // mapStore must be set before reload, which reads from it; reload does not use context.
        mapStore = host;
        reload();
        context = ctx;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public MapObject getItem(int pos) {
        return objects.get(pos);
    }

    /**
     * Returns null when nothing is selected.
     */
    public MapObject getSelectedObject() {
        MapObject result = null;

        if (selectedIndex != -1) {
            result = getItem(selectedIndex);
        }

        return result;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @SuppressLint("InlinedApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder theHolder = null;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.map_object_list_item, null);
            theHolder = new ViewHolder();
            theHolder.rootView = rowView;
            theHolder.nameView = (TextView) rowView
                    .findViewById(R.id.item_name);
            theHolder.descView = (TextView) rowView
                    .findViewById(R.id.item_desc);
            theHolder.typeView = (TextView) rowView
                    .findViewById(R.id.item_typename);
            theHolder.iconView = (ImageView) rowView
                    .findViewById(R.id.item_image);
            rowView.setTag(theHolder);
        } else {
            // A recycled row is expected to carry the ViewHolder set when it was inflated.
            theHolder = (ViewHolder) convertView.getTag();
        }

        theHolder.mapObject = getItem(position);
        theHolder.nameView.setText(theHolder.mapObject.getName());
        theHolder.descView.setText(theHolder.mapObject.getDescription());
        theHolder.typeView.setText(theHolder.mapObject.getTypeName());
        // Type codes 1 to 6 each pick an icon; any other code leaves the image the row already
        // had.
        switch (theHolder.mapObject.getType()) {
        case 3:
            theHolder.iconView.setImageResource(R.drawable.circle);
            break;
        case 1:
            theHolder.iconView.setImageResource(R.drawable.draw_marker);
            break;
        case 4:
            theHolder.iconView.setImageResource(R.drawable.line);
            break;
        case 6:
            theHolder.iconView.setImageResource(R.drawable.polygon);
            break;
        case 5:
            theHolder.iconView.setImageResource(R.drawable.rectangle);
            break;
        case 2:
            theHolder.iconView.setImageResource(R.drawable.free_draw);
            break;
        default:
            break;

        }

        // Both branches set the background so a recycled row drops an old highlight; after
        // setSelectedIndex(2), only the third row is blue.
        if (position == selectedIndex) {

            rowView.setBackgroundResource(android.R.color.holo_blue_light);

        } else {
            rowView.setBackgroundResource(android.R.color.background_dark);
        }

        return rowView;
    }

    public void reload() {
        // Re-reads the list from the host and clears the selection.
        objects = mapStore.getObjects();
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * The index is stored as given, and -1 clears the selection; redrawing moves the highlight.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        
        notifyDataSetChanged();

    }

}

/*
 * Keeps the views of one port row together so an adapter can fill it without repeated lookups:
 * inflate builds the row and stores the holder as its tag, and tintBackground gives the icon and
 * all three text views one background color.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.settings.Port;

import com.cyrevia.rioslite.R;

public class ItemHolder {
    public View view;
    /**
     * Not set by inflate; left for the code that fills the row.
     */
    public Port asset;

    public ImageButton iconButton;
    public ImageButton actionButton;

    public TextView titleView;
    public TextView subtitleView;
    public TextView statusView;

    /**
     * A new port row (rios_port_item_layout), laid out for the list parent when one is given, with its views held and
     * the holder as the row's tag.
     */
    public static ItemHolder inflate(Context context, ViewGroup parent) {
        ItemHolder holder = new ItemHolder();
        // attachToRoot is false: the parent supplies only layout parameters, and the list adds the
        // row itself.
        holder.view = LayoutInflater.from(context).inflate(R.layout.rios_port_item_layout, parent, false);
        holder.titleView = (TextView) holder.view.findViewById(R.id.tvid_portName);
        holder.subtitleView = (TextView) holder.view.findViewById(R.id.tv_streaminfo);
        holder.statusView = (TextView) holder.view.findViewById(R.id.tvid_portio);
        holder.iconButton = (ImageButton) holder.view.findViewById(R.id.ivid_portitem_icon);
        holder.actionButton = (ImageButton) holder.view.findViewById(R.id.ivid_port_action);
        holder.view.setTag(holder);
        return holder;
    }

    public void tintBackground(int theColor) {
        // Each view is checked for null because findViewById gives null when the layout lacks the
        // id; the action button is left untinted.
        if (iconButton != null) {
            iconButton.setBackgroundColor(theColor);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(theColor);
        }
        if (subtitleView != null) {
            subtitleView.setBackgroundColor(theColor);
        }
        if (statusView != null) {
            statusView.setBackgroundColor(theColor);
        }
    }

}

package com.cyrevia.rioslite.ports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.settings.Port;

/**
 * Holds the views of one port row together with the port shown in it.
 */
public class ItemHolder {
    public View view;
    public Port asset;

    public ImageButton iconButton;
    public ImageButton actionButton;

    public TextView titleView;
    public TextView subtitleView;
    public TextView statusView;

    /**
     * Tints only the views that are set. actionButton is never tinted.
     */
    public void tintBackground(int theColor) {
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

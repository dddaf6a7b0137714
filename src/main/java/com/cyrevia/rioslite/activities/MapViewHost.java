package com.cyrevia.rioslite.activities;

import android.view.MotionEvent;
import android.view.View;

import app.map.MapObjectList;
import app.settings.Network2;

import com.esri.android.map.event.OnStatusChangedListener;

/**
 * Implemented by the screen that hosts a map; the map reports readiness, clearing, pans, zooms,
 * taps, touches and status changes through it.
 */
public interface MapViewHost {

    Network2 getMapCenter();

    MapObjectList getMapView();

    int getMapType();

    void onMapReady();

    void onMapClear();

    void onMapPan(float x, float y, double scale);

    void onMapZoom(float x, float y, double scale);

    void onMapTap(float x, float y);

    void setMapType(int mapType);

    void onStatusChanged(Object source, OnStatusChangedListener.STATUS status);

    void onMapRefresh();

    void requestAllMapObjects();

    boolean onMapTouch(View view, MotionEvent event);
}

package com.cyrevia.rioslite.activities;

import android.view.MotionEvent;
import android.view.View;

import app.map.MapObjectList;
import app.settings.Network2;

import com.esri.android.map.event.OnStatusChangedListener;

/**
 * Implemented by the screen that hosts a map; the map reports readiness, map choice, zooms,
 * taps, touches and status changes through it.
 */
public interface MapViewHost {

    Network2 getTeam();

    MapObjectList getAssetObjects();

    int loadMapIndex();

    void onMapCreated();

    void onZoomPreAction(float x, float y, double scale);

    void onZoomPostAction(float x, float y, double scale);

    void onSingleTap(float x, float y);

    void onMapSelected(int mapIndex);

    void onStatusChanged(Object source, OnStatusChangedListener.STATUS status);

    void refreshAssetPoints();

    void showTrackedAssets();

    void requestAllMapObjects();

    boolean onMapTouch(View view, MotionEvent event);
}

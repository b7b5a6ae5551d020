/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps): no registry here serves Google
 * Play services, and the real map needs Play services and a Google key on a device. It draws no
 * map; it keeps what the app gives it, so that a run or a test can read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType;
    private CameraPosition cameraPosition;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The stand-in's own: the markers added so far. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * 0 until set; the SDK's map starts as MAP_TYPE_NORMAL.
     */
    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    /**
     * Null before moveCamera, unlike the SDK.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}

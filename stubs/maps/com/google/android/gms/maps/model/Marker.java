/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps): no registry here serves Google
 * Play services, and the real map needs Play services and a Google key on a device. It draws no
 * map; it keeps what the app gives it, so that a run or a test can read it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * Reads the options live, so later changes to them show here, unlike the SDK's marker.
     */
    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}

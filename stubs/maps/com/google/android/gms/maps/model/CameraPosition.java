/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps): no registry here serves Google
 * Play services, and the real map needs Play services and a Google key on a device. It draws no
 * map; it keeps what the app gives it, so that a run or a test can read it.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            // A missing target stays null here; the SDK's constructor throws for it.
            return new CameraPosition(target, zoom);
        }
    }
}

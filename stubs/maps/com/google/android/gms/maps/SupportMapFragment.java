/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps): no registry here serves Google
 * Play services, and the real map needs Play services and a Google key on a device. It draws no
 * map; it keeps what the app gives it, so that a run or a test can read it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** Hands the callback this fragment's map on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Calls back even before onCreateView; the SDK waits until the map is ready.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** A blank placeholder where the map would be drawn. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}

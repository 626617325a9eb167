// Stand-in for Google Maps' SupportMapFragment (map renderer lives in Google Play services,
// absent here): the map is shown as a plain TextView listing its markers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);
    private TextView markersView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        markersView = new TextView(inflater.getContext());
        markersView.setBackgroundColor(Color.rgb(0xDC, 0xE6, 0xDC));
        markersView.setTextColor(Color.rgb(0x21, 0x2B, 0x21));
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        markersView.setPadding(padding, padding, padding, padding);
        showMarkers();
        return markersView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        markersView = null;
    }

    /** Hands the map to the callback, posted to the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Shows the map's markers, if the view exists; otherwise onCreateView does. */
    void showMarkers() {
        if (markersView != null) {
            markersView.setText(map.markersText());
        }
    }
}

// Stand-in for Google Maps' GoogleMap (map renderer lives in Google Play services, absent here):
// keeps the markers and camera target; its fragment shows the markers as lines of text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        fragment.showMarkers();
        return marker;
    }

    /** The text map lists every marker, so it has no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }

    public void clear() {
        markers.clear();
        fragment.showMarkers();
    }

    /** One line per marker: "title: lat, lng". */
    String markersText() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker.getTitle()).append(": ")
                    .append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude);
        }
        return text.toString();
    }
}

// Stand-in for Google Maps' Marker (map renderer lives in Google Play services, absent here):
// a marker added to the stand-in map, with the options' position and title at that time.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}

// Stand-in for Google Maps' OnMapReadyCallback (map renderer lives in Google Play services,
// absent here): hears the stand-in map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

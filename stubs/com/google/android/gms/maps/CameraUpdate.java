// Stand-in for Google Maps' CameraUpdate (map renderer lives in Google Play services, absent
// here): the text map has no camera, so a move carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}

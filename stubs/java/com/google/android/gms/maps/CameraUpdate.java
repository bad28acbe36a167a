// Stand-in for the Google Maps CameraUpdate (the maps library draws only through Google Play
// services on a device, which no machine here has): where the camera goes, and at what zoom (a
// negative zoom keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

// Stand-in for the Google Maps OnMapReadyCallback (the maps library draws only through Google Play
// services on a device, which no machine here has).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

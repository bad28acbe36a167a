// Stand-in for the Google Maps Marker (the maps library draws only through Google Play services on
// a device, which no machine here has): a marker on a GoogleMap that can be moved and removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final Runnable onChange;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** markers: the map's list, which the marker leaves on remove; onChange redraws the map. */
    public Marker(List<Marker> markers, Runnable onChange, MarkerOptions options) {
        this.markers = markers;
        this.onChange = onChange;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }

    public void remove() {
        markers.remove(this);
        onChange.run();
    }
}

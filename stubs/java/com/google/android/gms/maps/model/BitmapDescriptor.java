// Stand-in for the Google Maps BitmapDescriptor (the maps library draws only through Google Play
// services on a device, which no machine here has): the image a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    /**
     * Google's BitmapDescriptor is opaque; only this stub offers getBitmap.
     */
    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

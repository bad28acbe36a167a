// Stand-in for the Google Maps GoogleMap (the maps library draws only through Google Play services
// on a device, which no machine here has): keeps its markers and its camera, and draws the markers
// around the camera's target on a plain background.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private boolean myLocationEnabled;
    private View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) view.invalidate();
        }
    };

    GoogleMap() {
    }

    /** The view that shows this map; it is redrawn when a marker or the camera changes. */
    void setView(View view) {
        this.view = view;
    }

    /**
     * The Google Maps GoogleMap must be called on the main thread; this stub accepts calls from
     * any thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, redraw, options);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom >= 0) cameraZoom = update.zoom;
        redraw.run();
    }

    /**
     * No location permission is checked here; the Google Maps GoogleMap throws a SecurityException
     * without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw.run();
    }

    /** Draws the markers at their place relative to the camera target, the target at the centre. */
    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(Color.rgb(229, 236, 222));
        paint.setStyle(Paint.Style.FILL);
        // One degree has the same length on both axes here, so this is a flat projection. The real
        // map uses Mercator, which stretches north-south distances away from the equator.
        float pixelsPerDegree = (float) (256 * Math.pow(2, cameraZoom) / 360) * density;
        float cx = width / 2f, cy = height / 2f;
        if (myLocationEnabled) {
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(cx, cy, 5 * density, paint);
        }
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Marker marker : markers) {
            if (marker.getPosition() == null) continue;
            float x = cx + (float) (marker.getPosition().longitude - cameraTarget.longitude) * pixelsPerDegree;
            float y = cy - (float) (marker.getPosition().latitude - cameraTarget.latitude) * pixelsPerDegree;
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawCircle(x, y - 8 * density, 8 * density, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x, y + paint.getTextSize(), paint);
            }
        }
    }
}

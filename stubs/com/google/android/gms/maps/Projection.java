/*
 * Stand-in for Google Maps (Play services), which no machine here has: no tiles are drawn. It keeps
 * the markers, camera, map type, style and listeners that the app sets, so that a test or the start
 * example can read them and play the user's gestures through those listeners.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /** The region of a 512 pixel square view: 360 / 2^zoom degrees each side of the target. */
    public VisibleRegion getVisibleRegion() {
        double half = 360 / Math.pow(2, camera.zoom);
        LatLng t = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - half, t.longitude - half),
                new LatLng(t.latitude + half, t.longitude + half)));
    }
}

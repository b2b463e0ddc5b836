/*
 * Stand-in for Google Maps (Play services), which no machine here has: no tiles are drawn. It keeps
 * the markers, camera, map type, style and listeners that the app sets, so that a test or the start
 * example can read them and play the user's gestures through those listeners.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}

/*
 * Stand-in for Google Maps (Play services), which no machine here has: no tiles are drawn. It keeps
 * the markers, camera, map type, style and listeners that the app sets, so that a test or the start
 * example can read them and play the user's gestures through those listeners.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

/*
 * Stand-in for Google Maps (Play services), which no machine here has: no tiles are drawn. It keeps
 * the markers, camera, map type, style and listeners that the app sets, so that a test or the start
 * example can read them and play the user's gestures through those listeners.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title, snippet;
    BitmapDescriptor icon;
    boolean flat, draggable;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}

/*
 * Stand-in for Google Maps (Play services), which no machine here has: no tiles are drawn. It keeps
 * the markers, camera, map type, style and listeners that the app sets, so that a test or the start
 * example can read them and play the user's gestures through those listeners.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, zoomControls = true, myLocationButton = true, mapToolbar = true;

    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
}

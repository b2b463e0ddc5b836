/*
 * Stand-in for Google Play services location, which no machine here has. It hands on to Android's
 * own LocationManager, so the device location is what that service reports.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { return this; }
    public LocationRequest setNumUpdates(int count) { return this; }
    public LocationRequest setExpirationDuration(long millis) { return this; }
    public LocationRequest setPriority(int priority) { return this; }
}

/*
 * Stand-in for Google Play services location, which no machine here has. It hands on to Android's
 * own LocationManager, so the device location is what that service reports.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

/*
 * Stand-in for Google Play services location, which no machine here has. It hands on to Android's
 * own LocationManager, so the device location is what that service reports.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable connecting = this::connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    private void connected() {
        connected = true;
        if (callbacks != null) callbacks.onConnected(null);
    }

    /** Connects and tells the callbacks from the main thread, as the real client does. */
    public void connect() { main.post(connecting); }

    public boolean isConnected() { return connected; }

    /** Also stops a connection still being made. */
    public void disconnect() {
        connected = false;
        main.removeCallbacks(connecting);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) { this.context = context; }
        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks = c; return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
        public Builder addApi(Object api) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context, callbacks); }
    }
}

// Stand-in for Google Play services' GoogleApiClient: there is no Play services process to
// bind to, so connect() always succeeds and reports onConnected(null) on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            // Nothing to bind to: the context is not needed by the stand-in.
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, callbacks);
        }
    }

    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(List<Api> apis, List<ConnectionCallbacks> callbacks) {
        this.apis = new ArrayList<>(apis);
        this.callbacks = new ArrayList<>(callbacks);
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Each call posts onConnected again, even while connected, whereas the real client ignores
     * connect() while connected or connecting.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}

// Stand-in for Google Play services' GcmListenerService (Google Cloud Messaging receiver).
// There is no GCM connection: a message is delivered by starting the service with an intent
// whose extras hold "from" plus the message data. The data (without "from") is passed to
// onMessageReceived on the calling thread, then the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle data = intent == null ? null : intent.getExtras();
            if (data != null) {
                String from = data.getString("from");
                data.remove("from");
                // This runs on the calling main thread, but the real service calls it on a
                // background thread.
                onMessageReceived(from, data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}

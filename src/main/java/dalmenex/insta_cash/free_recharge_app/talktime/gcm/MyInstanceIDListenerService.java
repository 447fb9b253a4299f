/*
 * Reacts to a refreshed GCM instance-ID token by starting RegistrationIntentService, which fetches
 * the new token, stores it and subscribes it to topics again.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}

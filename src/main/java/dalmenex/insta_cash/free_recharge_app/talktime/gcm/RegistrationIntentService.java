/*
 * Obtains the GCM token on the IntentService worker thread and reports it to the server through
 * APIService when an account exists and the token has changed. It then saves the token locally and
 * subscribes it to the fixed topics. Any exception in these steps is passed to trackException, and
 * the remaining steps are skipped.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    /**
     * Each name gets the "/topics/" prefix; "/topics/global" is the sender MyGcmListenerService
     * turns into a plain notification.
     */
    private static final String[] TOPICS = {"global", "dalmenex"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void subscribeTopics(String token) {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // Compares against the stored token before setGcmToken below overwrites it, so the
            // server hears only about a new or changed token, and only once an account exists.
            if(MyApplication.getInstance().getAccountUtil().hasAccount() &&
                    !MyApplication.getInstance().getPrefManager().getGcmToken().equals(token)){
                Intent intent1 = new Intent(this, APIService.class);
                intent1.setAction(APIService.ACTION_REGISTER_GCM_TOKEN);
                intent1.putExtra(APIService.EXTRA_TOKEN, token);
                startService(intent1);
            }

            // Saved whether or not it was sent, so the comparison above on the next run uses this
            // token.
            MyApplication.getInstance().getPrefManager().setGcmToken(token);
            subscribeTopics(token);
        } catch (Exception e){
            MyApplication.getInstance().trackException(e);
        }
    }
}

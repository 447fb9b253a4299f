/*
 * Posts the push-service token to the server in a one-field JSON body. The reply is ignored:
 * handleResponse is empty, no listener is notified, and with no retry policy set the queue's
 * default applies.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGcmAPI extends BaseAPI {
    private String TAG = RegisterGcmAPI.class.getSimpleName();
    String gcmToken;

    public RegisterGcmAPI(String token) {
        this.gcmToken = token;
    }

    @Override
    JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null token posts an empty
            // object.
            jsonObject.put(KEYS.GCM_TOKEN, gcmToken);
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
        return jsonObject;
    }

    @Override
    void handleResponse(JSONObject response) {

    }

    @Override
    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.REGISTER_GCM_TOKEN, buildRequestBody(), RegisterGcmAPI.this, RegisterGcmAPI.this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private interface KEYS {
        String GCM_TOKEN = "gcm_token";
    }
}

/*
 * Fetches the referral message and referral code with a GET and stores each in preferences only
 * when it differs from the stored value, then signals the listener with true. The message is
 * re-decoded from ISO-8859-1 bytes as UTF-8 before it is compared and stored.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralAPI extends BaseAPI{
    private final String TAG = ReferralAPI.class.getSimpleName();
    Context context;

    public ReferralAPI(Context context) {
        this.context = context;
    }

    @Override
    JSONObject buildRequestBody() {
        return null;
    }

    @Override
    void handleResponse(JSONObject response) {
        try {
            String message = response.getString(KEYS.MESSAGE);
            // Turns each character into one ISO-8859-1 byte and decodes those bytes as UTF-8,
            // restoring text that had been decoded as Latin-1; characters outside Latin-1 become
            // '?' bytes first.
            message = new String(message.getBytes("ISO-8859-1"), "UTF-8");
            String referralCode = response.getString(KEYS.REFERRAL_CODE);
            // The comparison and the stored value both use the re-decoded message.
            if (!message.equals(MyApplication.getInstance().getPrefManager().getReferralMessage())) {
                MyApplication.getInstance().getPrefManager().setReferralMessage(message);
            }
            if (!referralCode.equals(MyApplication.getInstance().getPrefManager().getReferralCode())) {
                MyApplication.getInstance().getPrefManager().setReferralCode(referralCode);
            }
            // The listener is told only on success; after either exception it gets no call.
            if (listener != null) {
                listener.onParsedData(true);
            }
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyApplication.getInstance().trackException(e);
        }
    }

    @Override
    public void call() {
        // No retry policy is set, so the request queue's default timeout and retries apply.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, EndPoints.REFERRAL_API, buildRequestBody(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private interface KEYS {
        String MESSAGE = "message";
        String REFERRAL_CODE = "referral_code";
    }
}

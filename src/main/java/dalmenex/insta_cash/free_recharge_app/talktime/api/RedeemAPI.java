/*
 * Sends a redeem request as a POST whose body holds the redeem type and a details object built
 * from the constructor's fields, and passes the server's JSON reply unchanged to the listener if
 * one is set. Which fields go into details depends on the redeem type.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemAPI extends BaseAPI {
    private final String TAG = RedeemAPI.class.getSimpleName();
    Context context;
    int redeemType;
    int amount;
    String mobileNumber;
    int circle;
    int operator;

    /**
     * With this constructor, operator and circle stay 0; they are only sent for a recharge.
     */
    public RedeemAPI(Context context, int type, String mobileNumber, int amount) {
        this.context = context;
        this.redeemType = type;
        this.amount = amount;
        this.mobileNumber = mobileNumber;
    }

    /**
     * The only constructor that sets operator and circle, which are sent only for the recharge
     * type.
     */
    public RedeemAPI(Context context, int type, String mobileNumber, int operator, int circle, int amount) {
        this.context = context;
        this.redeemType = type;
        this.amount = amount;
        this.operator = operator;
        this.circle = circle;
        this.mobileNumber = mobileNumber;
    }

    @Override
    JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The type is always sent at the top level, whatever its value.
            jsonObject.put(KEYS.REDEEM_TYPE, redeemType);
            JSONObject payload = new JSONObject();
            // A recharge also sends operator and circle, and PayTM sends only number and amount.
            // Any other type sends an empty details object, which is always present.
            if (redeemType == AppConfig.REDEEM_TYPE_RECHARGE) {
                payload.put(KEYS.MOBILE_NUMBER, mobileNumber);
                payload.put(KEYS.OPERATOR, operator);
                payload.put(KEYS.CIRCLE, circle);
                payload.put(KEYS.AMOUNT, amount);
            } else if (redeemType == AppConfig.REDEEM_TYPE_PAYTM) {
                payload.put(KEYS.MOBILE_NUMBER, mobileNumber);
                payload.put(KEYS.AMOUNT, amount);
            }
            jsonObject.put(KEYS.DETAILS, payload);
        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned and posted.
            MyApplication.getInstance().trackException(e);
        }
        return jsonObject;
    }

    @Override
    void handleResponse(JSONObject response) {
        // Without a listener the reply is dropped; reading message and is_done from it is left to
        // the listener.
        if (listener != null) {
            listener.onParsedData(response);
        }
    }

    @Override
    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.REDEEM_API, buildRequestBody(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        // 10-second timeout and no retries, so a timed-out redeem is not sent again by the queue.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Public so code reading the reply passed to the listener can use MESSAGE and IS_DONE, which
     * this class does not read itself.
     */
    public interface KEYS {
        String MESSAGE = "message";
        String IS_DONE = "is_done";
        String REDEEM_TYPE = "redeem_type";
        String DETAILS = "details";
        String MOBILE_NUMBER = "mobile_number";
        String OPERATOR = "operator";
        String CIRCLE = "circle";
        String AMOUNT = "amount";
    }
}

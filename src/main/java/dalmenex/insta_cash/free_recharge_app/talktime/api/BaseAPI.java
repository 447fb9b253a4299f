package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.GoogleAuthUtil;

import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent of every backend call. It is the Volley listener of its own requests: a response goes to
 * handleResponse and then onSuccessful, an error to handleVolleyError.
 */
public abstract class BaseAPI implements Response.Listener<JSONObject>, Response.ErrorListener {
    ApiListener listener;
    boolean paginated = false;
    int pageNumber = 1;

    public void setApiListener(ApiListener listener) {
        this.listener = listener;
    }

    abstract JSONObject buildRequestBody();

    abstract void handleResponse(JSONObject response);

    public abstract void call();

    /**
     * The backend knows the user by the token kept on the app account.
     */
    Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = MyApplication.getInstance().getAccountUtil().getAuthToken();
        if (token != null) {
            headers.put("Authorization", "Token " + token);
        }
        return headers;
    }

    /**
     * Each Google account of the device with an ID token for the backend's audience.
     */
    JSONArray generateGoogleTokenPayload() {
        JSONArray payload = new JSONArray();
        Account[] accounts = AccountManager.get(MyApplication.getInstance()).getAccountsByType("com.google");
        for (Account account : accounts) {
            try {
                JSONObject item = new JSONObject();
                item.put("email", account.name);
                item.put("token", GoogleAuthUtil.getToken(MyApplication.getInstance(), account, AppConfig.AUD));
                payload.put(item);
            } catch (IOException | JSONException e) {
                MyApplication.getInstance().trackException(e);
            }
        }
        return payload;
    }

    void handleVolleyError(VolleyError error) {
        if (listener != null) {
            listener.onVolleyError(error);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
        if (listener != null) {
            listener.onSuccessful();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handleVolleyError(error);
    }

    public interface ApiListener {
        void onSuccessful();

        void onError(String errorMessage);

        void onParsedData(Object object);

        void onVolleyError(VolleyError error);
    }
}

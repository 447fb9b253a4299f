package dalmenex.insta_cash.free_recharge_app.talktime.api;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the wallet's credits and redemptions; the listener gets them as a JSONArray.
 */
public class HistoryAPI extends BaseAPI {
    private final String TAG = HistoryAPI.class.getSimpleName();

    @Override
    JSONObject buildRequestBody() {
        return null;
    }

    @Override
    void handleResponse(JSONObject response) {
        try {
            JSONArray history = response.getJSONArray(KEYS.HISTORY);
            if (listener != null) {
                listener.onParsedData(history);
            }
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    @Override
    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, EndPoints.HISTORY_API, buildRequestBody(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private interface KEYS {
        String HISTORY = "history";
    }
}

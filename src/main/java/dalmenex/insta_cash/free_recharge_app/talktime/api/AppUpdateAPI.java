package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's version code; the reply says whether an update is due and is handed on whole.
 */
public class AppUpdateAPI extends BaseAPI {
    private final String TAG = AppUpdateAPI.class.getSimpleName();
    Context context;

    public AppUpdateAPI(Context context) {
        this.context = context;
    }

    @Override
    JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEYS.VERSION_CODE, Utils.getAppVersionCode());
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
        return jsonObject;
    }

    @Override
    void handleResponse(JSONObject response) {
        if (listener != null) {
            listener.onParsedData(response);
        }
    }

    @Override
    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.UPDATE_APP_API, buildRequestBody(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private interface KEYS {
        String VERSION_CODE = "version_code";
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the backend a task is being started. The listener gets the review text to copy, empty for
 * tasks without one.
 */
public class CheckTaskAPI extends BaseAPI {
    private final String TAG = CheckTaskAPI.class.getSimpleName();
    Context context;
    Task task;

    public CheckTaskAPI(Context context, Task task) {
        this.context = context;
        this.task = task;
    }

    @Override
    JSONObject buildRequestBody() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put(KEYS.TASK_ID, task.getId());
            requestBody.put(KEYS.GOOGLE_ACCOUNTS, generateGoogleTokenPayload());
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
        return requestBody;
    }

    @Override
    void handleResponse(JSONObject response) {
        if (listener != null) {
            listener.onParsedData(response.optString(KEYS.REVIEW_TEXT, ""));
        }
    }

    @Override
    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.CHECK_TASK_API, buildRequestBody(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private interface KEYS {
        String TASK_ID = "task_id";
        String GOOGLE_ACCOUNTS = "google_accounts";
        String REVIEW_TEXT = "review_text";
    }
}

/*
 * Reports progress on one task to the server and applies the server's answer to the local task
 * database. call() sends a POST whose body holds the task id and the Google account token payload,
 * passing this object as both the success and the error listener. handleResponse then updates the
 * stored task's status, may delete the task, and may show a message from the server.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTaskAPI extends BaseAPI {
    private final String TAG = UpdateTaskAPI.class.getSimpleName();
    Task task;
    Context context;
    TaskDbHandler taskDbHandler;

    /**
     * The database handler is looked up once here from the given context and reused by
     * handleResponse.
     */
    public UpdateTaskAPI(Context context, Task task) {
        this.context = context;
        this.task = task;
        taskDbHandler = TaskDbHandler.getInstance(context);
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
    void handleResponse(JSONObject jsonObject) {
        try {
            // These checks are not exclusive and run in order: an affiliate-install task is first
            // set to in progress, then set to completed if is_completed is true, then deleted if
            // is_active is false. A reply that is both completed and inactive ends with the row
            // deleted.
            if (task.getType() == Task.TYPE_AFFILIATE_INSTALL) {
                task.setStatus(Task.STATUS_INPROGRESS_TASK);
                taskDbHandler.update(task);
            }
            // getBoolean throws if the key is missing, which skips every later step, including the
            // toast.
            if (jsonObject.getBoolean(KEYS.IS_COMPLETED)) {
                task.setStatus(Task.STATUS_COMPLETED_TASK);
                taskDbHandler.update(task);
            }
            if (!jsonObject.getBoolean(KEYS.IS_ACTIVE)) {
                taskDbHandler.delete(task);
            }
            if (jsonObject.has(KEYS.MESSAGE)) {
                Toast.makeText(context, jsonObject.getString(KEYS.MESSAGE), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
    }

    @Override
    public void call() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, EndPoints.UPDATE_TASK_API, buildRequestBody(), this, this) {

            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        // The timeout is 15000 ms with zero retries, so Volley does not resend a failed POST.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    private interface KEYS {
        String TASK_ID = "task_id";
        String IS_COMPLETED = "is_completed";
        String GOOGLE_ACCOUNTS = "google_accounts";
        String MESSAGE = "message";
        String IS_ACTIVE = "is_active";
    }
}

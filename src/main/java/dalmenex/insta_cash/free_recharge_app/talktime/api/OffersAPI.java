/*
 * Fetches one page of offers with a GET, parses each offer and its tasks from the reply, and
 * mirrors the result into the local offer and task tables. An offer is kept only when it is
 * active, has tasks, still has an active task that is not completed, and has at least one task
 * that passes the filter. Each rejected offer and each filtered-out task is deleted from the
 * database. The kept offers and tasks are bulk inserted afterwards. The wallet amount from the
 * reply and totals recomputed from the task table are then written to preferences, so those totals
 * include the inserts just made.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;
import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersAPI extends BaseAPI {
    private String TAG = OffersAPI.class.getSimpleName();
    Context context;

    /**
     * Marks the request as paginated; call() appends the inherited pageNumber as the page query
     * parameter.
     */
    public OffersAPI(Context context) {
        this.context = context;
        paginated = true;
    }

    @Override
    JSONObject buildRequestBody() {
        // No body is sent; the page is chosen only through the query string.
        return null;
    }

    @Override
    void handleResponse(JSONObject response) {
        // Any missing key or wrong type throws JSONException and ends the loop before the bulk
        // inserts, so the deletions already made stay done while nothing new is inserted.
        try {
            JSONArray offers = response.getJSONArray(KEYS.OFFERS);
            List<Offer> offerList = new ArrayList<>();
            List<Task> taskList = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offerJson = offers.getJSONObject(i);
                boolean isOfferActive = offerJson.getBoolean(KEYS.OFFER_IS_ACTIVE);

                Offer offer = new Offer();
                offer.setId(offerJson.getLong(KEYS.OFFER_ID));
                offer.setName(offerJson.getString(KEYS.OFFER_NAME));
                offer.setPackageName(offerJson.getString(KEYS.OFFER_PACKAGE_NAME));
                offer.setThumbnail(offerJson.getString(KEYS.OFFER_THUMBNAIL));
                offer.setCover(offerJson.getString(KEYS.OFFER_COVER));
                offer.setBrandColor(offerJson.getString(KEYS.OFFER_BRAND_COLOR));
                offer.setInstruction(offerJson.getString(KEYS.OFFER_INSTRUCTION));
                offer.setSortOrder(offerJson.getInt(KEYS.OFFER_SORT_ORDER));
                offer.setHot(offerJson.getBoolean(KEYS.OFFER_IS_HOT));
                offer.setHotText(offerJson.getString(KEYS.OFFER_HOT_TEXT));
                JSONArray taskArray = offerJson.getJSONArray(KEYS.TASKS);

                // Example: an inactive offer, or an active one whose tasks array is empty, goes
                // straight to the else branch and is deleted without its tasks being read.
                if ((isOfferActive) && (taskArray.length() > 0)) {
                    List<Task> tempTaskList = new ArrayList<>();
                    // Starts true and becomes false at the first active task that is not
                    // completed; inactive tasks never affect it, so an offer whose only open tasks
                    // are inactive counts as completed.
                    boolean completedCurrentOffer = true;
                    for (int j = 0; j < taskArray.length(); j++) {
                        JSONObject taskJson = taskArray.getJSONObject(j);
                        boolean isTaskActive = taskJson.getBoolean(KEYS.TASK_IS_ACTIVE);
                        Task task = new Task();
                        task.setId(taskJson.getLong(KEYS.TASK_ID));
                        // The task is linked to its parent by the offer id already parsed, not by
                        // any key in the task JSON.
                        task.setOfferId(offer.getId());
                        task.setName(taskJson.getString(KEYS.TASK_NAME));
                        task.setType(taskJson.getInt(KEYS.TASK_TYPE));
                        task.setAmount((float) taskJson.getDouble(KEYS.TASK_AMOUNT));
                        task.setUrl(taskJson.getString(KEYS.TASK_URL));
                        task.setInstruction(taskJson.getString(KEYS.TASK_INSTRUCTION));
                        task.setSessionTimeout(taskJson.getInt(KEYS.TASK_SESSION_TIMEOUT));
                        task.setUseTime(taskJson.getInt(KEYS.TASK_USE_TIME));
                        task.setOrder(taskJson.getInt(KEYS.TASK_ORDER));
                        if (taskJson.getBoolean(KEYS.TASK_IS_COMPLETED)) {
                            // Other tasks keep the status a new Task starts with.
                            task.setStatus(Task.STATUS_COMPLETED_TASK);
                        }
                        // Any active task that is not completed keeps the offer open
                        if ((isTaskActive) && (task.getStatus() != Task.STATUS_COMPLETED_TASK)) {
                            completedCurrentOffer = false;
                        }
                        // A task is kept only if it is active, its type is in the supported set,
                        // and Utils.isTypeInstallAndAlreadyInstalled returns false for it and the
                        // offer's package; every other task is deleted from the task table.
                        if ((isTaskActive) && (AppConfig.SUPPORTED_TASK_TYPE.contains(task.getType())) && (!Utils.isTypeInstallAndAlreadyInstalled(context, task, offer.getPackageName()))) {
                            tempTaskList.add(task);
                        } else {
                            TaskDbHandler.getInstance(context).delete(task);
                        }
                    }
                    // Example: three tasks, two completed and one active but of an unsupported
                    // type: completedCurrentOffer is false, yet tempTaskList is empty, so the
                    // offer is still deleted.
                    if ((completedCurrentOffer) || (tempTaskList.size() == 0)) {
                        OfferDbHandler.getInstance(context).delete(offer);
                    } else {
                        // The offer and only its filtered tasks are queued together, so stored
                        // tasks always belong to a stored offer.
                        offerList.add(offer);
                        taskList.addAll(tempTaskList);
                    }
                } else {
                    OfferDbHandler.getInstance(context).delete(offer);
                }
            }
            // Both inserts run once after the loop, offers before tasks.
            OfferDbHandler.getInstance(context).bulkInsert(offerList);
            TaskDbHandler.getInstance(context).bulkInsert(taskList);
            // Read after the inserts, so a reply without wallet_amount still stores the offers but
            // skips both totals below.
            MyApplication.getInstance().getPrefManager().setWalletAmount((float) response.getDouble(KEYS.WALLET_AMOUNT));
            // Saving total offers and earned amount in preferences
            MyApplication.getInstance().getPrefManager().setInPrefereneTotalOfferAmount(
                    TaskDbHandler.getInstance(context).getTotalOfferAmount()
            );
            MyApplication.getInstance().getPrefManager().setInPrefereneTotalEarnedAmount(
                    TaskDbHandler.getInstance(context).getTotalEarnedAmount()
            );
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
    }

    @Override
    public void call() {
        // The page number is the only query parameter, and the inherited headers are attached to
        // the request.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, EndPoints.OFFERS_API + "?page=" + pageNumber, buildRequestBody(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        // 30-second timeout with zero retries, so a slow reply fails once instead of resending the
        // request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Offer and task keys share names such as id, name, instruction and is_active; they are read
     * from different JSON objects, the offer object and each task object.
     */
    private interface KEYS {
        String OFFERS = "offers";
        String WALLET_AMOUNT = "wallet_amount";
        String OFFER_ID = "id";
        String OFFER_NAME = "name";
        String OFFER_PACKAGE_NAME = "package_name";
        String OFFER_THUMBNAIL = "thumbnail";
        String OFFER_COVER = "cover";
        String OFFER_BRAND_COLOR = "brand_color";
        String OFFER_INSTRUCTION = "instruction";
        String OFFER_SORT_ORDER = "sort_order";
        String OFFER_IS_HOT = "is_hot";
        String OFFER_HOT_TEXT = "hot_text";
        String OFFER_IS_ACTIVE = "is_active";
        String TASKS = "tasks";
        String TASK_ID = "id";
        String TASK_NAME = "name";
        String TASK_TYPE = "type";
        String TASK_AMOUNT = "amount";
        String TASK_URL = "url";
        String TASK_INSTRUCTION = "instruction";
        String TASK_SESSION_TIMEOUT = "session_timeout";
        String TASK_USE_TIME = "use_time";
        String TASK_ORDER = "order";
        String TASK_IS_COMPLETED = "is_completed";
        String TASK_IS_ACTIVE = "is_active";
    }
}

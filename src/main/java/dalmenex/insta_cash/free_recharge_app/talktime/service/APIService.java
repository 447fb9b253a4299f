/*
 * Runs network requests one intent at a time on the worker thread of an IntentService.
 * onHandleIntent matches the intent's action, reads that action's extra and passes it to the
 * matching handler. Each handler builds a new API object, registers this service as its listener
 * and calls it. The result goes back through the four ApiListener callbacks below.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.VolleyError;

import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.RegisterAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.RegisterGcmAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.UpdateTaskAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

/**
 * Callers start it with one of the ACTION_ constants and put the extra that action reads.
 */
public class APIService extends IntentService implements BaseAPI.ApiListener {

    /**
     * Actions are compared with equals in onHandleIntent. An action that matches none of these
     * three is ignored.
     */
    public static final String ACTION_REGISTER_GCM_TOKEN = "dalmenex.insta_cash.free_recharge_app.talktime.service.action.registergcm";
    public static final String ACTION_UPDATE_TASK = "dalmenex.insta_cash.free_recharge_app.talktime.service.action.updatetask";
    public static final String ACTION_REGISTER = "dalmenex.insta_cash.free_recharge_app.talktime.service.action.register";

    /**
     * EXTRA_TASK must hold a Task put as a Serializable. The other two extras hold strings.
     */
    public static final String EXTRA_TOKEN = "dalmenex.insta_cash.free_recharge_app.talktime.service.extra.token";
    public static final String EXTRA_TASK = "dalmenex.insta_cash.free_recharge_app.talktime.service.extra.task";
    public static final String EXTRA_VERIFICATION_CODE = "dalmenex.insta_cash.free_recharge_app.talktime.service.extra.verificationcode";

    /**
     * Each field keeps the API object made by the most recent intent of its kind. A later intent
     * of the same kind replaces it.
     */
    UpdateTaskAPI updateTaskApi;
    RegisterGcmAPI registerGcmApi;
    RegisterAPI registerApi;


    /**
     * The name passed to IntentService names its worker thread.
     */
    public APIService() {
        super("APIService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_TASK.equals(action)) {
                // The cast needs the extra to be a Task, as AppUsageService.markTaskComplete puts
                // it.
                final Task param = (Task) intent.getSerializableExtra(EXTRA_TASK);
                handleActionUpdateTask(param);
            } else if (ACTION_REGISTER_GCM_TOKEN.equals(action)) {
                final String param = intent.getStringExtra(EXTRA_TOKEN);
                handleActionRegisterGcmToken(param);
            } else if (ACTION_REGISTER.equals(action)) {
                final String verificationCode = intent.getStringExtra(EXTRA_VERIFICATION_CODE);
                handleActionRegister(verificationCode);
            }
        }
    }

    /**
     * Sends the token through RegisterGcmAPI. Unlike the other two handlers, it passes no context.
     */
    private void handleActionRegisterGcmToken(String token) {
        registerGcmApi = new RegisterGcmAPI(token);
        registerGcmApi.setApiListener(this);
        registerGcmApi.call();
    }

    private void handleActionUpdateTask(Task task) {
        updateTaskApi = new UpdateTaskAPI(this, task);
        updateTaskApi.setApiListener(this);
        updateTaskApi.call();
    }

    private void handleActionRegister(String verificationCode) {
        registerApi = new RegisterAPI(this, verificationCode);
        registerApi.setApiListener(this);
        registerApi.call();
    }


    @Override
    public void onSuccessful() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onParsedData(Object parsedData) {

    }

    @Override
    public void onVolleyError(VolleyError error) {

    }
}

/*
 * Receives GCM push messages and dispatches them by sender and by the "type" field of the payload.
 * A message from the global topic becomes a plain notification whatever its type. Other messages
 * are routed by type code: "0" shows a notification, "1" marks a stored task completed, and "2"
 * saves a new wallet amount and then shows a notification. Notifications reopen MainActivity
 * through the intent built by getDefaultIntent.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import dalmenex.insta_cash.free_recharge_app.talktime.activity.MainActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Keys read from the incoming data Bundle.
     */
    final String typeKey = "type";
    final String titleKey = "title";
    final String messageKey = "message";
    final String amountKey = "amount";
    final String taskIdKey = "task_id";

    /**
     * Values of the "type" field that onMessageReceived compares against.
     */
    final String generalTypeCode = "0";
    final String taskCompleteTypeCode = "1";
    final String walletUpdateTypeCode = "2";
    final String unusedTypeCode = "3";

    private final String TAG = MyGcmListenerService.class.getSimpleName();

    /**
     * Intent used for a notification tap: the flags clear any existing task and start MainActivity
     * fresh in a new one, and the is_from_notification extra marks the launch as coming from a
     * notification.
     */
    private Intent getDefaultIntent() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("is_from_notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void handleGeneralType(String title, String message) {
        MyApplication.getInstance().getNotificationUtil().showNotificationMessage(title, message,
                getDefaultIntent());
    }

    private void handleMessage(String message) {
        MyApplication.getInstance().getAppUpdateAndMessageUtil().showAlertDialog(message, false);
    }

    /**
     * Marks the locally stored task completed and shows no notification for this type.
     */
    private void handleTaskCompleteType(long taskId) {
        TaskDbHandler taskDbHandler = new TaskDbHandler(getApplicationContext());
        taskDbHandler.updateStatus(taskId, Task.STATUS_COMPLETED_TASK);
    }

    /**
     * The amount is stored first, so the wallet value is already updated when the notification
     * appears.
     */
    private void handleWalletUpdate(float amount, String title, String message){
        MyApplication.getInstance().getPrefManager().setWalletAmount(amount);
        handleGeneralType(title, message);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String type = data.getString(typeKey);
        String title = data.getString(titleKey);
        String message = data.getString(messageKey);

        // Topic messages skip the type switch, so a global broadcast needs no type field.
        if (from.startsWith("/topics/global")){
            handleGeneralType(title, message);
        } else {
            switch (type){
                case generalTypeCode:
                    handleGeneralType(title, message);
                    break;
                case taskCompleteTypeCode:
                    // task_id and amount arrive as strings and are parsed here. For example, "42"
                    // becomes task 42L and "10.5" becomes 10.5f. A missing or non-numeric value
                    // makes the parse throw.
                    String taskId = data.getString(taskIdKey);
                    handleTaskCompleteType(Long.parseLong(taskId));
                    break;
                case walletUpdateTypeCode:
                    String amount = data.getString(amountKey);
                    handleWalletUpdate(Float.parseFloat(amount), title, message);
                    break;
            }
        }
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // Services started during setup are cleared so getNextStartedService sees only what the
        // test triggers.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void registrationStoresTokenAndRegistersItAtBackend() throws Exception {
        TestSupport.signIn("9810000015");
        // Signing in may start services of its own, so those are cleared too.
        shadowOf(app).clearStartedServices();
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        String token = MyApplication.getInstance().getPrefManager().getGcmToken();
        assertFalse(token.isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(APIService.class.getName(), started.getComponent().getClassName());
        assertEquals(APIService.ACTION_REGISTER_GCM_TOKEN, started.getAction());
        assertEquals(token, started.getStringExtra(APIService.EXTRA_TOKEN));

        // The same token again is not sent again.
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        // Null means APIService was not started a second time.
        assertNull(shadowOf(app).getNextStartedService());

        // Runs the captured intent through APIService to reach the backend.
        Robolectric.buildService(APIService.class, started).create().startCommand(0, 1);
        TestSupport.pumpUntil(() -> server.lastRequest("api/accounts/register_gcm/") != null
                && token.equals(server.lastRequest("api/accounts/register_gcm/").optString("gcm_token")));
    }

    @Test
    public void tokenRefreshRestartsRegistration() {
        // A token refresh only starts RegistrationIntentService again.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Delivers a message as the GcmListenerService stand-in reads it; returns what it notified. */
    private String push(String from, String... data) {
        Intent intent = new Intent(app, MyGcmListenerService.class).putExtra("from", from);
        // Data comes as alternating key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Cleared so that the next push sees only its own notification.
        manager.cancelAll();
        // Null means the message posted nothing.
        if (posted.isEmpty()) return null;
        assertEquals(1, posted.size());
        // Returned as "title/text".
        return posted.get(0).extras.getString(Notification.EXTRA_TITLE) + "/"
                + posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private int status() {
        return ((Task) TaskDbHandler.getInstance(app).get(1002)).getStatus();
    }

    @Test
    public void messagesNotifyCompleteTasksAndUpdateWallet() {
        // Task 1002 starts with the default status 0.
        ContentValues t = new ContentValues();
        t.put("_id", 1002); t.put("offer_id", 101); t.put("name", "Review"); t.put("type", 5);
        t.put("amount", 5); t.put("instruction", "i"); t.put("url", "u");
        app.getContentResolver().insert(AppContentProvider.URI_TASK, t);

        // Type 0 from a direct sender is a plain notification.
        assertEquals("Hello/New offers", push("123", "type", "0", "title", "Hello", "message", "New offers"));
        // Anything from the global topic is a plain notification, whatever its type.
        assertEquals("T/Global", push("/topics/global", "type", "1", "task_id", "1002", "title", "T", "message", "Global"));
        assertEquals(0, status());
        // Type 1 from a direct sender completes the named task and posts no notification.
        assertNull(push("123", "type", "1", "task_id", "1002", "title", "T", "message", "Done"));
        assertEquals(Task.STATUS_COMPLETED_TASK, status());
        // Type 2 sets the wallet to the sent amount and also notifies.
        assertEquals("Wallet/Credited", push("123", "type", "2", "amount", "12.5", "title", "Wallet", "message", "Credited"));
        assertEquals(12.5f, MyApplication.getInstance().getPrefManager().getWalletAmount(), 0.001);
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.api.OffersAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.service.FloatingViewService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailActivityTest {
    private static final String REVIEW = "Great music app, easy to use and lots of songs!";
    private BackendServer server;
    private MyApplication app;
    private TaskDbHandler tasks;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        app = MyApplication.getInstance();
        tasks = TaskDbHandler.getInstance(app);
    }

    /** Signs in, fetches the offers as the home screen does and opens one stored offer. */
    private OfferDetailActivity open(String number, long offerId, long... doneTasks) throws Exception {
        TestSupport.signIn(number);
        new OffersAPI(app).call();
        TestSupport.pumpUntil(() -> OfferDbHandler.getInstance(app).get(offerId) != null);
        for (long id : doneTasks) tasks.updateStatus(id, 2);
        Intent intent = new Intent(app, OfferDetailActivity.class)
                .putExtra("offer", OfferDbHandler.getInstance(app).get(offerId));
        return Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
    }

    private static String message(Dialog dialog) {
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void reviewTaskAsksForOverlayThenCopiesServerReviewAndFloatsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        OfferDetailActivity detail = open("9811000061", 101, 1001);
        Button action = detail.findViewById(R.id.action_button);
        assertEquals("Rate Melody Music", action.getText().toString());
        action.performClick();
        assertEquals("Please provide us with Permit drawing over other app permission.",
                message(ShadowDialog.getLatestDialog()));

        ShadowSettings.setCanDrawOverlays(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        action.performClick();
        TestSupport.pumpUntil(() -> REVIEW.equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(1002, server.lastRequest("api/offers/check_task/").getLong("task_id"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog posts its button click
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(REVIEW, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(REVIEW, app.getPrefManager().getReviewSuggestions());
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!FloatingViewService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(REVIEW, service.getStringExtra("reviewSuggestion"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://partner.example/music/review", view.getDataString());

        // Once the review is done the usage task is next, shown with its remaining time.
        tasks.updateStatus(1002, 2);
        TestSupport.pumpUntil(() -> action.getText().toString().equals("USE FOR 60 seconds"));
    }

    @Test
    public void referTaskSharesTaskUrlAndButtonGoesWhenAllTasksDone() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        OfferDetailActivity detail = open("9811000062", 103);
        Button action = detail.findViewById(R.id.action_button);
        assertEquals("Refer a friend", action.getText().toString());
        action.performClick();
        final Intent[] started = new Intent[1];
        TestSupport.pumpUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://partner.example/pay/refer"));

        tasks.updateStatus(1008, 2);
        TestSupport.pumpUntil(() -> action.getText().toString().equals("Visit Friend Pay"));
        tasks.updateStatus(1009, 2);
        TestSupport.pumpUntil(() -> action.getVisibility() == View.GONE);
    }
}

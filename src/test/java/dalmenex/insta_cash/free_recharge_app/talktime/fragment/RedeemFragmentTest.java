package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.MainActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.api.UpdateTaskAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedeemFragmentTest {
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    private void redeem(String amount) {
        TextInputLayout layout = main.findViewById(R.id.amount_text_input);
        layout.getEditText().setText(amount);
        main.findViewById(R.id.recharge_button).performClick();
    }

    /**
     * ProgressDialog is itself an AlertDialog, so this waits for the first alert that is not the
     * progress one. The reset makes the next call wait for a new dialog.
     */
    private String answer() throws Exception {
        TestSupport.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void checksAmountThenRedeemsWithinWalletAndRefusesAboveIt() throws Exception {
        TestSupport.signIn("9811000008");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Earn 5 through the app's own task completion call.
        Task task = new Task();
        task.setId(1001);
        task.setType(1);
        new UpdateTaskAPI(main, task).call();
        // The toast confirms the credit, leaving the wallet at 5.
        TestSupport.pumpUntil(() -> "\u20b95 added to your wallet".equals(ShadowToast.getTextOfLatestToast()));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_redeem));
        shadowOf(Looper.getMainLooper()).idle();
        // The mobile number is prefilled from the signed-in number.
        assertEquals("9811000008", ((TextInputLayout) main.findViewById(R.id.mobile_number_text_input))
                .getEditText().getText().toString());
        // Saved so that assertSame below proves the invalid amounts sent no request.
        JSONObject before = server.lastRequest("api/redeem/");
        TextInputLayout amount = main.findViewById(R.id.amount_text_input);
        // An empty amount and a non-numeric one give different field errors, and neither opens a
        // dialog.
        redeem("");
        assertEquals("Mandatory field.", amount.getError().toString());
        redeem("abc");
        assertEquals("Invalid amount!", amount.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(before, server.lastRequest("api/redeem/"));

        // 3 is within the wallet of 5 and leaves 2.
        redeem("3");
        assertEquals("\u20b93 will be sent to 9811000008 shortly", answer());
        JSONObject details = server.lastRequest("api/redeem/").getJSONObject("details");
        assertEquals(3, details.getInt("amount"));
        assertEquals("9811000008", details.getString("mobile_number"));
        // 4 is above the remaining 2, so it is refused and the balance is shown.
        redeem("4");
        assertEquals("Your wallet has only \u20b92", answer());
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.api.VerifySmsAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.PlaceholderFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;
import dalmenex.insta_cash.free_recharge_app.talktime.util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 4: sign-in screen, waiting screen and registration through APIService. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String EXTRA_CODE = "dalmenex.insta_cash.free_recharge_app.talktime.service.extra.verificationcode";
    private BackendServer server;
    private Application app;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = MyApplication.getInstance().getPrefManager();
        shadowOf(app).clearStartedServices(); // MyApplication starts RegistrationIntentService
    }

    @Test
    public void loginStoresNumberPostsVerifySmsAndOpensWaiting() throws Exception {
        String number = "9700100001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((TextInputLayout) login.findViewById(R.id.mobile_number_text_input)).getEditText().setText(number);
        login.findViewById(R.id.login_button).performClick();

        assertEquals(WaitingActivity.class.getName(), awaitActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(number, prefs.getMobileNumber());
        JSONObject sent = server.lastRequest("api/accounts/verify_sms/");
        assertEquals(number, sent.getString("mobile_number"));
        // The backend's integrity answer is what the waiting screen reads later.
        JSONObject integrity = sent.getJSONObject("device_integrity");
        boolean expected = !integrity.optString("safteynet_token").isEmpty();
        for (String flag : new String[]{"root_beer", "is_emulator", "is_debugged", "is_monkey", "is_taint_tracking"}) {
            expected &= !integrity.getBoolean(flag);
        }
        assertEquals(expected, prefs.getDeviceIntegrity());
    }

    @Test
    public void emptyNumberIsRefusedAndExistingAccountSkipsToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout field = login.findViewById(R.id.mobile_number_text_input);
        field.getEditText().setText("   ");
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mandatory field.", String.valueOf(field.getError()));
        assertNull(prefs.getMobileNumber());
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.setMobileNumber("9700100002");
        MyApplication.getInstance().getAccountUtil().createAccount("token-x");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void waitingScreenCountsDownTurnsPagesAndRegistersOrResends() {
        prefs.setDeviceIntegrity(true);
        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        TextView timer = waiting.findViewById(R.id.timer_text_view);
        ProgressBar progress = waiting.findViewById(R.id.progress_bar);
        ViewPager pager = waiting.findViewById(R.id.pager);
        View codeField = waiting.findViewById(R.id.verification_code);
        assertTrue(timer.getText().toString().matches("1(19|20) sec"));

        // The pager turns by itself (1.5 s first, then every 2 s) and wraps; each page is a PlaceholderFragment.
        StringBuilder pages = new StringBuilder();
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            pages.append(pager.getCurrentItem());
            for (Fragment f : waiting.getSupportFragmentManager().getFragments()) {
                if (f instanceof PlaceholderFragment && f.getView() != null) shown.add(f.getArguments().getInt("POSITION"));
            }
        }
        assertEquals("120", pages.toString());
        assertEquals(3, shown.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
        assertEquals(View.GONE, codeField.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timer.getText().toString().matches("(89|90) sec"));
        assertEquals(25, progress.getProgress());
        assertEquals(View.VISIBLE, codeField.getVisibility());

        ((TextInputLayout) codeField).getEditText().setText("482913");
        waiting.findViewById(R.id.register_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(APIService.class.getName(), service.getComponent().getClassName());
        assertEquals(APIService.ACTION_REGISTER, service.getAction());
        assertEquals("482913", service.getStringExtra(EXTRA_CODE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.resend_button).getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
        waiting.findViewById(R.id.resend_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeFieldStaysHiddenWithoutDeviceIntegrity() {
        prefs.setDeviceIntegrity(false);
        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(View.GONE, waiting.findViewById(R.id.verification_code).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.register_button).getVisibility());
    }

    @Test
    public void registerActionCreatesAccountAndOpensMain() throws Exception {
        String number = "9700100003";
        prefs.setMobileNumber(number);
        prefs.setReferrerCode("REF123");
        prefs.setWalletAmount(99f);
        new VerifySmsAPI(number).call();
        TestSupport.pumpUntil(() -> server.codeFor(number) != null);
        String code = server.codeFor(number);

        Intent next = register(code);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        JSONObject sent = server.lastRequest("api/accounts/register/");
        assertEquals(number, sent.getString("mobile_number"));
        assertEquals(code, sent.getString("verification_code"));
        assertEquals("REF123", sent.getString("referrer_code"));
        assertTrue(MyApplication.getInstance().getAccountUtil().hasAccount());
        assertEquals(number, MyApplication.getInstance().getAccountUtil().getAccount().name);
        assertFalse(MyApplication.getInstance().getAccountUtil().getAuthToken().isEmpty());
        assertTrue(prefs.getReferralCode().matches("[A-Z0-9]{4,}"));
        assertEquals(0f, prefs.getWalletAmount(), 0.001);
        assertFalse(prefs.getGoogleAdvertiserId().isEmpty());
    }

    @Test
    public void wrongCodeReturnsToLoginWithoutAccount() throws Exception {
        prefs.setMobileNumber("9700100004"); // never sent a code: any code is wrong
        Intent next = register("123456");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(MyApplication.getInstance().getAccountUtil().hasAccount());
    }

    private Intent register(String code) throws Exception {
        Intent intent = new Intent(app, APIService.class).setAction(APIService.ACTION_REGISTER).putExtra(EXTRA_CODE, code);
        Robolectric.buildService(APIService.class, intent).create().startCommand(0, 1);
        return awaitActivity();
    }

    private Intent awaitActivity() throws Exception {
        Intent[] next = new Intent[1];
        TestSupport.pumpUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}

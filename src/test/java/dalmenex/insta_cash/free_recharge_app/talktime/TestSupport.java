package dalmenex.insta_cash.free_recharge_app.talktime;

import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.DatabaseHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: one backend stand-in per sandbox, fresh database handlers per test, and a
 * main-looper pump for Volley's replies.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in once and points EndPoints at it; call before the app touches EndPoints.
     * Also drops the handlers' singletons, which keep the previous test's Context.
     */
    public static BackendServer setUp() throws Exception {
        if (server == null) {
            server = BackendServer.start();
            System.setProperty("talktime.base_url", server.baseUrl());
        }
        for (Class<?> c : new Class<?>[]{DatabaseHandler.class, OfferDbHandler.class, TaskDbHandler.class}) {
            Field f = c.getDeclaredField("singleton");
            f.setAccessible(true);
            f.set(null, null);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void pumpUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs the number in at the stand-in directly and stores the account as RegisterAPI does. */
    public static String signIn(String mobileNumber) throws Exception {
        post("api/accounts/verify_sms/", new JSONObject().put("mobile_number", mobileNumber));
        JSONObject reply = post("api/accounts/register/", new JSONObject()
                .put("mobile_number", mobileNumber)
                .put("verification_code", server.codeFor(mobileNumber)));
        String token = reply.getString("token");
        MyApplication.getInstance().getPrefManager().setMobileNumber(mobileNumber);
        MyApplication.getInstance().getAccountUtil().createAccount(token);
        return token;
    }

    private static JSONObject post(String path, JSONObject body) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

/*
 * Registers the device with the server after verification by posting the stored mobile number, the
 * verification code, referrer and tracking strings, a device-info object built from Build fields
 * and the telephony device id, the Google account payload and the push token. On success, if no
 * account exists yet, it creates one from the returned token and stores the referral code and
 * wallet amount. It then fetches the advertiser id on a background thread, and only after that
 * opens the main screen and notifies the listener. Any network error sends the user back to the
 * login screen.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.insta_cash.free_recharge_app.talktime.activity.LoginActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.MainActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAPI extends BaseAPI {
    private String TAG = RegisterAPI.class.getSimpleName();
    Context context;
    String verificationCode;

    public RegisterAPI(Context context, String verificationCode) {
        this.context = context;
        this.verificationCode = verificationCode;
    }

    @Override
    JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The country code is always the fixed string 91, whatever number is stored.
            jsonObject.put(RegisterAPI.KEYS.COUNTRY_CODE, "91");
            jsonObject.put(RegisterAPI.KEYS.MOBILE_NUMBER, MyApplication.getInstance().getPrefManager().getMobileNumber());
            jsonObject.put(RegisterAPI.KEYS.VERIFICATION_CODE, this.verificationCode);
            jsonObject.put(RegisterAPI.KEYS.REFERRER_CODE, MyApplication.getInstance().getPrefManager().getReferrerCode());
            jsonObject.put(KEYS.TRACKING_INFO, MyApplication.getInstance().getPrefManager().getRawRefer());
            JSONObject payloadDeviceInfo = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Precondition: the phone-state permission must be granted, since getDeviceId throws
            // SecurityException without it and only JSONException is caught here.
            String imeino = tm.getDeviceId();
            payloadDeviceInfo.put(RegisterAPI.KEYS.IMEI, imeino);
            payloadDeviceInfo.put(RegisterAPI.KEYS.BOARD, Build.BOARD);
            payloadDeviceInfo.put(RegisterAPI.KEYS.BOOTLOADER, Build.BOOTLOADER);
            payloadDeviceInfo.put(RegisterAPI.KEYS.BRAND, Build.BRAND);
            payloadDeviceInfo.put(RegisterAPI.KEYS.CPU_ABI, Build.CPU_ABI);
            payloadDeviceInfo.put(RegisterAPI.KEYS.CPU_ABI2, Build.CPU_ABI2);
            payloadDeviceInfo.put(RegisterAPI.KEYS.DEVICE, Build.DEVICE);
            payloadDeviceInfo.put(RegisterAPI.KEYS.DISPLAY, Build.DISPLAY);
            payloadDeviceInfo.put(RegisterAPI.KEYS.FINGERPRINT, Build.FINGERPRINT);
            payloadDeviceInfo.put(RegisterAPI.KEYS.HARDWARE, Build.HARDWARE);
            payloadDeviceInfo.put(RegisterAPI.KEYS.HOST, Build.HOST);
            payloadDeviceInfo.put(RegisterAPI.KEYS.BUILD_ID, Build.ID);
            payloadDeviceInfo.put(RegisterAPI.KEYS.MANUFACTURER, Build.MANUFACTURER);
            payloadDeviceInfo.put(RegisterAPI.KEYS.MODEL, Build.MODEL);
            payloadDeviceInfo.put(RegisterAPI.KEYS.PRODUCT, Build.PRODUCT);
            payloadDeviceInfo.put(RegisterAPI.KEYS.RADIO, Build.RADIO);
            payloadDeviceInfo.put(RegisterAPI.KEYS.SERIAL, Build.SERIAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The supported ABI lists only exist from API 21
                payloadDeviceInfo.put(RegisterAPI.KEYS.SUPPORTED_32_BIT_ABIS, TextUtils.join(", ", Build.SUPPORTED_32_BIT_ABIS));
                payloadDeviceInfo.put(RegisterAPI.KEYS.SUPPORTED_64_BIT_ABIS, TextUtils.join(", ", Build.SUPPORTED_64_BIT_ABIS));
            }
            payloadDeviceInfo.put(RegisterAPI.KEYS.TAGS, Build.TAGS);
            // Build.TIME is a long in milliseconds and is stored as a number.
            payloadDeviceInfo.put(RegisterAPI.KEYS.TIME, Build.TIME);
            payloadDeviceInfo.put(RegisterAPI.KEYS.TYPE, Build.TYPE);
            payloadDeviceInfo.put(RegisterAPI.KEYS.USER, Build.USER);
            payloadDeviceInfo.put(RegisterAPI.KEYS.VERSION_CODENAME, Build.VERSION.CODENAME);
            payloadDeviceInfo.put(RegisterAPI.KEYS.VERSION_INCREMENTAL, Build.VERSION.INCREMENTAL);
            payloadDeviceInfo.put(RegisterAPI.KEYS.VERSION_RELEASE, Build.VERSION.RELEASE);
            // The SDK level is sent as a string by joining it to an empty string, e.g. 21 becomes
            // "21", unlike TIME, which stays numeric.
            payloadDeviceInfo.put(RegisterAPI.KEYS.VERSION_SDK, "" + Build.VERSION.SDK_INT);
            jsonObject.put(RegisterAPI.KEYS.DEVICE_INFO, payloadDeviceInfo);
            // The account payload comes from the inherited generateGoogleTokenPayload.
            jsonObject.put(RegisterAPI.KEYS.GOOGLE_ACCOUNTS, generateGoogleTokenPayload());
            jsonObject.put(RegisterAPI.KEYS.GCM_TOKEN, MyApplication.getInstance().getPrefManager().getGcmToken());
        } catch (JSONException e) {
            // A JSONException stops filling fields, but the partial object is still returned and
            // posted.
            MyApplication.getInstance().trackException(e);
        }

        return jsonObject;
    }

    @Override
    void handleVolleyError(VolleyError error) {
        // After the inherited error handling, a network error always restarts the login screen;
        // SINGLE_TOP with CLEAR_TOP reuses a login activity already in the stack and drops those
        // above it, and NEW_TASK lets a non-activity context start it.
        super.handleVolleyError(error);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    void handleResponse(JSONObject response) {
        try {
            // The token is read before the account check, so a reply without a token fails even
            // when an account already exists.
            String token = response.getString(RegisterAPI.KEYS.TOKEN);
            // When an account already exists the reply is ignored: no preferences change, no
            // screen opens and the listener is not called.
            if (!MyApplication.getInstance().getAccountUtil().hasAccount()) {
                final Account account = MyApplication.getInstance().getAccountUtil().createAccount(token);
                // If referral_code or wallet_amount is missing, the account is already created but
                // the AsyncTask never starts, so the app stays on the current screen.
                MyApplication.getInstance().getPrefManager().setReferralCode(response.getString(KEYS.REFERRAL_CODE));
                MyApplication.getInstance().getPrefManager().setWalletAmount((float) response.getDouble(KEYS.WALLET_AMOUNT));
                // The advertiser id lookup runs off the main thread; opening the main screen waits
                // for it in onPostExecute, which runs on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String ad_id = Utils.getGoogleAdvertiserId();
                        // A null or empty id leaves the stored value unchanged.
                        if (!TextUtils.isEmpty(ad_id)) {
                            MyApplication.getInstance().getPrefManager().setGoogleAdvertiserId(ad_id);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK clears the back stack, so pressing
                        // back from the main screen does not return to login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        if (listener != null) {
                            // account is final so this anonymous class can capture it; the
                            // listener receives the account object itself.
                            listener.onParsedData(account);
                        }
                        super.onPostExecute(aVoid);
                    }
                }.execute();
            }
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
    }

    @Override
    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, EndPoints.REGISTER_API, buildRequestBody(), RegisterAPI.this, RegisterAPI.this) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        // 30-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private interface KEYS {
        String REFERRAL_CODE = "referral_code";
        String WALLET_AMOUNT = "wallet_amount";
        String TOKEN = "token";
        String COUNTRY_CODE = "country_code";
        String MOBILE_NUMBER = "mobile_number";
        String VERIFICATION_CODE = "verification_code";
        String REFERRER_CODE = "referrer_code";
        String DEVICE_INFO = "device_info";
        String IMEI = "imei";
        String BOARD = "board";
        String BOOTLOADER = "bootloader";
        String BRAND = "brand";
        String CPU_ABI = "cpu_abi";
        String CPU_ABI2 = "cpu_abi2";
        String DEVICE = "device";
        String DISPLAY = "display";
        String FINGERPRINT = "fingerprint";
        String HARDWARE = "hardware";
        String HOST = "host";
        String BUILD_ID = "build_id";
        String MANUFACTURER = "manufacturer";
        String MODEL = "model";
        String PRODUCT = "product";
        String RADIO = "radio";
        String SERIAL = "serial";
        String SUPPORTED_32_BIT_ABIS = "supported_32_bit_abis";
        String SUPPORTED_64_BIT_ABIS = "supported_64_bit_abis";
        String TAGS = "tags";
        String TIME = "time";
        String TYPE = "type";
        String USER = "user";
        String VERSION_CODENAME = "version_codename";
        String VERSION_INCREMENTAL = "version_incremental";
        String VERSION_RELEASE = "version_release";
        String VERSION_SDK = "version_sdk";
        String GOOGLE_ACCOUNTS = "google_accounts";
        String GCM_TOKEN = "gcm_token";
        String TRACKING_INFO = "tracking_info";
    }
}

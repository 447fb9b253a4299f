/*
 * Verifies a mobile number with the server after first getting a SafetyNet attestation for the
 * device. call() connects a GoogleApiClient and, once it is connected, builds a nonce from the
 * current time and asks SafetyNet to attest. On success it stores the JWS result as the SafetyNet
 * token, disconnects, and on an AsyncTask posts the number, that token, the root and emulator
 * probe results, the nonce, the account tokens and the device id. A failed attestation or a
 * suspended connection disconnects and passes an error to listener if one is set. handleResponse
 * saves the server's device_integrity flag in preferences.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.scottyab.rootbeer.RootBeer;

import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.util.antiemulator.AntiEmulatorUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySmsAPI extends BaseAPI implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * nonce stays null until onConnected sets it, and buildRequestBody reads it, so the body is
     * only complete when built after that point, as call() does.
     */
    String mobileNumber, nonce;
    private GoogleApiClient mGoogleApiClient;
    private String mResult;
    private final Random mRandom = new SecureRandom();

    /**
     * Returns 24 fresh random bytes followed by the bytes of the given string in the platform
     * default charset. For example, a 13-digit timestamp string gives an array of 24 + 13 = 37
     * bytes.
     */
    private byte[] getRequestNonce(String nonce) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonceData = new byte[24];
        mRandom.nextBytes(nonceData);
        try {
            bytes.write(nonceData);
            bytes.write(nonce.getBytes());
        } catch (IOException e) {
            return null;
        }

        return bytes.toByteArray();
    }

    private String TAG = VerifySmsAPI.class.getSimpleName();

    public VerifySmsAPI(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    JSONObject buildRequestBody() {
        JSONObject requestBody = new JSONObject();
        try {
            // The country code is fixed to 91 for every request.
            requestBody.put(KEYS.COUNTRY_CODE, "91");
            requestBody.put(KEYS.MOBILE_NUMBER, mobileNumber);
            JSONObject deviceIntegrity = new JSONObject();
            // This reads the token the success callback stored just before building the body, so
            // it belongs to the current attestation.
            deviceIntegrity.put(KEYS.SAFTEYNET_TOKEN, MyApplication.getInstance().getPrefManager().getSafetynetToken());
            deviceIntegrity.put(KEYS.ROOT_BEER, checkDeviceRootedOrNot());
            // Each probe runs at the moment the body is built, on the AsyncTask thread.
            deviceIntegrity.put(KEYS.IS_EMULATOR, AntiEmulatorUtil.isQEmuEnvDetected());
            deviceIntegrity.put(KEYS.IS_DEBUGGED, AntiEmulatorUtil.isDebugged());
            deviceIntegrity.put(KEYS.IS_MONKEY, AntiEmulatorUtil.isMonkeyDetected());
            deviceIntegrity.put(KEYS.IS_TAINT_TRACKING, AntiEmulatorUtil.isTaintTrackingDetected());
            deviceIntegrity.put(KEYS.EMULATOR_CHECK_LOG, AntiEmulatorUtil.getLogString());
            deviceIntegrity.put(KEYS.NONCE, nonce);
            requestBody.put(KEYS.DEVICE_INTEGRITY, deviceIntegrity);
            requestBody.put(KEYS.GOOGLE_ACCOUNTS, generateGoogleTokenPayload());
            TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission to be granted before this runs.
            requestBody.put(KEYS.IMEI, telephonyManager.getDeviceId());
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
        return requestBody;
    }

    @Override
    void handleResponse(JSONObject jsonObject) {
        try {
            // If device_integrity is missing or not a boolean, the stored flag is left unchanged
            // and the exception is only tracked.
            MyApplication.getInstance().getPrefManager()
                    .setDeviceIntegrity(jsonObject.getBoolean(KEYS.DEVICE_INTEGRITY));
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
    }

    @Override
    public void call() {
        // SafetyNet.API must be added to the client for the attest call in onConnected to work.
        mGoogleApiClient = new GoogleApiClient.Builder(MyApplication.getInstance()).addApi(SafetyNet.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        /*
                         * Once connected, request a SafetyNet attestation. The nonce is built
                         * from the current timestamp plus random bytes.
                         */
                        nonce = System.currentTimeMillis() + "";

                        byte[] nonceData = getRequestNonce(nonce);

                        // The result arrives asynchronously in the callback below, and only that
                        // callback sends the HTTP request.
                        SafetyNet.SafetyNetApi.attest(mGoogleApiClient, nonceData)
                                .setResultCallback(new ResultCallback<SafetyNetApi.AttestationResult>() {
                                    @Override
                                    public void onResult
                                            (SafetyNetApi.
                                                     AttestationResult result) {
                                        Status status = result.getStatus();

                                        if (status.isSuccess()) {
                                            // The JWS string is kept in mResult so the background
                                            // task can store it.
                                            mResult = result.getJwsResult();

                                            // The request is built off the main thread because
                                            // buildRequestBody runs all the root and emulator
                                            // probes before Volley queues the POST.
                                            new AsyncTask() {
                                                @Override
                                                protected Object doInBackground(Object[] params) {
                                                    MyApplication.getInstance().getPrefManager().setSafetyNetToken(mResult);

                                                    // The client is disconnected once the token is
                                                    // stored, since the POST does not use it.
                                                    mGoogleApiClient.disconnect();

                                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                                            (Request.Method.POST, EndPoints.VERIFY_SMS_API, buildRequestBody(), VerifySmsAPI.this, VerifySmsAPI.this) {

                                                        @Override
                                                        public Map<String, String> getHeaders() {
                                                            return buildHeaders();
                                                        }
                                                    };
                                                    // The timeout is 10000 ms with zero retries.
                                                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                            10000,
                                                            0,
                                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                    MyApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
                                                    return null;
                                                }
                                            }.execute();
                                        } else {
                                            // In this branch no verification request is sent, and
                                            // the error text reaches the caller only through
                                            // listener.
                                            mResult = null;
                                            mGoogleApiClient.disconnect();
                                            if (listener != null)
                                                listener.onError("Oops!! Found problem in connecting. Check your internet connection and try again");
                                        }
                                    }

                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection takes the same error path, and the connection is
                        // not retried.
                        mGoogleApiClient.disconnect();
                        if (listener != null)
                            listener.onError("Oops!! Found problem in connecting. Check your internet connection and try again");
                    }
                }).build();

        mGoogleApiClient.connect();
    }

    /**
     * Returns true if at least one of the eight RootBeer checks reports root, and this value is
     * sent as root_beer.
     */
    public boolean checkDeviceRootedOrNot() {
        RootBeer rootBeer = new RootBeer(MyApplication.getInstance());

        // Non-short-circuit OR: every check runs
        boolean rootDetected = rootBeer.detectRootManagementApps()
                | rootBeer.detectPotentiallyDangerousApps()
                | rootBeer.checkForBinary("su")
                | rootBeer.checkForDangerousProps()
                | rootBeer.checkForRWPaths()
                | rootBeer.detectTestKeys()
                | rootBeer.checkSuExists()
                | rootBeer.checkForRootNative();
        return rootDetected;
    }

    /**
     * Left empty, so a failed connect reaches neither listener nor onConnected, and no request is
     * sent.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * These strings are the JSON field names on the wire and must match what the server reads,
     * exactly as spelled.
     */
    private interface KEYS {
        String COUNTRY_CODE = "country_code";
        String MOBILE_NUMBER = "mobile_number";
        String DEVICE_INTEGRITY = "device_integrity";
        String SAFTEYNET_TOKEN = "safteynet_token";
        String ROOT_BEER = "root_beer";
        String IS_EMULATOR = "is_emulator";
        String IS_DEBUGGED = "is_debugged";
        String IS_MONKEY = "is_monkey";
        String IS_TAINT_TRACKING = "is_taint_tracking";
        String EMULATOR_CHECK_LOG = "emulator_check_log";
        String NONCE = "nonce";
        String GOOGLE_ACCOUNTS = "google_accounts";
        String IMEI = "imei";
    }
}

/*
 * Keeps the app's small persistent state (wallet and earnings totals, task counts, sync and fetch
 * times, tokens, phone number, referral data and some default texts) in one private
 * SharedPreferences file named "pref". A single editor is made in the constructor and shared by
 * every setter, and each setter commits right away, so a value is on disk when the setter returns.
 * Getters read straight from the preferences and return a fixed default when a key is absent.
 * resetPreferences wipes the file but carries over three values, and a change listener can be
 * hooked onto the same file.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class PrefManager {
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so this
     * reference keeps the listener alive while this manager lives.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    final String prefName = "pref";
    final int prefMode = Context.MODE_PRIVATE;
    private String TAG = PrefManager.class.getSimpleName();
    /**
     * These strings are the stored keys, so changing one orphans any value already saved under the
     * old string; the constant names need not match them.
     */
    public static final String KEY_WALLET_AMOUNT = "waller_amount";
    public static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    public static final String KEY_GCM_TOKEN = "gcm_token";
    public static final String KEY_AUTO_OFFER_FETCH_TIMESTAMP = "auto_offer_fetch_timestamp";
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_DEVICE_INTEGRITY = "deviceintegrity";
    public static final String KEY_SAFETYNET_TOKEN = "safetynettoken";
    public static final String KEY_TOTAL_COMPLETED_TASKS = "total_completed_tasks";
    public static final String KEY_TOTAL_TASKS = "total_tasks";
    public static final String KEY_GOOGLE_ADVERTISER_ID = "google_advertiser_id";
    public static final String KEY_REFERRER_CODE = "referrer_code";
    public static final String KEY_REFERRAL_CODE = "referral_code";
    public static final String KEY_RAW_REFER = "key_raw_refer";
    public static final String KEY_TOTAL_EARNED = "total_earned";
    public static final String KEY_TOTAL_OFFER_AMOUNT = "total_offer_amount";
    public static final String KEY_REVIEW_SUGGESTION = "review_suggestion";
    public static final String KEY_REFERRAL_MESSAGE = "referral_message";
    public static final String KEY_OFFER_CLICK_COUNT = "noclickingoffer";
    SharedPreferences prefs;
    /**
     * One editor for the whole object: edits pile up in it until the next commit, so a put with no
     * commit would be written by whichever setter commits next.
     */
    SharedPreferences.Editor editor;
    Context context;

    /**
     * Every instance opened with any Context reads and writes the same "pref" file, so values set
     * through one instance are seen by all.
     */
    public PrefManager(Context c) {
        context = c;
        prefs = context.getSharedPreferences(prefName, prefMode);
        editor = prefs.edit();
    }


    public void setWalletAmount(float amount) {
        editor.putFloat(KEY_WALLET_AMOUNT, amount);
        // commit writes to disk synchronously before returning, unlike apply.
        editor.commit();
    }

    public float getWalletAmount() {
        return prefs.getFloat(KEY_WALLET_AMOUNT, 0.0f);
    }

    /**
     * Boxed Long holding epoch milliseconds, or 0 when no sync time was ever stored.
     */
    public Long getLastSyncTime() {
        return prefs.getLong(KEY_LAST_SYNC_TIME, 0);
    }

    /**
     * The remove is committed on its own before the new time is written, so a registered change
     * listener is called once for the removal and again for the new value.
     */
    public void setLastSyncTime() {
        if (prefs.contains(KEY_LAST_SYNC_TIME)) {
            editor.remove(KEY_LAST_SYNC_TIME).commit();
        }
        Date currentTime = new Date();
        editor.putLong(KEY_LAST_SYNC_TIME, currentTime.getTime());
        editor.commit();
    }

    public void setInPrefereneTotalOfferAmount(float amount) {
        if (prefs.contains(KEY_TOTAL_OFFER_AMOUNT)) {
            editor.remove(KEY_TOTAL_OFFER_AMOUNT).commit();
        }
        editor.putFloat(KEY_TOTAL_OFFER_AMOUNT, amount);
        editor.commit();
    }

    /**
     * 0.0f until an amount has been stored.
     */
    public float getFromPreferenceTotalOfferAmount() {
        return prefs.getFloat(KEY_TOTAL_OFFER_AMOUNT, 0.0f);
    }

    public void setInPrefereneTotalEarnedAmount(float amount) {
        editor.putFloat(KEY_TOTAL_EARNED, amount);
        editor.commit();
    }

    public float getFromPreferenceTotalEarnedAmount() {
        return prefs.getFloat(KEY_TOTAL_EARNED, 0.0f);
    }
    public int getKeyTotalCompletedTasks() {
        return prefs.getInt(KEY_TOTAL_COMPLETED_TASKS, 0);
    }

    /**
     * Same remove-then-put pattern as the sync time: two commits, and the final value is the given
     * count.
     */
    public void setKeyTotalCompletedTasks(int count) {
        if (prefs.contains(KEY_TOTAL_COMPLETED_TASKS)) {
            editor.remove(KEY_TOTAL_COMPLETED_TASKS).commit();
        }
        editor.putInt(KEY_TOTAL_COMPLETED_TASKS, count);
        editor.commit();
    }

    public int getKeyTotalTasks() {
        return prefs.getInt(KEY_TOTAL_TASKS, 0);
    }

    public void setKeyTotalTasks(int count) {
        if (prefs.contains(KEY_TOTAL_TASKS)) {
            editor.remove(KEY_TOTAL_TASKS).commit();
        }
        editor.putInt(KEY_TOTAL_TASKS, count);
        editor.commit();
    }

    public void setGcmToken(String token) {
        editor.putString(KEY_GCM_TOKEN, token);
        editor.commit();
    }

    /**
     * Defaults differ by key: the GCM token, advertiser id and referrer code fall back to "",
     * while the mobile number, SafetyNet token, referral code and raw refer fall back to null, so
     * callers must null-check those.
     */
    public String getGcmToken() {
        return prefs.getString(KEY_GCM_TOKEN, "");
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber);
        editor.commit();
    }

    public String getMobileNumber() {
        return prefs.getString(KEY_MOBILE_NUMBER, null);
    }

    /**
     * Stamps the current time in epoch milliseconds; the getter returns 0 when no fetch was ever
     * marked.
     */
    public void markAutoOfferFetchTimestamp() {
        editor.putLong(KEY_AUTO_OFFER_FETCH_TIMESTAMP, new Date().getTime());
        editor.commit();
    }

    public long getAutoOfferFetchTimestamp() {
        return prefs.getLong(KEY_AUTO_OFFER_FETCH_TIMESTAMP, 0);
    }

    public void setSafetyNetToken(String token) {
        editor.putString(KEY_SAFETYNET_TOKEN, token);
        editor.commit();
    }

    public String getSafetynetToken() {
        return prefs.getString(KEY_SAFETYNET_TOKEN, null);
    }

    public void setDeviceIntegrity(boolean deviceIntegity) {
        editor.putBoolean(KEY_DEVICE_INTEGRITY, deviceIntegity);
        editor.commit();
    }

    /**
     * Reads false until a value has been stored.
     */
    public boolean getDeviceIntegrity() {
        return prefs.getBoolean(KEY_DEVICE_INTEGRITY, false);
    }

    public void setGoogleAdvertiserId(String id) {
        editor.putString(KEY_GOOGLE_ADVERTISER_ID, id);
        editor.commit();
    }

    public String getGoogleAdvertiserId() {
        return prefs.getString(KEY_GOOGLE_ADVERTISER_ID, "");
    }

    public void setReferrerCode(String code) {
        editor.putString(KEY_REFERRER_CODE, code);
        editor.commit();
    }

    public String getReferrerCode() {
        return prefs.getString(KEY_REFERRER_CODE, "");
    }

    public void setReferralCode(String code) {
        editor.putString(KEY_REFERRAL_CODE, code);
        editor.commit();
    }

    public String getReferralCode() {
        return prefs.getString(KEY_REFERRAL_CODE, null);
    }

    public void setRawRefer(String code) {
        editor.putString(KEY_RAW_REFER, code);
        editor.commit();
    }

    public String getRawRefer() {
        return prefs.getString(KEY_RAW_REFER, null);
    }

    /**
     * The three values are read before clear because the clear wipes every key in the file. If one
     * of them was null, putString(null) acts as a remove, so that key stays absent after the
     * reset.
     */
    public void resetPreferences() {
        String mobileNumber = getMobileNumber();
        String referrerCode = getReferrerCode();
        String gcmToken = getGcmToken();
        editor.clear();
        editor.commit();
        setMobileNumber(mobileNumber);
        setReferrerCode(referrerCode);
        setGcmToken(gcmToken);
    }

    public void setReviewSuggestions(String suggestions) {
        editor.putString(KEY_REVIEW_SUGGESTION, suggestions);
        editor.commit();
    }

    public String getReviewSuggestions() {
        // This default text is returned whenever no suggestion has been saved, and Utils also
        // falls back to it when the clipboard is empty.
        return prefs.getString(KEY_REVIEW_SUGGESTION, "It is a good app . Helpful to me");
    }

    public void setReferralMessage(String message) {
        editor.putString(KEY_REFERRAL_MESSAGE, message);
        editor.commit();
    }

    public String getReferralMessage() {
        return prefs.getString(KEY_REFERRAL_MESSAGE, "Earn ₹5 when your friend completes his first task.");
    }

    /**
     * The field keeps only the latest listener, and each call registers the one passed with the
     * preferences.
     */
    public void setOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.onSharedPreferenceChangeListener = onSharedPreferenceChangeListener;
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}

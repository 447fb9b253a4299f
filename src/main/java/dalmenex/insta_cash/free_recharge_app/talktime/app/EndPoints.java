/*
 * Builds every server URL from one base by string concatenation, so changing BASE_URL moves all of
 * them, and each path ends in a slash. getReferUrl puts the stored referral code into the share
 * link.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.app;

public class EndPoints {
    // The "talktime.base_url" system property points the app at another backend, such as a local one.
    private static final String BASE_URL = System.getProperty("talktime.base_url", "https://rewards-backend.example/");
    /**
     * The value is read once when the class loads, so setting the property later has no effect.
     */
    private static final String BASE_API_URL = BASE_URL + "api/";
    /**
     * This is the bare API root, with no further path.
     */
    public static final String UPDATE_APP_API = BASE_API_URL;

    private static final String BASE_ACCOUNTS_API_URL = BASE_API_URL + "accounts/";
    public static final String REGISTER_API = BASE_ACCOUNTS_API_URL + "register/";
    public static final String VERIFY_SMS_API = BASE_ACCOUNTS_API_URL + "verify_sms/";
    public static final String REGISTER_GCM_TOKEN = BASE_ACCOUNTS_API_URL + "register_gcm/";
    public static final String REFERRAL_API = BASE_ACCOUNTS_API_URL + "referral/";
    public static final String HISTORY_API = BASE_ACCOUNTS_API_URL + "history/";

    /**
     * __REFERRAL_CODE__ is a placeholder that getReferUrl replaces.
     */
    public static final String REFER_URL = BASE_URL + "r/__REFERRAL_CODE__";

    private static final String BASE_OFFERS_API_URL = BASE_API_URL + "offers/";
    public static final String OFFERS_API = BASE_OFFERS_API_URL;
    public static final String SYNC_INSTALLED_API = BASE_OFFERS_API_URL + "sync_installed/";
    public static final String UPDATE_TASK_API = BASE_OFFERS_API_URL + "update_task/";
    public static final String CHECK_TASK_API = BASE_OFFERS_API_URL + "check_task/";

    private static final String BASE_REDEEM_API_URL = BASE_API_URL + "redeem/";
    public static final String REDEEM_API = BASE_REDEEM_API_URL;


    public static String getReferUrl() {
        // The referral code is read from preferences on every call. For example, the code ABC
        // gives BASE_URL + "r/ABC". A null code would make String.replace throw a
        // NullPointerException.
        return REFER_URL.replace("__REFERRAL_CODE__", MyApplication.getInstance().getPrefManager().getReferralCode());
    }
}

/*
 * Holds app-wide constants: the database name and version, timing values in milliseconds, redeem
 * type codes, the set of task types the app handles, the Google ID token audience, a hex-encoded
 * public key and the expected SMS sender. Most are static fields that other classes read directly.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.app;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import java.util.HashSet;

public class AppConfig {
    /**
     * This is resolved during class initialisation, so AppConfig must not be loaded before
     * MyApplication has an instance.
     */
    public static final String APP_NAME = MyApplication.getInstance().getResources().getString(R.string.app_name);
    public static final String DATABASE_NAME = "main.db";
    public static final int DATABASE_VERSION = 4;

    public static final int APP_TRACKING_INTERVAL = 5000;
    /**
     * 2 * 60 * 1000 = 120000 ms, which is two minutes.
     */
    public static final int SMS_WAIT_TIME = 2 * 60 * 1000;
    public static final String EMAIL_TO = "support@rewards-backend.example";

    public static final int REDEEM_TYPE_RECHARGE = 1;
    public static final int REDEEM_TYPE_PAYTM = 2;

    /**
     * The static block below fills this once with seven task types. It is public and mutable, so
     * any class can change the set at run time.
     */
    public static HashSet<Integer> SUPPORTED_TASK_TYPE = new HashSet<Integer>();

    static {
        SUPPORTED_TASK_TYPE.add(Task.TYPE_INSTALL);
        SUPPORTED_TASK_TYPE.add(Task.TYPE_AFFILIATE_INSTALL);
        SUPPORTED_TASK_TYPE.add(Task.TYPE_AFFILIATE);
        SUPPORTED_TASK_TYPE.add(Task.TYPE_REFER);
        SUPPORTED_TASK_TYPE.add(Task.TYPE_REVIEW);
        SUPPORTED_TASK_TYPE.add(Task.TYPE_KEEP);
        SUPPORTED_TASK_TYPE.add(Task.TYPE_USAGE);
    }

    /**
     * Audience for Google ID tokens (server client id).
     */
    public static final String AUD = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Hex-encoded public key.
     */
    public static final String PUBLIC_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100ab3fd931315b8a5c73c5ef3fbf8981d1" +
            "b4c684b2ff4c5545d99da14d5459b537a3627ec40e6e8f64667518ec00db377c4e82418c2c9443b64637a557973f0fd6aba5" +
            "4ec07d763fa55cba13d8d07304cea8aae89635f401fb10107af9ad79c73d3b0cdd942c6cf1413ce981dd442b7291d0a9512" +
            "e6fc3fbf2cf7e1ba5d1640a92ffa8dd3fd0eebbe38be3df61305bd6b0160958db8c3085eca1c0d66d85d86b8d513587d5d70" +
            "7621df5521c681c641fd2200d308adfa29b180e590613fa448783d13d397f31215576ce9fe7d63fb5fabf5f754d6ec5b1a45" +
            "ea7b5170c09167bd154b8efc0e87c6d9bbf29ec3e2460db611accb0aa2e49b61cf51ea004f2a8b0e70203010001";


    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes. The field is not final.
     */
    public static long AUTO_FETCH_OFFER_TIME_PERIOD = 10 * 60 * 1000;

    /**
     * verify sender address
     */
    public static String SMS_ADDRESS = "verify";
}

package dalmenex.insta_cash.free_recharge_app.talktime.app;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import dalmenex.insta_cash.free_recharge_app.talktime.gcm.RegistrationIntentService;
import dalmenex.insta_cash.free_recharge_app.talktime.util.AccountUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.AppUpdateAndMessageUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.AppUsageUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.NotificationUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.PrefManager;

/**
 * Holds the app-wide helpers, each created once on first use, and the Volley request queue.
 */
public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();
    private static MyApplication mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private PrefManager prefManager;
    private AccountUtil accountUtil;
    private AppUsageUtil appUsageUtil;
    private NotificationUtil notificationUtil;
    private AppUpdateAndMessageUtil appUpdateAndMessageUtil;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Gets the push token, so RegisterAPI has one to send.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    public synchronized PrefManager getPrefManager() {
        if (prefManager == null) prefManager = new PrefManager(this);
        return prefManager;
    }

    public synchronized AccountUtil getAccountUtil() {
        if (accountUtil == null) accountUtil = new AccountUtil(this);
        return accountUtil;
    }

    public synchronized AppUsageUtil getAppUsageUtil() {
        if (appUsageUtil == null) appUsageUtil = new AppUsageUtil(this);
        return appUsageUtil;
    }

    public synchronized NotificationUtil getNotificationUtil() {
        if (notificationUtil == null) notificationUtil = new NotificationUtil(this);
        return notificationUtil;
    }

    public synchronized AppUpdateAndMessageUtil getAppUpdateAndMessageUtil() {
        if (appUpdateAndMessageUtil == null) appUpdateAndMessageUtil = new AppUpdateAndMessageUtil(this);
        return appUpdateAndMessageUtil;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Keeps decoded bitmaps in memory only, up to 50 of them.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * No analytics service is bundled, so exceptions and events go to the log.
     */
    public void trackException(Exception e) {
        Log.e(TAG, "Tracked exception", e);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}

/*
 * Sets up and triggers ContentResolver sync for the app's account and the content authority kept
 * in a string resource. The account comes from the application singleton each time, so that
 * account must exist before either method is called.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

public class SyncUtil {
    private Context context;
    private String TAG = SyncUtil.class.getSimpleName();

    public SyncUtil(Context context) {
        this.context = context;
    }

    /**
     * Only enables automatic sync for the account and authority; it does not start a sync.
     */
    public void setSyncSettings() {
        ContentResolver.setSyncAutomatically(MyApplication.getInstance().getAccountUtil().getAccount(), context.getString(R.string.authority), true);
    }

    /**
     * MANUAL makes the sync ignore backoff and the auto-sync setting, and EXPEDITED asks for it to
     * run ahead of queued syncs.
     */
    public void syncNow() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(MyApplication.getInstance().getAccountUtil().getAccount(), MyApplication.getInstance().getResources().getString(R.string.authority), bundle);
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import dalmenex.insta_cash.free_recharge_app.talktime.api.SyncInstalledAPI;

/**
 * Runs for the app account and the provider's authority, reporting installed tasks and app usage.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        new SyncInstalledAPI(getContext()).call();
    }
}

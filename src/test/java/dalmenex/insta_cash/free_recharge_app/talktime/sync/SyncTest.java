package dalmenex.insta_cash.free_recharge_app.talktime.sync;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.api.OffersAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.util.SyncUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String PKG = "com.example.partner.shop";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private String authority;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        authority = app.getString(R.string.authority);
        ContentValues o = new ContentValues();
        o.put("_id", 102); o.put("name", "Shop"); o.put("thumbnail", "t"); o.put("cover", "c");
        o.put("brand_color", "#000000"); o.put("instruction", "i"); o.put("package_name", PKG);
        app.getContentResolver().insert(AppContentProvider.URI_OFFER, o);
        // Both tasks are in progress and belong to offer 102, whose package is PKG.
        for (int[] t : new int[][]{{1004, Task.TYPE_AFFILIATE_INSTALL}, {1005, Task.TYPE_KEEP}}) {
            ContentValues v = new ContentValues();
            v.put("_id", t[0]); v.put("offer_id", 102); v.put("name", "t"); v.put("type", t[1]);
            v.put("amount", 5); v.put("instruction", "i"); v.put("url", "u");
            v.put("status", Task.STATUS_INPROGRESS_TASK);
            app.getContentResolver().insert(AppContentProvider.URI_TASK, v);
        }
    }

    /** Runs the adapter as the sync manager does: bind SyncService, startSync, wait for onFinished. */
    private void runSync(Account account) throws Exception {
        // Binding with the SyncAdapter action gives the binder the sync manager would talk to.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // startSync only answers the system
        final CountDownLatch finished = new CountDownLatch(1);
        // Only onFinished matters here; heartbeats are ignored.
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, authority, account, new Bundle());
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void signInEnablesSyncAndTheRunReportsInstalledTasks() throws Exception {
        TestSupport.signIn("9810000018");
        Account account = MyApplication.getInstance().getAccountUtil().getAccount();
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        // syncNow only requests a sync, which the shadow records without running the adapter.
        new SyncUtil(app).syncNow();
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Installing PKG makes both tasks of offer 102 count as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        runSync(account);
        // The last sync time is set once the adapter's work is done, so the request body is read
        // only after that.
        TestSupport.pumpUntil(() -> MyApplication.getInstance().getPrefManager().getLastSyncTime() > 0);
        JSONArray reported = server.lastRequest("api/offers/sync_installed/").getJSONArray("installed_tasks");
        assertEquals(2, reported.length());
        // Ids are reported in task order, 1004 before 1005.
        assertEquals(1004, reported.getLong(0));
        assertEquals(1005, reported.getLong(1));

        // The stand-in completed them: the next offers fetch brings them back as completed.
        new OffersAPI(app).call();
        TestSupport.pumpUntil(() -> ((Task) TaskDbHandler.getInstance(app).get(1004)).getStatus() == Task.STATUS_COMPLETED_TASK
                && ((Task) TaskDbHandler.getInstance(app).get(1005)).getStatus() == Task.STATUS_COMPLETED_TASK);
    }

    @Test
    public void nothingInstalledSendsNothing() throws Exception {
        TestSupport.signIn("9810000019");
        final AtomicInteger queued = new AtomicInteger();
        // Registered after sign-in, so only requests from the sync run are counted; none means no
        // empty report either.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
        });
        runSync(MyApplication.getInstance().getAccountUtil().getAccount());
        assertEquals(0, queued.get());
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.service;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUsageServiceTest {
    private static final String PKG = "com.example.partner.music";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        // The timer is static, so it must be cancelled or its polling runs on into the next test.
        if (AppUsageService.timer != null) AppUsageService.timer.cancel();
    }

    private void task(long id, int type, int status, int useTime) {
        ContentValues v = new ContentValues();
        v.put("_id", id); v.put("offer_id", 101); v.put("name", "t" + id); v.put("type", type);
        v.put("amount", 5); v.put("status", status); v.put("instruction", "i"); v.put("url", "u");
        v.put("use_time", useTime);
        app.getContentResolver().insert(AppContentProvider.URI_TASK, v);
    }

    /** Starts the service with the offer app used for the given seconds. */
    private ServiceController<AppUsageService> start(int seconds) {
        ContentValues o = new ContentValues();
        o.put("_id", 101); o.put("name", "Music"); o.put("thumbnail", "t"); o.put("cover", "c");
        o.put("brand_color", "#000000"); o.put("instruction", "i"); o.put("package_name", PKG);
        app.getContentResolver().insert(AppContentProvider.URI_OFFER, o);
        long now = new Date().getTime();
        // Foreground time has an extra 500 ms so the tests pin that only whole seconds are kept:
        // 62500 ms is stored as 62.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(PKG)
                        .setFirstTimeStamp(now - 120000).setLastTimeStamp(now)
                        .setTotalTimeInForeground(seconds * 1000L + 500).build());
        return Robolectric.buildService(AppUsageService.class).create().startCommand(0, 1);
    }

    private void awaitFirstPoll() throws Exception {
        // The timer runs its tasks one after another, so this one runs once the first poll is done.
        final CountDownLatch polled = new CountDownLatch(1);
        AppUsageService.timer.schedule(new TimerTask() {
            public void run() { polled.countDown(); }
        }, 600);
        assertTrue(polled.await(10, TimeUnit.SECONDS));
    }

    private Task stored(long id) {
        return (Task) TaskDbHandler.getInstance(app).get(id);
    }

    @Test
    public void usageReachingUseTimeCompletesTaskAtBackend() throws Exception {
        TestSupport.signIn("9810000012");
        shadowOf(app).clearStartedServices();
        task(1003, Task.TYPE_USAGE, 0, 60);
        start(62);
        awaitFirstPoll();
        // Stops polling so the row and the started services hold still for the checks.
        AppUsageService.timer.cancel();
        assertEquals(62, stored(1003).getUsedTime());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(APIService.class.getName(), started.getComponent().getClassName());
        assertEquals(APIService.ACTION_UPDATE_TASK, started.getAction());
        assertEquals(1003, ((Task) started.getSerializableExtra(APIService.EXTRA_TASK)).getId());

        // Runs the very intent the usage service started, so the backend marks the task completed.
        Robolectric.buildService(APIService.class, started).create().startCommand(0, 1);
        TestSupport.pumpUntil(() -> stored(1003).getStatus() == Task.STATUS_COMPLETED_TASK);
    }

    @Test
    public void belowUseTimeOnlyRaisesUsedTimeAndSkipsTasksNotNew() throws Exception {
        // 1001 is new but below its 30 s; 1003 is past new, so only 1001's used time moves.
        task(1001, Task.TYPE_INSTALL, 0, 30);
        task(1003, Task.TYPE_USAGE, Task.STATUS_INPROGRESS_TASK, 60);
        ServiceController<AppUsageService> controller = start(10);
        assertEquals(PKG, MyApplication.getInstance().getAppUsageUtil().getForegroundAppOldWay());
        // Started again: the first timer is cancelled, so only the new one polls.
        Timer first = AppUsageService.timer;
        controller.startCommand(0, 2);
        // A cancelled Timer refuses new tasks with IllegalStateException, which proves the first
        // timer was cancelled.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() { }
        }, 1));
        awaitFirstPoll();
        assertEquals(10, stored(1001).getUsedTime());
        assertEquals(0, stored(1001).getStatus());
        assertEquals(0, stored(1003).getUsedTime());
        assertNull(shadowOf(app).getNextStartedService());
        // A task still below its use time keeps the service running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void stopsItselfWithNoUsageTasksLeft() throws Exception {
        task(1002, Task.TYPE_REVIEW, 0, 0);
        ServiceController<AppUsageService> controller = start(62);
        // A review task alone ends the service, and its used time stays 0 although the app ran 62
        // s.
        TestSupport.pumpUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(0, stored(1002).getUsedTime());
    }
}

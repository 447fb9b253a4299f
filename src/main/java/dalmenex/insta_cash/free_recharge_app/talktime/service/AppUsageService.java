/*
 * Polls app usage on a timer and credits it to stored tasks. On each tick it loads the usage tasks
 * and collects their offers' package names. It measures foreground time for those packages and
 * writes any larger used time back through TaskDbHandler. When a task's used time reaches its use
 * time, it starts APIService with ACTION_UPDATE_TASK. On API 21 and up, foreground seconds come
 * from UsageStatsManager. Below that, a package found in front gains 5 seconds per tick. When no
 * usage tasks remain, tracking and the service both stop.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AppUsageService extends Service {

    final String tag = AppUsageService.class.getSimpleName();
    Context context;
    /**
     * The timer is static so that AppUsageUtil.stopTracking can cancel it from outside this
     * instance.
     */
    public static Timer timer = null;

    TaskDbHandler taskDbHandler;
    OfferDbHandler offerDbHandler;

    public AppUsageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service works only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored on each start because markTaskComplete uses it from the timer thread.
        context = this;

        taskDbHandler = TaskDbHandler.getInstance(context);
        offerDbHandler = OfferDbHandler.getInstance(context);
        // A timer from an earlier start is cancelled, so only one polls.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run comes after 500 ms, then every AppConfig.APP_TRACKING_INTERVAL ms. Each
        // run happens on the Timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                final List<Task> usageTasks = taskDbHandler.getUsageTasks();
                if(usageTasks.size()>0){
                    // Keys are package names, each starting at 0 seconds. Two tasks on the same
                    // offer share one entry.
                    final HashMap<String,Integer> usageTimeMap = new HashMap<String, Integer>();
                    for(Task task: usageTasks){
                        String packageName = taskDbHandler.getOffer(task).getPackageName();
                        if(!usageTimeMap.containsKey(packageName)){
                            usageTimeMap.put(packageName,0);
                        }
                    }
                    final Set<String> packageNames = usageTimeMap.keySet();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                        Date date = new Date();
                        // Window is the last 10 minutes, 1000 * 600 = 600,000 ms. Several entries
                        // for the same package are summed below.
                        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, (date.getTime() - 1000 * 600), date.getTime());
                        for (int i = 0; i < appList.size(); i++) {
                            UsageStats stats = appList.get(i);
                            if (packageNames.contains(stats.getPackageName())) {
                                // Milliseconds become whole seconds, truncated, so 59,900 ms
                                // counts as 59.
                                int inUsageTime = (int) (stats.getTotalTimeInForeground() / 1000);
                                // The get cannot return null, because packageNames holds only keys
                                // put above.
                                usageTimeMap.put(stats.getPackageName(), (usageTimeMap.get(stats.getPackageName()) + inUsageTime));
                            }
                        }
                        for (String packageName : packageNames) {
                            int usageTime = usageTimeMap.get(packageName);
                            // Packages with no foreground time in the window are skipped.
                            if (usageTime != 0) {
                                // The tasks are reloaded from the offer rather than taken from
                                // usageTasks, so every task of that offer is checked.
                                final Offer offer = offerDbHandler.fromPackageName(packageName);
                                final List<Task> tasks = offerDbHandler.getTasks(offer);
                                for (Task task : tasks) {
                                    // Only new tasks count. Used time is replaced by the
                                    // window total, not added to, and only when the total is
                                    // larger, so it never goes down here.
                                    if (task.getStatus() == Task.STATUS_NEW_TASK && task.isTypeInstallOrUse() && task.getUsedTime() < usageTime) {
                                        task.setUsedTime(usageTime);
                                        taskDbHandler.update(task);
                                        // Worked example: a use time of 60 with a window total of
                                        // 75 sets the used time to 75, and the task is marked
                                        // complete.
                                        if (task.getUseTime() <= task.getUsedTime()) {
                                            markTaskComplete(task);
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        // Below API 21, getForegroundAppOldWay reads the top running task.
                        final String packageName = MyApplication.getInstance().getAppUsageUtil().getForegroundAppOldWay();
                        if(packageNames.contains(packageName)) {
                            final Offer offer = offerDbHandler.fromPackageName(packageName);
                            final List<Task> tasks = offerDbHandler.getTasks(offer);
                            for (Task task : tasks) {
                                if (task.getStatus() == Task.STATUS_NEW_TASK && task.isTypeInstallOrUse()) {
                                    // Each tick that finds the package in front adds a fixed 5
                                    // seconds, so 12 such ticks make 60.
                                    task.setUsedTime(task.getUsedTime() + 5);
                                    taskDbHandler.update(task);
                                    if (task.getUseTime() <= task.getUsedTime()) {
                                        markTaskComplete(task);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Stops tracking through the shared util, cancels this TimerTask, then stops
                    // the service.
                    MyApplication.getInstance().getAppUsageUtil().stopTracking();
                    cancel();
                    stopSelf();
                }
            }

        }, 500, AppConfig.APP_TRACKING_INTERVAL);
        // START_STICKY lets the system recreate the service after killing it, and onStartCommand
        // then sets up a new timer.
        return Service.START_STICKY;
    }

    /**
     * Sends the task to APIService, which runs UpdateTaskAPI on its worker thread.
     */
    private void markTaskComplete(Task task) {
        Intent intent = new Intent(context, APIService.class);
        intent.setAction(APIService.ACTION_UPDATE_TASK);
        intent.putExtra(APIService.EXTRA_TASK, task);
        context.startService(intent);
    }

}

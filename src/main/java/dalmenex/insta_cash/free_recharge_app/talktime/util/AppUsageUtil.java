/*
 * Wraps the usage-access check and the start and stop of AppUsageService.
 * startTrackingAndLaunchApp either restarts tracking and opens the offer's app, or, when usage
 * access is missing on API 21 and up, shows a dialog leading to the usage access settings.
 * getForegroundAppOldWay is what the service calls on its pre-21 path. stopTracking cancels the
 * service's static timer as well as stopping the service.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.service.AppUsageService;

import java.util.List;

public class AppUsageUtil {

    private String TAG = AppUsageUtil.class.getSimpleName();

    Context context;

    public AppUsageUtil(Context context) {
        this.context = context;
    }

    /**
     * Queries daily stats from epoch 0 to now and treats an empty list as no usage access. Without
     * access the system returns no stats, and a device with no recorded usage also gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean doIHavePermission(){
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0,
                System.currentTimeMillis());
        return !stats.isEmpty();
    }

    public String getForegroundAppOldWay(){
        String currentApp;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // On API 21 and up, other apps' processes are not listed, so the result is the package
        // used last in the past minute's usage stats, or null when there is none.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            currentApp = null;
            // Starting at Long.MIN_VALUE lets the first entry always win.
            long lastTimeUsed = Long.MIN_VALUE;
            // The window is the last 60,000 ms.
            for (UsageStats stats : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 1000 * 60, now)) {
                if (stats.getLastTimeUsed() > lastTimeUsed) {
                    lastTimeUsed = stats.getLastTimeUsed();
                    currentApp = stats.getPackageName();
                }
            }

        }else{
            // Asks only for the top task. get(0) needs at least one running task.
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            currentApp = taskInfo.get(0).topActivity.getPackageName();
        }
        return currentApp;
    }

    /**
     * The dialog has only a positive button, which opens the usage access settings from the given
     * activity.
     */
    private void promptUserForPermission(final Activity activity){
        final AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(activity);
        alertDialogbuilder.setTitle("App Usage Stats Permission");
        alertDialogbuilder.setMessage("Please provide us with app usage stats permission.");
        alertDialogbuilder.setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                activity.startActivity(intent);
            }
        });
        alertDialogbuilder.show();
    }
    public void startTrackingAndLaunchApp(Activity activity,Offer offer) {
        // Below API 21 no usage access is needed. The check goes through MyApplication's shared
        // AppUsageUtil, not this instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || MyApplication.getInstance().getAppUsageUtil().doIHavePermission()) {
            startTracking();
            MyApplication.getInstance().startActivity(MyApplication.getInstance().getPackageManager().getLaunchIntentForPackage(offer.getPackageName()));
        }else{
            promptUserForPermission(activity);
        }
    }



    public void startTracking(){
        // Stopping first cancels any old timer, so the restarted service's onStartCommand builds
        // the only one.
        stopTracking();
        context.startService(new Intent(context,AppUsageService.class));
    }
    public void stopTracking(){
        // The timer is cancelled here because the service's onDestroy does not cancel it.
        if(AppUsageService.timer!=null){
            AppUsageService.timer.cancel();
        }
        context.stopService(new Intent(context,AppUsageService.class));
    }
}

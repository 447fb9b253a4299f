/*
 * Posts a high-priority notification that opens the given intent. It shows the title, expandable
 * message text and the default sound, with the launcher icon as both small and large icon. After
 * building, the framework's right_icon view is hidden in each layout the notification has, looked
 * up by name in the android package. A null or empty message posts nothing.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import dalmenex.insta_cash.free_recharge_app.talktime.R;


public class NotificationUtil {

    private String TAG = NotificationUtil.class.getSimpleName();

    public final String EXTRA_IS_FROM_NOTIFICATION = "is_from_notification";

    private Context mContext;

    public NotificationUtil(Context context) {
        this.mContext = context;
    }

    public void showNotificationMessage(String title, String message, Intent intent) {
        if (TextUtils.isEmpty(message))
            return;


        // The id is taken from the clock, so a later notification does not replace an earlier one.
        int notificationId = (int) System.currentTimeMillis();

        // The request code is the notification's id, so FLAG_CANCEL_CURRENT replaces no other
        // notification's PendingIntent while building a new one carrying this intent's extras.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // setWhen(0) sets the time to the epoch, setAutoCancel removes the notification when
        // tapped, and the vibrate pattern is an empty array.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(this.mContext.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[0]);

        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when no such view id exists, and then nothing is hidden.
            final int rightIconId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (rightIconId != 0) {
                // The collapsed view is changed only when a content intent is set, which the
                // builder above always sets.
                if (notification.contentView != null && notification.contentIntent != null) {
                    notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
            }
        }else{
            // Before API 21, only the collapsed content view is changed.
            final int rightIconId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (notification.contentView != null && rightIconId != 0) {
                notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id serves as the PendingIntent request code. Two calls in the same millisecond
        // get one id, so the second replaces the first.
        notificationManager.notify(notificationId, notification);
    }
}

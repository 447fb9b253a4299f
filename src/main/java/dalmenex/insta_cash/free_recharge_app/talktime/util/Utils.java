/*
 * Gathers static helpers that mostly reach the app through the application singleton for context,
 * package manager and stored preferences. They render text to a bitmap, read and write the
 * clipboard, open store pages and links, and follow a redirect chain on a background thread before
 * opening the final address. Others build support-mail details from the app version and stored
 * mobile number, parse hex colours, and check whether and from where a package was installed.
 * Those checks, with a task's type and status, decide which offer buttons are shown, and one more
 * helper fetches the advertising id.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class Utils {

    /**
     * The bitmap is sized exactly around the text: width from measureText and height as ascent
     * plus descent. For example an ascent of -30 and a descent of 8 give baseline 30 and height
     * 38. The text is drawn from x 0 on that baseline. Empty text gives width 0, and createBitmap
     * then throws IllegalArgumentException.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        // The cast truncates, so a measured width of 57.6 becomes 57.
        int width = (int) (paint.measureText(text) + 0.0f);
        int height = (int) (baseline + paint.descent() + 0.0f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    public static void copyToClipboard(String message) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", message);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * This leaves a one-item clip holding "", so getTextFromClipBoard then returns "" rather than
     * the stored review suggestion.
     */
    public static void clearClipboard() {
        copyToClipboard("");
    }

    /**
     * coerceToText turns URI or intent items into text. The stored review suggestion, or its
     * built-in default, is returned only when there is no clip or the clip has no items.
     */
    public static CharSequence getTextFromClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            return clip.getItemAt(0).coerceToText(MyApplication.getInstance()).toString();
        } else {
            return MyApplication.getInstance().getPrefManager().getReviewSuggestions();
        }
    }

    /**
     * Tries the market: scheme first, and falls back to the Play Store web page when no app can
     * handle it.
     */
    public static void goToPlaystore(Context context, String package_name) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    /**
     * The dialog may be null. It is shown on the UI thread, the network work runs in the
     * background, and the dialog is dismissed before the link opens on the UI thread. Since the
     * resolver falls back to the input address, a link is always opened, or a toast is shown if
     * nothing can view it.
     */
    public static void goToRedirectedURL(final Context context, final ProgressDialog dialog, final Uri url) {
        new AsyncTask<Void, Integer, Uri>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            protected Uri doInBackground(Void... params) {
                return getFinalRedirectedUri(url);
            }

            @Override
            protected void onPostExecute(Uri url) {
                super.onPostExecute(url);
                if (dialog != null) {
                    dialog.dismiss();
                }
                goToURL(context, url);
            }
        }.execute();
    }

    public static void goToRedirectedURL(final Context context, final ProgressDialog dialog, final String url) {
        goToRedirectedURL(context, dialog, Uri.parse(url));
    }


    /**
     * Checking resolveActivity first avoids ActivityNotFoundException; with no handler only a
     * short toast is shown.
     */
    public static void goToURL(Context context, String appURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appURL));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Browser not found.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void goToURL(Context context, Uri appURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(appURL);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Browser not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If no mobile number was ever saved, the getter returns null and the line reads "Mobile:
     * null"; the subject line works the same way.
     */
    public static String getEmailBody() {
        return "---------- DETAILS ---------" + "\n"
                + "Mobile: " + MyApplication.getInstance().getPrefManager().getMobileNumber() + "\n"
                + "App Version: " + getAppVersion() + "\n"
                + "OS Version: " + android.os.Build.VERSION.RELEASE + "\n"
                + "---------------------------------"
                + "\n\n";
    }

    public static String getEmailSubject() {
        return AppConfig.APP_NAME + " Query #" + MyApplication.getInstance().getPrefManager().getMobileNumber();
    }

    /**
     * Returns "" when the package lookup fails, after the exception is reported.
     */
    public static String getAppVersion() {
        String version = "";

        try {
            PackageInfo pInfo = MyApplication.getInstance().getPackageManager()
                    .getPackageInfo(MyApplication.getInstance().getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyApplication.getInstance().trackException(e);
        }

        return version;
    }

    /**
     * Returns 0 when the lookup fails.
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        Context context = MyApplication.getInstance();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            MyApplication.getInstance().trackException(e);
        }
        return versionCode;
    }

    private static final int MAX_REDIRECTS = 20;

    /**
     * Follows redirects one hop at a time with automatic following turned off, so each Location
     * header is read by hand, and each hop's connection is released. The loop ends through an
     * exception: a response without Location makes new URL(null) throw, and a relative Location
     * throws too, leaving url at the last address reached. Example: A answers 302 to B and B
     * answers 200, so B is returned. If nothing resolves, as when redirects still go on after
     * MAX_REDIRECTS hops (a cycle), startUri is returned unchanged.
     */
    public static Uri getFinalRedirectedUri(Uri startUri) {
        Uri redirectedUri = null;
        URL url = null;
        try {
            // A malformed start address throws here while url is still null, so the catch converts
            // nothing and startUri is returned.
            url = new URL(startUri.toString());
            for (int hop = 0; hop < MAX_REDIRECTS; hop++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                // Reading a header connects implicitly, so no explicit connect call is needed.
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                url = new URL(location);
            }
        } catch (Exception e) {
            if (url != null) {
                try {
                    redirectedUri = Uri.parse(url.toURI().toString());
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Also reached when the loop ends normally or the last URL can't be turned into a URI.
        if (redirectedUri == null) {
            redirectedUri = startUri;
        }
        return redirectedUri;
    }

    public static Uri getFinalRedirectedUri(String url) {
        return getFinalRedirectedUri(Uri.parse(url));
    }

    /**
     * "#FF8800" (length 7, leading character skipped) and "FF8800" (length 6) both give red 255,
     * green 136 and blue 0. Any other length, such as "#FFF", returns opaque black, and non-hex
     * digits make Integer.valueOf throw NumberFormatException.
     */
    public static int getResourceFromHex(String color) {
        int resource = Color.rgb(0, 0, 0);
        if (color.length() == 7) {
            resource = Color.rgb(Integer.valueOf(color.substring(1, 3), 16), Integer.valueOf(color.substring(3, 5), 16), Integer.valueOf(color.substring(5, 7), 16));
        } else if (color.length() == 6) {
            resource = Color.rgb(Integer.valueOf(color.substring(0, 2), 16), Integer.valueOf(color.substring(2, 4), 16), Integer.valueOf(color.substring(4, 6), 16));
        }
        return resource;
    }

    public static boolean isInstalledFromPlaystore(String package_name) {
        try {
            // Only the Play Store installer name counts. A null or empty installer returns false,
            // and a package that isn't installed makes the call throw, which is tracked and gives
            // false.
            String installer = MyApplication.getInstance().getPackageManager().getInstallerPackageName(package_name);
            if (!TextUtils.isEmpty(installer) && installer.equals("com.android.vending")) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            MyApplication.getInstance().trackException((Exception) e);
            return false;
        }
    }

    /**
     * Presence is judged only by whether the lookup throws; the flag just sets what information
     * the lookup fetches.
     */
    public static boolean isPackageInstalled(String package_name) {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isShowUseApp(Offer offer, Task task) {
        // The Play Store check runs last, and only for a new install task.
        if (task.isTypeInstall() && task.getStatus() == Task.STATUS_NEW_TASK && isInstalledFromPlaystore(offer.getPackageName())) {
            return true;
        } else if (task.getType() == Task.TYPE_USAGE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTypeInstallAndAlreadyInstalled(Context context, Task task, String package_name) {
        TaskDbHandler taskDbHandler = TaskDbHandler.getInstance(context);
        // True only for an install task that has no local database record, isn't completed, and
        // whose app is already on the device, for example an app the user had installed before
        // taking the offer.
        if (taskDbHandler.get(task.getId()) == null && task.getStatus() != Task.STATUS_COMPLETED_TASK && task.isTypeInstall() && isPackageInstalled(package_name)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For an install-or-use task with a use time of 60 and a used time of 45, this gives "USE FOR
     * 15 seconds". A use time of 0, or a used time that has reached the use time, keeps "USE APP".
     */
    public static String getUseButtonText(Task task) {
        String text = "USE APP";
        int timeRemaining = 0;
        if (task.isTypeInstallOrUse() && task.getUseTime() != 0) {
            timeRemaining = task.getUseTime() - task.getUsedTime();
            if (timeRemaining > 0) {
                text = "USE FOR " + String.valueOf(timeRemaining) + " seconds";
            }
        }
        return text;
    }

    /**
     * This is exactly the negation of the first condition in isShowUseApp. The TYPE_USAGE branch there
     * has no counterpart here.
     */
    public static boolean showFab(Offer offer, Task task) {
        if (!task.isTypeInstall() || task.getStatus() != Task.STATUS_NEW_TASK || !isInstalledFromPlaystore(offer.getPackageName())) {
            return true;
        }
        return false;
    }


    /**
     * Returns null when Play Services is missing or fails, or the lookup throws IOException,
     * because idInfo then stays null and the NullPointerException from getId is caught. It also
     * returns null if getId itself returns null.
     */
    public static String getGoogleAdvertiserId() {
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getInstance());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String advertId = null;
        try {
            advertId = idInfo.getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return advertId;
    }
}

package dalmenex.insta_cash.free_recharge_app.talktime.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local date and time in the form the tables' datetime('now','localtime') defaults write.
 */
public class DateTimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String dateToString(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    public static String getNowDateTime() {
        return dateToString(new Date());
    }
}

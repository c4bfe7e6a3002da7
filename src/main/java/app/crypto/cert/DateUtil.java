/*
 * Formats a Unix time given in seconds as a yyyy-MM-dd date string.
 */
package app.crypto.cert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    private static DateUtil instance;

    public static synchronized DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    public String formatDate(long seconds) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        // Seconds become milliseconds, and the date is taken in the device's default time zone. So
        // 0 gives 1970-01-01 only where the zone offset is not negative.
        calendar.setTimeInMillis(seconds * 1000L);
        return formatter.format(calendar.getTime());
    }


}

/*
 * Formats, parses and compares date strings with SimpleDateFormat. compareTimes and isAfterNow
 * rely on the fixed "yyyy-MM-dd HH:mm:ss" pattern that now() also produces, so their inputs must
 * use that layout. Failures are logged and become null results or fallback values.
 */
package com.tencent.txccm.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String now() {
        return DateFormatter.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns null for a null date or a pattern SimpleDateFormat rejects; the pattern uses the
     * default locale, unlike DateFormatter.
     */
    public static String format(Date aDate, String aFormat) {
        String formatString = null;
        if (aDate != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(aFormat);
                formatString = format.format(aDate);
            } catch(Exception e) {
                LogUtil.logException("", e, "getFormatString: ");

            }
        }
        return formatString;
    }

    /**
     * Returns null for empty text or text that does not fit the pattern; only ParseException is
     * caught.
     */
    public static Date parse(String aString, String aFormat) {
        Date date = null;
        if (!TextUtils.isEmpty(aString)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(aFormat);
                return format.parse(aString);
            } catch (ParseException e) {
                LogUtil.logException("", e, "changeStringToDate: ");
            }
        }

        return date;
    }

    //是否是将来的时间，即当前时间之后
    public static boolean isAfterNow(String aDateString) {
        // The current time is rendered to whole seconds, so a date string equal to the current
        // second compares as 0 and is not after now.
        String currentString = now();
        int compareResult = compareTimes(aDateString, currentString);

        return  compareResult > 0;
    }


    /**
     * A string that fails to parse leaves its Calendar at the moment of the call. For example,
     * garbage compared with a past date returns 1. Two strings equal to the second return 0, since
     * both parse with zero milliseconds.
     */
    public static int compareTimes(String aDateString1, String aDateString2) {
        Calendar c1=Calendar.getInstance();
        Calendar c2=Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            c1.setTime(format.parse(aDateString1));
        } catch (ParseException e) {
            LogUtil.logException("", e, "timeCompare: ");
        }
        try {
            c2.setTime(format.parse(aDateString2));
        } catch (ParseException e) {
            LogUtil.logException("", e, "timeCompare: ");
        }
        return c1.compareTo(c2);
    }
}

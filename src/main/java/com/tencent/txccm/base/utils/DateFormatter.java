/*
 * Formats epoch-millisecond timestamps as text, by default as year-month-day, with a new
 * SimpleDateFormat in the China locale for each call.
 */
package com.tencent.txccm.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities for formatting dates
 */
public final class DateFormatter {
    public static String formatDate( long aData ) {
        return formatDate(aData, "yyyy-MM-dd");
    }
    public static String formatDate( long aData, String format) {
        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.CHINA);

        return format1.format(new Date(aData));
    }
}

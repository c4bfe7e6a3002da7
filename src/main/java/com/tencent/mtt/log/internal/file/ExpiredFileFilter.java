/*
 * Decides whether an entry in the log directory counts as expired. A .qlog file's time comes from
 * the last underscore-separated part of its name, parsed by DateUtil. An UploadFiles directory's
 * time comes from its last part, read as epoch milliseconds. Either one is expired when that time
 * is more than ten days before now. Any log.dat.zip file, and any candidate whose time part fails
 * to parse, is accepted at once. Every other entry is kept.
 */
package com.tencent.mtt.log.internal.file;

import com.tencent.mtt.log.internal.logging.LogFacade;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import sdk.host.common.base.util.DateUtil;

final class ExpiredFileFilter implements FileFilter {
    ExpiredFileFilter() {
    }

    @Override
    public boolean accept(File pathname) {
        Date fileDate;
        String fileName = pathname.getName();
        Date date = new Date();
        boolean isExpired = false;
        boolean timeDetected = false;
        if (pathname.isFile() && fileName.endsWith("log.dat.zip")) {
            LogFacade.error("LOGSDK_LogFileManager", "orphan zip file found: " + fileName);
            return true;
        } else if (pathname.isFile() && fileName.endsWith(".qlog")) {
            // For a name such as a_b_T.qlog, baseName is a_b_T and timeStr is T.
            String baseName = fileName.replace(".qlog", "");
            String[] names = baseName.split("_");
            String timeStr = names[names.length - 1];
            try {
                fileDate = DateUtil.parse(timeStr);
                timeDetected = true;
            } catch (Throwable t) {
                LogFacade.errorWithThrowable("LOGSDK_LogFileManager", "peekLogsExpired, fileName: " + baseName + ", timeStr: " + timeStr + ", exception: ", t);
                return true;
            }
        } else if (!pathname.isDirectory() || !fileName.startsWith("UploadFiles")) {
            fileDate = date;
            timeDetected = isExpired;
        } else {
            String[] names = fileName.split("_");
            String timeStr = names[names.length - 1];
            try {
                // The suffix is read as epoch milliseconds; for UploadFiles_42, timeStr is 42 and
                // date is 42 ms after the epoch.
                date.setTime(Long.parseLong(timeStr));
                timeDetected = true;
                fileDate = date;
            } catch (Throwable t) {
                LogFacade.errorWithThrowable("LOGSDK_LogFileManager", "peekLogsExpired, fileName: " + fileName + ", timeStr: " + timeStr + ", exception: ", t);
                return true;
            }
        }
        // Only entries whose time was actually parsed reach the ten-day comparison.
        if (timeDetected) {
            // expired when older than ten days
            GregorianCalendar calendar = new GregorianCalendar();
            // add carries over into earlier months and years.
            calendar.add(Calendar.DAY_OF_YEAR, -10);
            if (fileDate.before(calendar.getTime())) {
                isExpired = true;
            }
        }
        return isExpired;
    }
}

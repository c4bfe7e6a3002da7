package com.tencent.mtt.log.internal.file;

import com.tencent.mtt.log.internal.logging.LogFacade;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.GregorianCalendar;

import sdk.host.common.base.util.DateUtil;

/**
 * Selects entries to delete: leftover zips, qlog files or UploadFiles folders whose time cannot be
 * parsed, and those older than ten days.
 */
final class ExpiredFileFilter implements FileFilter {
    ExpiredFileFilter() {
    }

    @Override // java.io.FileFilter
    public boolean accept(File pathname) {
        Date fileDate;
        String fileName = pathname.getName();
        Date fileDate2 = new Date();
        boolean isExpired = false;
        boolean timeDetected = false;
        // A leftover zip archive always counts as expired.
        if (pathname.isFile() && fileName.endsWith("log.dat.zip")) {
            LogFacade.error("LOGSDK_LogFileManager", "orphan zip file found: " + fileName);
            return true;
        } else if (pathname.isFile() && fileName.endsWith(".qlog")) {
            String fileName2 = fileName.replace(".qlog", "");
            String[] names = fileName2.split("_");
            // The time is the last underscore-separated part once ".qlog" is removed; replace
            // strips every ".qlog" in the name, not just the suffix.
            String timeStr = names[names.length - 1];
            try {
                fileDate = DateUtil.parse(timeStr);
                timeDetected = true;
            } catch (Throwable t) {
                LogFacade.errorWithThrowable("LOGSDK_LogFileManager", "peekLogsExpired, fileName: " + fileName2 + ", timeStr: " + timeStr + ", exception: ", t);
                // A name whose time cannot be parsed counts as expired, so it is removed rather
                // than kept indefinitely.
                return true;
            }
        } else if (!pathname.isDirectory() || !fileName.startsWith("UploadFiles")) {
            // Any other entry has no detectable time and is never expired.
            fileDate = fileDate2;
            timeDetected = isExpired;
        } else {
            String[] names2 = fileName.split("_");
            String timeStr2 = names2[names2.length - 1];
            try {
                // UploadFiles folders carry epoch milliseconds as their last part.
                fileDate2.setTime(Long.parseLong(timeStr2));
                timeDetected = true;
                fileDate = fileDate2;
            } catch (Throwable t2) {
                LogFacade.errorWithThrowable("LOGSDK_LogFileManager", "peekLogsExpired, fileName: " + fileName + ", timeStr: " + timeStr2 + ", exception: ", t2);
                return true;
            }
        }
        if (timeDetected) {
            // expired when older than ten days
            GregorianCalendar calendar = new GregorianCalendar();
            // Field 6 is Calendar.DAY_OF_YEAR; add carries over into earlier months and years.
            calendar.add(6, -10);
            if (fileDate.before(calendar.getTime())) {
                isExpired = true;
            }
        }
        return isExpired;
    }
}

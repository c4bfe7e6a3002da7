/*
 * Selects .qlog file names for a PushCommand. A name must be non-empty, end in .qlog, and pass
 * LogFileManager's tag-list, process and log-type checks before its time is tested against
 * startTime and endTime.
 */
package com.tencent.mtt.log.internal.file;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.push.PushCommand;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

final class QlogDateFilter implements FilenameFilter {
    final PushCommand config;
    final Date endTime;
    final Date startTime;

    QlogDateFilter(PushCommand config, Date startTime, Date endTime) {
        this.config = config;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The checks stop at the first failure, so the time-range test runs only for names that
        // pass every other check.
        if (TextUtils.isEmpty(name) || !name.endsWith(".qlog") || !LogFileManager.matchesTagList(name, this.config) || !LogFileManager.matchesProcessFilter(name, this.config) || !LogFileManager.matchesLogType(name, this.config)) {
            return false;
        }
        return LogFileManager.isInTimeRange(name, this.startTime, this.endTime);
    }
}

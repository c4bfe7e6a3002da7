/*
 * Accepts names that LogFileManager reports as qlog files, but excludes any it also reports as
 * device property files.
 */
package com.tencent.mtt.log.internal.file;

import java.io.File;
import java.io.FilenameFilter;

final class LogNameFilter implements FilenameFilter {
    LogNameFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return LogFileManager.isQlogFile(name) && !LogFileManager.isDevicePropFile(name);
    }
}

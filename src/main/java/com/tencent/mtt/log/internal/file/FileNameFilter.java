/*
 * Accepts only names that LogFileManager.isDevicePropFile recognizes; the directory argument is
 * ignored.
 */
package com.tencent.mtt.log.internal.file;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilter implements FilenameFilter {
    FileNameFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return LogFileManager.isDevicePropFile(name);
    }
}

/*
 * Accepts only directories whose name starts with UploadFiles and whose last underscore-separated
 * part, read as a long, equals the command's lastUploadTime.
 */
package com.tencent.mtt.log.internal.file;

import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.logging.LogFacade;

import java.io.File;
import java.io.FileFilter;

final class UploadFolderFilter implements FileFilter {
    final PushCommand config;

    UploadFolderFilter(PushCommand config) {
        this.config = config;
    }

    @Override
    public boolean accept(File pathname) {
        String fileName = pathname.getName();
        if (pathname.isDirectory() && fileName.startsWith("UploadFiles")) {
            String[] names = fileName.split("_");
            try {
                // For UploadFiles_1700, the directory is accepted only when lastUploadTime is
                // 1700. A non-numeric suffix throws, is logged, and the entry is rejected.
                if (this.config.lastUploadTime == Long.parseLong(names[names.length - 1])) {
                    return true;
                }
            } catch (Throwable t) {
                LogFacade.errorWithThrowable("LOGSDK_LogFileManager", "getUploadFolders.accept\tseq=1920;filename=" + fileName, t);
            }
        }
        return false;
    }
}

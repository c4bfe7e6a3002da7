/*
 * Rebuilds the in-memory upload queue from storage, then rewrites storage and starts an upload.
 * Records that fail to parse are skipped. Expired commands are not requeued; instead, the log
 * files in the log home directory are moved into their upload directory. All other commands are
 * appended to commandList under its lock. Because the whole list is saved afterwards, skipped and
 * expired records disappear from storage.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.file.LogFileManager;
import com.tencent.mtt.log.internal.logging.LogFacade;

import logsdk.base.common.core.util.CollectionUtils;

import java.io.File;
import java.util.List;

/**
 * 异步重载本地列表中的日志包上传任务列表并执行
 *
 */
class RestoreUnfinishedTask implements Runnable {

    final UploadManager uploadManager;

    RestoreUnfinishedTask(UploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Override
    public void run() {
        LogFacade.info(UploadManager.TAG, "restoreUnfinishedUploads +++");
        LogFileManager.removeLogsOutOfDate(); // out of date
        List commands = UploadManager.loadCommandList();
        for (Object command : commands) {
            String serialzed = (String) command;
            QueuedCommand queuedCommand = QueuedCommandParser.parseCommand(serialzed);
            if (queuedCommand == null) {
                continue;
            }

            if (queuedCommand.isExpired()) {
                File file = LogFileManager.getLogHomeDir();
                if (file != null) {
                    File uploadLogDir = LogFileManager.getUploadLogDir(queuedCommand.config, file);
                    LogFileManager.moveLogFiles(file, uploadLogDir);
                }
            } else {
                synchronized (uploadManager.commandList) {
                    CollectionUtils.addLimited(uploadManager.commandList,
                            queuedCommand, 60);
                }
            }
        }
        // Saved even when nothing was restored, which replaces the stored string with the
        // serialization of the current in-memory list.
        synchronized (uploadManager.commandList) {
            UploadManager.saveCommandList(uploadManager.commandList);
            LogFacade.debug(UploadManager.TAG, "restoreUnfinishedUploads, command list size: " +
                    uploadManager.commandList.size());
        }
        uploadManager.triggerUploadInternal();

        LogFacade.info(UploadManager.TAG, "restoreUnfinishedUploads ---");
    }
}

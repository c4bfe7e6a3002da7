/*
 * Packs the log home directory into a zip chosen by the command's PushCommand, records the zip's
 * size in zipSize, and queues an HttpUploadTask for it on TaskExecutor. The headers carry the
 * host's guid, package and version, the command's filter and flags, the file name and MD5, and the
 * current time along with an encrypted copy of it. UploadCallback wraps this task's callback, so
 * the zip is deleted and the caller notified once the HTTP task finishes. doWork returns as soon
 * as the upload is queued.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.HostManager;
import com.tencent.mtt.log.internal.SdkLauncher;
import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.file.LogFileManager;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.task.AbstractTask;
import com.tencent.mtt.log.internal.task.TaskCallback;
import com.tencent.mtt.log.internal.task.TaskExecutor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import shared.foundation.common.base.util.Checks;
import shared.foundation.common.base.util.Md5Helper;
import shared.foundation.common.base.util.PayloadEncryptor;

class FileUploadTask extends AbstractTask {
    private final QueuedCommand command;

    FileUploadTask(QueuedCommand command, TaskCallback callback) {
        super(callback);
        Checks.notNull(command);
        this.command = command;
    }

    private static void uploadFile(PushCommand config, File file, TaskCallback callback) throws LogSdkException {
        LogFacade.debug("LOGSDK_FileUploadTask", "uploadFile");
        Map<String, String> headerInfoMap = new HashMap<>();
        headerInfoMap.put("guid", HostManager.INSTANCE.getGuid());
        headerInfoMap.put("project", HostManager.INSTANCE.getPackageName());
        headerInfoMap.put("version", HostManager.INSTANCE.getVersion());
        headerInfoMap.put("filter", config.info);
        headerInfoMap.put("filename", file.getName());
        headerInfoMap.put("filemd5", Md5Helper.fileMd5(file));
        String currentTimeStr = System.currentTimeMillis() + "";
        headerInfoMap.put("cmdfrom", String.valueOf(config.configFlags));
        headerInfoMap.put("time", currentTimeStr);
        String encrypted = null;
        try {
            // The exact string sent as time is what gets encrypted into alicebo; a UTF-8 encoding
            // failure becomes LogSdkException 8004.
            encrypted = PayloadEncryptor.encrypt(currentTimeStr.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new LogSdkException(8004, e.getMessage());
        }
        // A null result from encryption also fails with 8004, and nothing is queued.
        if (encrypted != null) {
            headerInfoMap.put("alicebo", encrypted);
            headerInfoMap.put("sdkversion", SdkLauncher.getSdkVersion());
            // submit can throw LogSdkException 8009, which AbstractTask.run turns into state 3 and
            // a callback notification.
            TaskExecutor.INSTANCE.submit(new HttpUploadTask("https://report.example/upload", file, headerInfoMap, callback));
            return;
        }
        throw new LogSdkException(8004, "encrypt is null");
    }

    @Override
    public void doWork() throws LogSdkException {
        File logDir = LogFileManager.getLogHomeDir();
        File zipFile = LogFileManager.zipFilesForUpload(logDir, this.command.config);
        // zipSize is stored on the shared PushCommand, where TrackerReportTask reads it as
        // filesize.
        this.command.config.zipSize = zipFile.length();
        uploadFile(this.command.config, zipFile, new UploadCallback(this, zipFile));
    }
}

/*
 * Runs one upload cycle: pack pending commands, pick one with prepareUpload, and start it with
 * executeUpload only when a command was chosen. A null result means an upload is in progress,
 * nothing is eligible, there is no network, or collecting failed.
 */
package com.tencent.mtt.log.internal.upload;

/**
 * 异步上传Task，压缩日志，选中上传日志并封装到上传Task
 *
 */
class TriggerUploadTask implements Runnable {

    final UploadManager uploadManager;

    TriggerUploadTask(UploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Override
    public void run() {
        uploadManager.packLogsAndAttachments();
        QueuedCommand prepared = uploadManager.prepareUpload();
        if (prepared != null) {
            uploadManager.executeUpload(prepared);
        }
    }
}

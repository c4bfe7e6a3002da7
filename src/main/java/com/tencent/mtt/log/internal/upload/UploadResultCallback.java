/*
 * Returns an upload task's completion to the upload handler thread. The result is wrapped as a
 * four-element array in the order command, task, status, result, which is exactly the length and
 * order UploadManager.handleMessage checks and casts before handling it.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.task.TaskBase;
import com.tencent.mtt.log.internal.task.TaskCallback;

/**
 * 处理单个上传任务回调的监听
 *
 */
class UploadResultCallback implements TaskCallback {

    final UploadManager uploadManager;
    final QueuedCommand command;

    UploadResultCallback(UploadManager uploadManager, QueuedCommand command) {
        this.uploadManager = uploadManager;
        this.command = command;
    }

    /**
     * 当前上传Task任务结果回调
     *
     * @param task TaskBase
     * @param status TaskStatus
     * @param result String
     */
    @Override
    public void onTaskCallback(TaskBase task, int status, String result) {
        uploadManager.taskHandler.sendMessageWithObject(UploadTaskHandler.EVENT_HTTP_RESULT,
                new Object[]{command, task, status, result});
    }
}

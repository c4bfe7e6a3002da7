/*
 * Sits between an HttpUploadTask and the FileUploadTask's own callback: when the upload finishes,
 * in any state, it deletes the zip and passes the state and result on unchanged.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.task.TaskBase;
import com.tencent.mtt.log.internal.task.TaskCallback;

import java.io.File;

class UploadCallback implements TaskCallback {
    final File file;
    final FileUploadTask uploadTask;

    UploadCallback(FileUploadTask fileUploadTask, File file) {
        this.uploadTask = fileUploadTask;
        this.file = file;
    }

    @Override
    public void onTaskCallback(TaskBase task, int status, String result) {
        // The zip is deleted before the caller is notified, so it is already gone by then.
        this.file.delete();
        TaskBase.notifyCallback(this.uploadTask.callback, task, status, result);
    }
}

/*
 * Carries one enqueue request onto the upload handler thread so that enqueueCommandAsync returns
 * without waiting. run always appends at the queue tail, unlike enqueueCommandSync, which inserts
 * at the head on the caller's thread.
 */
package com.tencent.mtt.log.internal.upload;

import android.os.Message;

import com.tencent.mtt.log.internal.push.PushCommand;

import logsdk.base.common.core.model.UploadListener;

/**
 * 异步处理, 封装单个上传任务
 *
 */
class EnqueueCommandTask implements Runnable {

    final UploadManager uploadManager;
    final PushCommand command;
    final UploadListener listener;
    final Message message;
    final boolean uploadNow;

    EnqueueCommandTask(UploadManager uploadManager, PushCommand command, UploadListener listener,
                       Message message, boolean uploadNow) {
        this.uploadManager = uploadManager;
        this.command = command;
        this.listener = listener;
        this.message = message;
        this.uploadNow = uploadNow;
    }

    @Override
    public void run() {
        uploadManager.enqueueCommandInternal(command, /*topInsert*/false, listener, message, uploadNow);
    }
}

/*
 * Base for tasks whose work lives in doWork. run sets state 2 when doWork returns and state 3 on
 * LogSdkException, and it notifies the callback only in the failure case, passing the exception's
 * message.
 */
package com.tencent.mtt.log.internal.task;

import com.tencent.mtt.log.internal.exception.LogSdkException;

public abstract class AbstractTask extends TaskBase {
    public final TaskCallback callback;

    public abstract void doWork() throws LogSdkException;

    public AbstractTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            doWork();
            this.state = 2;
        } catch (LogSdkException e) {
            this.state = 3;
            TaskBase.notifyCallback(this.callback, this, this.state, e.getErrorMessage());
        }
    }
}

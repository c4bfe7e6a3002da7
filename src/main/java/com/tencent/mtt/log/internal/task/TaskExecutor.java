/*
 * Singleton background executor that creates its thread pool on first submit and runs tasks on it.
 * The pool keeps one core thread and queues up to 100 tasks. A second thread starts only once that
 * queue is full, and it ends after 120 idle seconds. submit turns a rejection into LogSdkException
 * 8009, while execute wraps a Runnable in a RunnableTask and only logs that failure.
 */
package com.tencent.mtt.log.internal.task;

import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.logging.LogFacade;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import shared.foundation.common.base.concurrent.BackgroundExecutor;

public enum TaskExecutor implements BackgroundExecutor {
    INSTANCE;

    private ThreadPoolExecutor executor = null;

    private synchronized void initExecutor() {
        if (this.executor == null) {
            try {
                this.executor = new ThreadPoolExecutor(1, 2, 120, TimeUnit.SECONDS, new ArrayBlockingQueue(100), new NamedThreadFactory("LogbgTask"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void submit(TaskBase task) throws LogSdkException {
        if (task != null) {
            if (this.executor == null) {
                initExecutor();
            }
            try {
                // If creating the pool threw, executor is still null here and the task does not
                // run; creation is tried again on the next submit.
                if (this.executor != null) {
                    this.executor.execute(task);
                }
            } catch (Throwable e) {
                throw new LogSdkException(8009, e.getMessage());
            }
        }
    }

    @Override
    public void execute(Runnable runnable) {
        if (runnable != null) {
            try {
                submit(new RunnableTask(this, null, runnable));
            } catch (LogSdkException e) {
                LogFacade.errorWithThrowable("LOGSDK_TaskExecutor", e);
            }
        }
    }
}

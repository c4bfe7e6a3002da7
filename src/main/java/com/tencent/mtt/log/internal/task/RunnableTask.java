/*
 * Wraps a plain Runnable as an AbstractTask whose doWork just runs it; the executor argument is
 * not kept.
 */
package com.tencent.mtt.log.internal.task;

class RunnableTask extends AbstractTask {
    final Runnable runnable;

    RunnableTask(TaskExecutor executor, TaskCallback callback, Runnable runnable) {
        super(callback);
        this.runnable = runnable;
    }

    @Override
    public void doWork() {
        this.runnable.run();
    }
}

/*
 * Base for runnable tasks. It holds a volatile state code that starts at 1, plus a helper that
 * notifies a callback only when one is set.
 */
package com.tencent.mtt.log.internal.task;

public abstract class TaskBase implements Runnable {
    public volatile byte state = 1;

    public static void notifyCallback(TaskCallback callback, TaskBase task, int state, String result) {
        if (callback != null) {
            callback.onTaskCallback(task, state, result);
        }
    }
}

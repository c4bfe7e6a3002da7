/*
 * Receives a finished task together with its state code and a result string.
 */
package com.tencent.mtt.log.internal.task;

public interface TaskCallback {
    void onTaskCallback(TaskBase task, int status, String result);
}

/*
 * Keeps a report's URL and headers so that a failed report can be sent again. Any status other
 * than 2 triggers a resend through MessageReportTask.sendReport, at most twice, which allows up to
 * three attempts in all.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.task.TaskBase;
import com.tencent.mtt.log.internal.task.TaskCallback;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import shared.foundation.common.base.util.Checks;

class MessageReportCallback implements TaskCallback {
    private final AtomicInteger retryCount = new AtomicInteger(0);
    public final Map headers;
    public final String url;

    MessageReportCallback(String str, Map map) {
        Checks.notNull(str);
        this.url = str;
        Checks.notNull(map);
        this.headers = map;
    }

    @Override
    public void onTaskCallback(TaskBase task, int status, String result) {
        // Success, or a failure after two retries, ends the chain; for results 3, 3, 3 it resends
        // twice and then stops.
        if (status != 2 && this.retryCount.get() < 2) {
            this.retryCount.incrementAndGet();
            MessageReportTask.sendReport(this);
            LogFacade.debug("LOGSDK_MessageReportCallback", "onTaskCallBack, retry: " + this.retryCount);
        }
    }
}

/*
 * Base for report tasks: subclasses build and send their data in performReport, and run sets state
 * 2 once it returns. sendReport posts a callback's headers, with no body, as an HttpUploadTask on
 * TaskExecutor, and attaches that callback so a failure can retry.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.task.TaskBase;
import com.tencent.mtt.log.internal.task.TaskExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class MessageReportTask extends TaskBase {
    static void sendReport(MessageReportCallback callback) {
        if (callback != null) {
            String url = callback.url;
            Map<String, String> headers = callback.headers;
            // An empty map is only logged and nothing is sent, which also ends any retry chain.
            if (!headers.isEmpty()) {
                // Only non-null values are copied, so a missing value is left out as a header
                // rather than passed to setRequestProperty.
                Map<String, String> params = new HashMap<>();
                Iterator<String> it = headers.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = headers.get(key);
                    if (value != null) {
                        params.put(key, value);
                    }
                }
                HttpUploadTask task = new HttpUploadTask(url, null, params, callback);
                try {
                    TaskExecutor.INSTANCE.submit(task);
                } catch (LogSdkException e) {
                    LogFacade.errorWithThrowable("LOGSDK_MessageReportTask", e);
                }
            } else {
                LogFacade.error("LOGSDK_MessageReportTask", "HeaderInfoMap is empty");
            }
        }
    }

    abstract void performReport();

    MessageReportTask() {
    }

    @Override
    public void run() {
        performReport();
        this.state = 2;
    }
}

/*
 * Runs on the upload handler thread for each connectivity broadcast and starts an upload when
 * Wi-Fi is connected, at most once per 60 seconds. The static lastWifiTriggerTime in UploadManager
 * holds the last trigger time and is shared by every such task.
 */
package com.tencent.mtt.log.internal.upload;

import android.content.Intent;

import com.tencent.mtt.log.internal.AppContext;
import com.tencent.mtt.log.internal.logging.LogFacade;

import logsdk.base.common.core.util.NetworkUtils;

/**
 * 异步处理, 网络变化应用执行动作
 */
class ConnectivityChangeTask implements Runnable {

    final UploadManager uploadManager;
    final Intent intent;

    ConnectivityChangeTask(UploadManager uploadManager, Intent intent) {
        this.uploadManager = uploadManager;
        this.intent = intent;
    }

    @Override
    public void run() {
        // handle network changes
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (NetworkUtils.isWifiConnected(AppContext.getAppContext())) {
                long now = System.currentTimeMillis();
                long offset = now - UploadManager.lastWifiTriggerTime;
                // Throttle example: with the last trigger at 0 ms, an event at 45000 ms is
                // ignored, and one at 61000 ms triggers an upload and resets the time.
                if (offset > 60 * 1000) {
                    LogFacade.debug(UploadManager.TAG, "onReceive, wifi.");
                    UploadManager.lastWifiTriggerTime = now;
                    uploadManager.triggerUploadInternal();
                }
            } else { // none-wifi
                LogFacade.debug(UploadManager.TAG, "onReceive, None-wifi.");
            }
        }
    }
}

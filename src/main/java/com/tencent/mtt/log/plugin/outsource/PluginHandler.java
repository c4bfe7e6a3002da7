/*
 * Main-looper Handler that runs OutSourcePlugin's upload loop and shows its toasts. Message 1000
 * uploads and reschedules itself; message 1001 shows the string carried in obj.
 */
package com.tencent.mtt.log.plugin.outsource;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PluginHandler extends Handler {

    PluginHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 1000:
                OutSourcePlugin.doUpload();
                // Rescheduled even when doUpload returned early, so the hourly loop keeps going
                // until cancelUpload removes the message.
                scheduleMessage(1000, null, OutSourcePlugin.UPLOAD_INTERVAL);
                break;

            case 1001:
                OutSourcePlugin.showToast((String) msg.obj);
                break;
        }
    }

    void cancelUpload() {
        removeMessages(1000);
    }

    /**
     * Keeps at most one pending message per code: a queued one is replaced, so the latest delay
     * and payload win.
     */
    void scheduleMessage(int code, Object msgObj, long delay) {
        if (hasMessages(code)) {
            removeMessages(code);
        }

        sendMessageDelayed(Message.obtain(this, code, msgObj), delay);
    }
}

/*
 * Sends one small error report as a parameter map through sendReport from the MessageReportTask
 * base class. The map combines device data (model, manufacturer, screen size, OS release), host
 * data (version, guid, package name) and the message's user, location, type and text.
 */
package com.tencent.mtt.log.internal.upload;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.log.internal.AppContext;
import com.tencent.mtt.log.internal.HostManager;
import com.tencent.mtt.log.internal.logging.LogFacade;

import logsdk.base.common.core.model.ShortMessage;
import logsdk.base.common.core.util.DeviceUtils;
import logsdk.base.common.core.util.EncodeUtils;
import shared.foundation.common.base.util.Checks;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报小型报错信息
 */
class ShortMessageReportTask extends MessageReportTask {
    private final ShortMessage message;

    ShortMessageReportTask(ShortMessage message) {
        Checks.notNull(message);
        this.message = message;
    }

    @Override
    void performReport() {
        Map<String, String> args = new HashMap<>();

        try {
            args.put("cmd", "insert_event_info");
            // time is the moment the report is built, in epoch milliseconds, not when the message
            // was created.
            args.put("time", String.valueOf(System.currentTimeMillis()));
            args.put("buildmodel", DeviceUtils.getModel());
            args.put("buildmanufacurer", DeviceUtils.getManufacturer());
            args.put("resolution",
                    DeviceUtils.getScreenWidth(AppContext.getAppContext()) + "*"
                            + DeviceUtils.getScreenHeight(AppContext.getAppContext()));
            args.put("androidname", android.os.Build.VERSION.RELEASE);
            args.put("version", HostManager.INSTANCE.getVersion());
            args.put("guid", HostManager.INSTANCE.getGuid());
            args.put("source", HostManager.INSTANCE.getPackageName());

            // An empty or null user becomes "". Otherwise its bytes are passed through
            // EncodeUtils.encode, and a null result is also stored as "".
            String user = TextUtils.isEmpty(message.user) ? "" : EncodeUtils.encode(message.user.getBytes());
            args.put("user", user != null ? user : "");
            args.put("location", message.location);
            args.put("type", message.type);
            args.put("message", message.getMessage());
        } catch (Throwable th) {
            LogFacade.errorWithThrowable(
                    "LOGSDK_ShortMessageReportTask", "doSomething error", th);
        }

        sendReport(new MessageReportCallback("https://upload.example/eventupload", args));
    }

}

/*
 * Static front of the log SDK. init hands the app's identity to SdkLauncher.coreInit, and start
 * runs SdkLauncher.postInit. The level methods forward each line to LogFacade. upload builds a
 * PushCommand and hands it to UploadManager's queue. No state is kept here; every call goes
 * straight to those static classes and singletons.
 */
package vendor.common.log.sdk.api;

import android.content.Context;

import com.tencent.mtt.log.internal.HostManager;
import com.tencent.mtt.log.internal.SdkLauncher;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.upload.UploadManager;

import logsdk.base.common.core.model.UploadListener;

/** The log SDK as the host app sees it: start it, write log lines, and upload them. */
public class LogSdk {
    /** Config flags of an upload the host asks for; without Wi-Fi the queue still sends these. */
    private static final int HOST_UPLOAD_FLAGS = 3;

    /**
     * The caller's values are passed on unchanged; none of the four is checked here.
     */
    public static void init(Context context, String packageName, String versionName, String userTag) {
        SdkLauncher.coreInit(context, packageName, versionName, userTag);
    }

    public static void start() {
        SdkLauncher.postInit();
    }

    public static void setConsoleEnabled(boolean enabled) {
        LogFacade.setConsoleEnabled(enabled);
    }

    /** The user tag travels as the guid of every upload. */
    public static void setUserTag(String tag) {
        HostManager.INSTANCE.setGuid(tag);
    }

    public static void debug(String tag, String msg) {
        LogFacade.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogFacade.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogFacade.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogFacade.error(tag, msg);
    }

    public static void exception(String tag, Exception ex) {
        // It takes an Exception, not any Throwable, so an Error can't be logged through this call.
        LogFacade.errorWithThrowable(tag, ex);
    }

    /** Queues an upload of the recent logs under the config's tag; enabled sends it at once. */
    public static void upload(UploadConfig config, UploadListener callback) {
        PushCommand command = new PushCommand();
        // Every host upload carries the same fixed flags, whatever the config holds.
        command.configFlags = HOST_UPLOAD_FLAGS;
        command.setInfo(config.getTag());
        // A null config throws at getTag before anything is queued; the callback is passed on as
        // this upload's listener, and the next argument is left null.
        UploadManager.INSTANCE.enqueueCommandAsync(command, callback, null, config.isEnabled());
    }
}

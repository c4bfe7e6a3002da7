/*
 * Lets a tester switch periodic metric uploads on and off by typing a command into a watched text
 * field. start puts this enum in UserActionPlugin's text-watcher list, and afterTextChanged passes
 * the full field text to handleInput. "##" plus a valid four-character code saves the code in the
 * SDK settings and arms an upload; "##OFF" or "##off" clears the code and cancels uploads. Upload
 * and toast work is queued on a main-looper PluginHandler, which calls back into doUpload and
 * showToast. The saved code and the static activated flag both gate doUpload, and host state
 * changes also turn the plugin on or off.
 */
package com.tencent.mtt.log.plugin.outsource;

import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.tencent.mtt.log.internal.HostManager;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.plugin.useraction.UserActionPlugin;

import sdk.log.feature.core.api.HostStateListener;
import sdk.log.feature.core.api.LogPlugin;
import sdk.log.feature.core.api.LogSdk;
import sdk.log.feature.core.api.ResultHandler;
import sdk.log.feature.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 外部测试度量日志工具插件
 */
public enum OutSourcePlugin implements TextWatcher, HostStateListener, LogPlugin {
    INSTANCE;

    static final String MODULE = "statis";

    /**
     * Settings key for the saved code, and also the field name the code is uploaded under in
     * UploadTask.
     */
    static final String KEY_SHORTCODE = "outsource_shortcode";

    static final String FUNC_NAME = "outsource";

    static final String TAG = "LOGSDK_OutSourcePlugin";

    /**
     * Delay before the first upload after the plugin is switched on: 30000 ms, or 30 seconds.
     */
    private static final long UPLOAD_CONFIG_OVERDUE = 30000;
    /**
     * Period between repeat uploads: 3600000 ms, or one hour. PluginHandler reschedules with it
     * after each upload message.
     */
    static final long UPLOAD_INTERVAL = 3600000;

    /**
     * Static so that doUpload, a static method reached from the handler, can read it. turnOn sets
     * it and turnOff clears it.
     */
    private static final AtomicBoolean activated = new AtomicBoolean(false);

    private static final PluginHandler handler = new PluginHandler(Looper.getMainLooper());

    /**
     * Held weakly so the plugin does not keep the context alive. showToast does nothing before
     * start runs or once the context has been collected.
     */
    private static WeakReference<Context> appContext = new WeakReference<Context>(null);

    /**
     * 初始化插件
     */
    public static void init(Context context) {
        INSTANCE.start(context);
    }

    /**
     * With delay true it also schedules the first upload 30 s out. scheduleMessage drops any
     * pending upload message first, so repeated calls push the upload back instead of stacking
     * uploads.
     */
    private static void turnOn(boolean delay) {
        LogFacade.debug(TAG, "turnOn, " + delay);

        activated.set(true);

        if (delay) {
            handler.scheduleMessage(1000, null, UPLOAD_CONFIG_OVERDUE);
        }
    }

    private static void turnOff() {
        LogFacade.debug(TAG, "turnOff");

        activated.set(false);

        handler.cancelUpload();
    }

    private static void sendToast(String msg) {
        handler.scheduleMessage(1001, msg, 0);
    }

    private void handleInput(String input) {

        if (TextUtils.isEmpty(input)) {
            return;
        }

        try {
            String prompt;

            // Example: "##A1B2" has length 6, so the code is "A1B2". "##A1B2C" or "##A1" falls
            // through to the OFF check and is ignored. An invalid four-character code returns
            // without a toast.
            if (input.startsWith("##") && input.length() == 6) {
                String shortCode = input.substring(2, 6);

                if (StringUtils.isValidCode(shortCode)) {
                    saveShortCode(shortCode);
                    turnOn(true);

                    prompt = "已开启测试度量，短码：" + input;
                } else {
                    return;
                }
            } else if (TextUtils.equals("##OFF", input) || TextUtils.equals("##off", input)) {
                // An empty code makes isInUse false, which keeps the off state across restarts:
                // start then calls turnOn(false) and nothing is scheduled.
                saveShortCode("");
                turnOff();

                prompt = "已关闭测试度量";
            } else {
                return;
            }

            // Posted through the handler with no delay instead of shown directly, so the toast is
            // always shown from the main looper.
            sendToast(prompt);

        } catch (Exception e) {
            LogFacade.errorWithThrowable(TAG, e);
        }
    }

    /**
     * Runs on the main looper from PluginHandler and only does the two checks there; the upload
     * itself is handed to the SDK executor. The handler reschedules the next run even when this
     * returns early.
     */
    static void doUpload() {
        LogFacade.debug(TAG, "doUpload");

        if (!activated.get()) {
            LogFacade.error(TAG, "doUpload, not activated, return");
            return;
        }

        if (!INSTANCE.isInUse()) {
            LogFacade.error(TAG, "doUpload, not enabled, return");
            return;
        }

        LogSdk.getExecutor().execute(new UploadTask());
    }

    static void showToast(String msg) {
        Context context = appContext.get();

        if (context == null) {
            return;
        }

        HostManager.INSTANCE.showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Returns null when no code was ever saved and empty after "##OFF"; isInUse treats both as
     * off.
     */
    static String getShortCode() {
        return LogSdk.getSettings().getString(KEY_SHORTCODE, (String) null);
    }

    private static void saveShortCode(String shortCode) {
        LogSdk.getSettings().putString(KEY_SHORTCODE, shortCode);
    }

    @Override
    public void addChildListener(HostStateListener listener) {

    }

    @Override
    public boolean isInUse() {
        return !TextUtils.isEmpty(getShortCode());
    }

    /**
     * State 0 turns the plugin on and schedules an upload only if a code is saved. States 1 and 2
     * turn it off and cancel pending uploads. Other values are ignored.
     */
    @Override
    public void onHostStateChange(int state) {
        switch (state) {
            case 0:
                turnOn(isInUse());
                break;

            case 1:
            case 2:
                turnOff();
                break;
        }
    }

    @Override
    public void onAction(Object... params) {

    }

    @Override
    public void removeChildListener(HostStateListener listener) {

    }

    public void addResultHandler(ResultHandler handler) {

    }

    @Override
    public void setParams(List params) {

    }

    @Override
    public void setInUse(boolean inUse) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The whole field text is checked on every edit, so a command fires only when the field holds
     * exactly that text. Typing "##A1B2" triggers once the sixth character arrives.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }

        handleInput(s.toString());
    }

    /**
     * The context is stored first so later toasts can find it. The plugin then subscribes to host
     * state and text changes, resumes uploads if a code was saved earlier, and finally registers
     * itself with LogSdk.
     */
    @Override
    public void start(Context context) {
        LogFacade.debug(TAG, "start, context: " + context);

        appContext = new WeakReference<Context>(context);

        LogSdk.getHostStateListener().addChildListener(this);

        UserActionPlugin.INSTANCE.requestWatchTextChange(this);

        turnOn(isInUse());

        LogSdk.registerPlugin(3, this);
    }

    /**
     * Unsubscribes from host state and cancels uploads. It does not remove the text watcher or
     * clear the saved code.
     */
    @Override
    public void stop() {
        LogFacade.debug(TAG, "stop");

        LogSdk.getHostStateListener().removeChildListener(this);

        turnOff();
    }
}

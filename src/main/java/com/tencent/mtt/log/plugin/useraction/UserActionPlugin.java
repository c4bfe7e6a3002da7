/*
 * Central store and dispatcher for recorded user actions. Recorders build a log line and call
 * recordAction, which keeps recent page/action lines for getRecentUserActions and forwards each
 * non-null action to the registered ResultHandlers. start enables recording once, only on API 14
 * and up and only when the persisted switch allows it, and it installs activity lifecycle hooks.
 * onAction lets the SDK inject navigation, key and click events directly. The enum also holds the
 * TextWatchers that other plugins register for typed text.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.log.internal.logging.LogFacade;

import sdk.log.feature.core.api.LogPlugin;
import sdk.log.feature.core.api.LogSdk;
import sdk.log.feature.core.api.ResultHandler;
import sdk.log.feature.core.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public enum UserActionPlugin implements LogPlugin {
    INSTANCE;

    /**
     * Removed from the page path before it is stored, so "main.page-1" becomes "mainpage1".
     */
    private static final String[] SEPARATORS = {" ", "-", ":", ".", "_"}; //路径分隔符
    /**
     * Removed from the action text before it is stored: bracket, brace, quote and colon characters
     * and these field names.
     */
    private static final String[] FILTER_TOKENS = {"[", "]", "\"", "{", "}", ":", //忽略symbol
            "action_params",
            "action",
            "view_class",
            "view_location",
            "view_resource_id",
            "view_text",
            "xpath"};

    /**
     * All access happens inside synchronized(recentActions), in recordAction and
     * getRecentUserActions.
     */
    private final List recentActions = new LinkedList();
    private final List childTextWatchers = new ArrayList();
    /**
     * Created lazily by addResultHandler and set back to null by stop.
     */
    private List resultHandlers;
    private ActionHelper actionHelper;
    private volatile boolean running = false;

    /**
     * Every handler is called, even after one returns true, and each handler's exception is caught
     * and logged so the rest still run. Returns true if any handler returned true.
     */
    private boolean notifyResultHandlers(Object... params) {
        boolean result = false;

        if (resultHandlers != null) {
            for (int i = 0; i < resultHandlers.size(); i++) {
                try {
                    if (((ResultHandler) resultHandlers.get(i)).onResult(params)) {
                        result = true;
                    }
                } catch (Exception e) {
                    LogFacade.errorWithThrowable("LOGSDK_UserActionPlugin", "on result error: ", e);
                }
            }
        }

        return result;
    }

    public static void init(Context context) {
        INSTANCE.start(context);
    }

    void onActivity(Activity activity) {
        ActivityRegister.registerActivity(activity);

        if (actionHelper != null) {
            actionHelper.attach(activity);
        }
    }

    /**
     * The raw action goes to LogSdk.putExtra before filtering. The stored line is the cleaned page
     * path, a tab, then the cleaned action. Handlers receive type 1 with the unfiltered page path
     * and action, and only when action was non-null.
     */
    void recordAction(String page, String action, View view) {
        String pagePath = page != null ? page : "";
        String actionPath = action != null ? action : "";

        LogSdk.putExtra("UserAction1", actionPath);

        actionPath = StringUtils.replaceAll(pagePath, SEPARATORS, "") + "\t" + StringUtils.replaceAll(actionPath, FILTER_TOKENS, "");

        synchronized (recentActions) {
            // Newest first. Only the 100 newest are kept, as reads return at most 100 entries.
            recentActions.add(0, actionPath);
            if (recentActions.size() > 100) {
                recentActions.remove(100);
            }
        }

        if (action != null) {
            notifyResultHandlers(1, pagePath, action, view);
        }
    }

    public void addResultHandler(ResultHandler handler) {

        if (handler == null) {
            return;
        }

        if (resultHandlers == null) {
            resultHandlers = new ArrayList();
        }

        if (!resultHandlers.contains(handler)) {
            resultHandlers.add(handler);
        }
    }

    public List getChildTextWatchers() {
        return childTextWatchers;
    }

    /**
     * Copies the entries under the lock, so the caller gets a snapshot that later records do not
     * change.
     */
    public String[] getRecentUserActions() {
        synchronized (recentActions) {
            String[] actions = new String[Math.min(recentActions.size(), 100)];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = (String) recentActions.get(i);
            }
            return actions;
        }
    }

    @Override
    public boolean isInUse() {
        // Persisted switch that defaults to true, so recording stays on unless setInUse(false) was
        // stored.
        return LogSdk.getSettings().getBoolean("UserActionPluginStart", true);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onAction(Object... params) {

        // Accepted shapes: one String for navigation; three values (View, Integer, KeyEvent) for a
        // key event; or (String, String, View) for a click, where the second String becomes the
        // click text. Any other shape is ignored.
        if (params == null) {
            return;
        }

        if (params.length == 1) {
            if (params[0] instanceof String) {
                new NavigationRecorder(null).recordNavigation((String) params[0]);
            }
        } else if (params.length == 3) {
            if (params[0] instanceof View && params[1] instanceof Integer && params[2] instanceof KeyEvent) {
                new KeyEventRecorder(null).recordKeyEvent(null, (Integer) params[1], (KeyEvent) params[2]);
            }

            if (params[0] instanceof String && params[1] instanceof String && params[2] instanceof View) {
                // The supplied text is used as the view text, which skips the coordinate search in
                // resolveText.
                new ClickRecorder(null).recordEvent("click", (String) params[1], (View) params[2]);
            }
        }
    }

    /**
     * Keeps only watchers that are also LogPlugins, each at most once. The list is exposed through
     * getChildTextWatchers.
     */
    public void requestWatchTextChange(TextWatcher textWatcher) {
        if (textWatcher instanceof LogPlugin) {
            if (!childTextWatchers.contains(textWatcher)) {
                childTextWatchers.add(textWatcher);
            }
        }
    }

    @Override
    public void setInUse(boolean inUse) {
        LogSdk.getSettings().putBoolean("UserActionPluginStart", inUse);
    }

    @Override
    public void setParams(List params) {

    }

    @Override
    public void start(Context context) {
        LogFacade.debug("LOGSDK_UserActionPlugin", "start: " + context);

        // Application.registerActivityLifecycleCallbacks, used by registerLifecycle, exists only
        // from API 14.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        if (running || context == null) {
            LogFacade.debug("LOGSDK_UserActionPlugin", "mRunning=" + running + ";context=" + context);
            return;
        }

        // If reading the setting throws, the error is printed and the plugin starts as if enabled.
        try {
            if (!isInUse()) {
                LogFacade.debug("LOGSDK_UserActionPlugin", "sharepreference status is stop!");
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Set before the hooks are installed, so a second start returns early. If setup throws,
        // stop sets it back to false, and the plugin is still registered with LogSdk below.
        running = true;

        try {
            ActivityRegister.registerLifecycle(context);
            actionHelper = new ActionHelper();
        } catch (Exception e) {
            stop();
            LogFacade.errorWithThrowable("LOGSDK_UserActionPlugin", "start useraction failed:", e);
        }

        LogSdk.registerPlugin(1, this);
    }

    @Override
    public void stop() {
        // Drops the handlers and the action helper but keeps the recorded actions and text
        // watchers. ViewEventRecorder.recordEvent checks isRunning, so recorders that go through
        // it stop recording.
        running = false;

        if (resultHandlers != null) {
            resultHandlers.clear();
            resultHandlers = null;
        }

        if (actionHelper != null) {
            actionHelper = null;
        }
    }

}

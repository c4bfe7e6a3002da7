/*
 * Hooks user-action recording into activities. registerLifecycle runs at most once per process: it
 * finds the Application from the given context and installs an ActivityLifecycleObserver, and when
 * that context is itself an Activity it hooks that activity's view tree at once. registerViewTree
 * walks a view hierarchy depth-first and attaches click, view and view-group hooks to each node.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.log.internal.logging.LogFacade;

import java.lang.ref.WeakReference;

public class ActivityRegister {

    /**
     * Raw weak reference to the first Activity seen by registerLifecycle. It is set only while
     * still null.
     */
    static WeakReference activityRef;
    private static boolean registered = false;

    public static void registerActivity(Activity activity) {
        if (activity != null) {
            registerViewTree(activity.getWindow().getDecorView());
        }
    }

    public static void registerLifecycle(Context context) {

        try {
            // The flag is set before the Application lookup, so a call whose context gives no
            // Application still uses up the single attempt.
            if (registered) {
                return;
            }

            registered = true;

            Application application = null;

            // The application context is tried first. The second branch covers a context that is
            // an Application when its getApplicationContext is not one.
            if (context != null && context.getApplicationContext() instanceof Application) {
                application = (Application) context.getApplicationContext();
            } else if (context != null && context instanceof Application) {
                application = (Application) context;
            }

            if (application == null) {
                Log.e("LOGSDK_ActivityRegister", "Application is null.");
                return;
            }

            application.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());

            if (activityRef == null && context instanceof Activity) {
                activityRef = new WeakReference((Activity) context);
                registerActivity((Activity) context);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void registerViewTree(View view) {

        if (view == null) {
            return;
        }

        try {
            // A false result from ClickRecorder.register stops the walk at this node, so neither
            // the node nor any descendant gets the other hooks.
            boolean result = new ClickRecorder(view).register();
            if (!result) {
                return;
            }

            new ViewEventHook(view).register();

            if (view instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) view;
                new ViewGroupEventHook(view).register();

                // Each recursive call has its own try/catch, so an exception below one child does
                // not stop its siblings from being visited.
                for (int i = 0; i < parentView.getChildCount(); i++) {
                    registerViewTree(parentView.getChildAt(i));
                }
            }
        } catch (Exception e) {
            LogFacade.errorWithThrowable("LOGSDK_ActivityRegister", "register view error: ", e);
        }
    }
}

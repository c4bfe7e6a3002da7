/*
 * Starts activities through one shared path. The class-based overloads build an explicit Intent
 * and hand it to the Intent overload. That overload adds FLAG_ACTIVITY_NEW_TASK for non-Activity
 * contexts, gives the static interceptor the first chance, runs an optional hook and finally calls
 * Context.startActivity. Every overload reports the outcome as a boolean instead of throwing.
 */
package com.tencent.txccm.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {
    /**
     * An implementation returns true to take over the launch: the value it stores in
     * InterceptResult.handled becomes startActivity's return value, and no activity is started
     * here. Returning false lets the normal launch go on.
     */
    public static interface ActivityInterceptor {
        // return false for intercept failed
        boolean intercept(Context context, Intent intent, InterceptResult result);
    }

    public static class InterceptResult {
        boolean handled;
    }

    /**
     * Shared by every launch in the process; while it is null, every Intent goes straight to
     * startActivity.
     */
    private static ActivityLauncher.ActivityInterceptor interceptor;

    public static boolean startActivity(Context aContext, Intent aIntent) {
        return startActivity(aContext, aIntent, null);
    }

    public static boolean startActivity(Context aContext, Intent aIntent, Runnable beforeStart) {
        try {
            // Starting from a non-Activity context without a new-task flag makes the platform
            // throw, which the catch below would turn into false.
            if (!(aContext instanceof Activity)) {
                aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (interceptor != null) {
                ActivityLauncher.InterceptResult result = new ActivityLauncher.InterceptResult();
                boolean status = interceptor.intercept(aContext, aIntent, result);
                if (status)
                    return result.handled;
            }

            // The hook runs only after the interceptor declines or is absent, so intercepted
            // launches skip it.
            if (beforeStart != null) {
                beforeStart.run();
            }
            aContext.startActivity(aIntent);
            return true;
        } catch (Exception e) {
            LogUtil.logException("", e, "");
        }

        return false;
    }

    public static boolean startActivity(Context aContext, Class<?> aClass) {
        return startActivity(aContext, aClass, null, 0);
    }

    public static boolean startActivity(Context aContext, Class<?> aClass, Bundle aBundle) {
        return startActivity(aContext, aClass, aBundle, 0);
    }

    public static boolean startActivity(Context aContext, Class<?> aClass, Bundle aBundle, int aFlags) {
        Intent intent = new Intent();
        if (aClass != null) {
            intent.setClass(aContext, aClass);
        }
        if (aBundle != null) {
            intent.putExtras(aBundle);
        }
        if (aFlags != 0) {
            intent.addFlags(aFlags);
        }
        return startActivity(aContext, intent);
    }
}

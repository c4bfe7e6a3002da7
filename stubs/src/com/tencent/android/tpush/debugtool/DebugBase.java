/*
 * Stand-in for the push SDK's debug-tool base (com.tencent.android.tpush.debugtool.DebugBase): debug mode is the
 * SDK's debug switch (f_2), and the helper reports this device's registration and tags.
 */
package com.tencent.android.tpush.debugtool;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.f_2;
import com.tencent.android.tpush.stat.store.StatStore;

public abstract class DebugBase {
    public static final class Helper {
        public String getInfo(Context context) {
            return "token=" + XGPushManager.getToken(context) + ";tags=" + XGPushManager.getTags(context)
                    + ";events=" + StatStore.getInstance(context).eventCount();
        }
    }

    private static final Helper HELPER = new Helper();

    public static Helper getHelper() {
        return HELPER;
    }

    protected static boolean isDebugMode(Context context) {
        return context != null && f_2.isDebug(context);
    }
}

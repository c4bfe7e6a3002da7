/*
 * Stand-in for the push SDK's configuration switch (obfuscated com.tencent.android.tpush.f_2): a(context, on)
 * turns its debug mode on or off, kept with the registration.
 */
package com.tencent.android.tpush;

import android.content.Context;

public final class f_2 {
    private f_2() {
    }

    public static void a(Context context, boolean debug) {
        XGPushManager.store(context).edit().putBoolean("debug", debug).commit();
    }

    public static boolean isDebug(Context context) {
        return XGPushManager.store(context).getBoolean("debug", false);
    }
}

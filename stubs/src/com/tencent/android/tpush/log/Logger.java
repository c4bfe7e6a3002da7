/* Stand-in for the push SDK's logger (com.tencent.android.tpush.log.Logger): writes to the Android log. */
package com.tencent.android.tpush.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

/*
 * Shares one main-looper Handler so any thread can post work to the UI thread.
 */
package com.tencent.txccm.base.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}

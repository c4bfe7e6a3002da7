/*
 * Stand-in for the beacon analytics SDK (com.tencent.beacon), the maker's and not served. A plain analytics
 * stand-in: it keeps the user id and the reported events in memory and writes each to the log; it sends nothing.
 */
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UserAction {
    private static final String TAG = "UserAction";
    private static final List<String> EVENTS = new ArrayList<>();
    private static String userId = "";

    private UserAction() {
    }

    public static void initUserAction(Context context) {
        record("init " + context.getPackageName());
    }

    public static void setUserID(String id) {
        userId = id;
        record("user " + id);
    }

    public static boolean onUserAction(String event, boolean success, long elapse, long size,
                                       Map<String, String> params, boolean realTime, boolean immediately) {
        record(event + " success=" + success + " elapse=" + elapse + " params=" + params);
        return true;
    }

    public static void onPageIn(String page) {
        record("pageIn " + page);
    }

    public static void onPageOut(String page) {
        record("pageOut " + page);
    }

    /** The events reported so far, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    private static synchronized void record(String line) {
        EVENTS.add("[" + userId + "] " + line);
        Log.i(TAG, line);
    }
}

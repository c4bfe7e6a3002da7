/*
 * Stand-in for the push SDK's statistics store (com.tencent.android.tpush.stat.store.StatStore): the counted
 * events, sessions and config the SDK keeps in prefs "tpush_stat".
 */
package com.tencent.android.tpush.stat.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class StatStore {
    private final SharedPreferences prefs;

    private StatStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tpush_stat", Context.MODE_PRIVATE);
    }

    public static StatStore getInstance(Context context) {
        return new StatStore(context);
    }

    public void countEvent() {
        prefs.edit().putInt("events", eventCount() + 1).commit();
    }

    public int eventCount() {
        return prefs.getInt("events", 0);
    }

    public void clearEvents() {
        prefs.edit().remove("events").commit();
    }

    public void clearSessions() {
        prefs.edit().remove("sessions").commit();
    }

    public void clearConfig() {
        prefs.edit().remove("config").commit();
    }
}

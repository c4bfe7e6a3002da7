/* Stand-in for the push SDK's in-memory statistics cache (com.tencent.android.tpush.stat.store.StatCache). */
package com.tencent.android.tpush.stat.store;

public final class StatCache {
    private static int received;

    private StatCache() {
    }

    public static synchronized void count() {
        received++;
    }

    public static synchronized int received() {
        return received;
    }

    public static synchronized void reset() {
        received = 0;
    }
}

/*
 * Holds the shared DebugApi proxy that DebugService.init sets and getProxy returns.
 */
package com.tencent.android.tpush.debugtool;

public abstract class DebugHolder extends DebugBase implements DebugApi {

    static DebugApi proxy;

    public static DebugApi getProxy() {
        return proxy;
    }
}

/*
 * Holds one static, mutable boolean switch shared across the process.
 */
package com.tencent.txccm.base.utils;

public final class GlobalFlags {
    public static boolean enabled;

    private GlobalFlags() {}

    static {
        new GlobalFlags();
    }
}

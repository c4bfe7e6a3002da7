/* Stand-in for the push SDK's debug-tool interface (com.tencent.android.tpush.debugtool.DebugApi). */
package com.tencent.android.tpush.debugtool;

public interface DebugApi {
    void clearStats();
}

/*
 * Stand-in for QAPM, the maker's performance SDK (com.tencent.qapmsdk), not served. Only the call the app makes,
 * endScene(String, String, int), which writes the ended scene to the log; it measures and sends nothing.
 */
package com.tencent.qapmsdk;

import android.util.Log;

public final class QAPM {
    private static final String TAG = "QAPM";

    private QAPM() {
    }

    public static void endScene(String sceneName, String stage, int mode) {
        Log.i(TAG, "endScene " + sceneName + " stage=" + stage + " mode=" + mode);
    }
}

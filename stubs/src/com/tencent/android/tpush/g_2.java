/*
 * Stand-in for the push SDK's tag calls (obfuscated com.tencent.android.tpush.g_2): a(context, tag) deletes a tag
 * of this device's token, b(context, tag) sets one; the receiver hears of each result.
 */
package com.tencent.android.tpush;

import android.content.Context;

public final class g_2 {
    private g_2() {
    }

    public static void a(Context context, String tag) {
        XGPushManager.changeTag(context, tag, false);
    }

    public static void b(Context context, String tag) {
        XGPushManager.changeTag(context, tag, true);
    }
}

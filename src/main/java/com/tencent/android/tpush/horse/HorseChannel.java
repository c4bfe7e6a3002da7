/*
 * Reads the stored tools channel number from preferences, giving 0 when the context is null or no
 * value is stored.
 */
package com.tencent.android.tpush.horse;

import android.content.Context;

import com.tencent.android.tpush.common.PreferenceUtils;

public class HorseChannel {

    public static int getToolsChannel(Context context) {
        if (context != null) {
            return PreferenceUtils.getInt(context, ".com.tencent.tpush.toolschannel", 0);
        } else {
            return 0;
        }
    }
}

/*
 * Reads the device's model and maker from Build, and the screen's width and height in pixels from
 * a Context's display metrics. Every value is read afresh on each call.
 */
package logsdk.base.common.core.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

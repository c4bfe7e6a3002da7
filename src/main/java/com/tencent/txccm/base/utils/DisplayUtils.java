/*
 * Reads the screen width in pixels from the default display and converts dp values to pixels with
 * the context's display metrics. getScreenWidth reports the usable area; getRealScreenWidth
 * reports the full physical width on API 17 and above.
 */
package com.tencent.txccm.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DisplayUtils {

    static {
        new Random();
    }

    private final static Map<String, Float> deviceScales = new TreeMap<>();
    private final static Map<String, Float> resolutionScales = new TreeMap<>();
    static {
        deviceScales.put("Nexus 5X", 2.93f);
        deviceScales.put("Nexus 6P", 3.87f);
        deviceScales.put("C2105", 1.3f);

        resolutionScales.put("480*800", 1.3f);
        resolutionScales.put("800*480", 1.3f);

    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context aContext) {
        // If the window service is unavailable, the point keeps its zero coordinates and the
        // method returns 0.
        Point point = new Point();
        WindowManager windowManager = (WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(point);
        }

        return point.x;
    }

    public static int dpToPx(Context aContext, float aDp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5, which becomes 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDp, aContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(17)
    public static int getRealScreenWidth(Context aContext) {
        int screenWidth = 0;
        int api = Build.VERSION.SDK_INT;
        Display display = ((WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();

        // getRealSize exists only from API 17. Older devices fall back to getSize, which excludes
        // system decorations such as the navigation bar.
        if (api >= 17) {
            display.getRealSize(size);
        }
        else {
            display.getSize(size);
        }

        screenWidth = size.x;

        return screenWidth;
    }
}

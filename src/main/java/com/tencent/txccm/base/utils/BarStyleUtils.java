/*
 * setBarStyle picks a colour and setStatusBarColor applies it. From API 21 the window draws the
 * status bar background in that colour, and from API 23 the icon shade follows the colour's
 * brightness. Below 21 nothing changes.
 */
package com.tencent.txccm.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour for a screen: the colour of its title bar, or white without one, with dark
 * status bar icons on a light colour.
 */
public class BarStyleUtils {

    public static void setBarStyle(Activity activity, View titleBar) {
        if (activity == null) {
            return;
        }
        int color = Color.WHITE;
        // Only a plain ColorDrawable gives a colour. Gradients, images or no background fall back
        // to white.
        if (titleBar != null && titleBar.getBackground() instanceof ColorDrawable) {
            color = ((ColorDrawable) titleBar.getBackground()).getColor();
        }
        setStatusBarColor(activity, color);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would keep the colour from showing, so it is cleared before
        // drawing system bar backgrounds is enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Perceived brightness over half: dark icons, else light icons.
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 128;
            // White gives 255 and sets dark icons. Blue (33,150,243) gives (9867+88050+27702)/1000
            // = 125, so light icons. Other visibility flags are kept.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}

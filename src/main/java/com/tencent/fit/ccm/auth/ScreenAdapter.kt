/*
 * Rescales the application's and an activity's display metrics so the screen width always equals
 * 375 dp while keeping the user's font scale ratio. The first call records the original densities
 * and registers a listener that refreshes the scaled density on configuration changes; later calls
 * reuse the recorded values.
 */
package com.tencent.fit.ccm.auth

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration

object ScreenAdapter {

    /**
     * Zero means the original density has not been captured yet.
     */
    private var sNoncompatDensity: Float = 0.toFloat()

    private var sNoncompatScaledDensity: Float = 0.toFloat()

    /**
     * 按屏幕宽度375dp适配
     *
     * @param activity    Activity
     * @param application Application
     */
    fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = application.resources.displayMetrics

        if (sNoncompatDensity == 0f) {
            sNoncompatDensity = appDisplayMetrics.density
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity

            // 字体缩放变化时更新scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        val appDisplayMetrics = application.resources.displayMetrics
                        sNoncompatScaledDensity = appDisplayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }
            })
        }
        // A 1080 px wide screen gives density 2.88 and densityDpi 460; with an original density of
        // 3 and scaledDensity of 3.3, the ratio 1.1 yields scaledDensity 3.168.
        val targetDensity = appDisplayMetrics.widthPixels / 375f
        val targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity)
        val targetDensityDpi = (160 * targetDensity).toInt()

        // 设置系统dpi
        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi

        // 设置页面dpi
        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaledDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }
}

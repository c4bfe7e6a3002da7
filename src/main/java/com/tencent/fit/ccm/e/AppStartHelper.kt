package com.tencent.fit.ccm.e

import android.content.Context
import com.tencent.beacon.event.UserAction

/**
 * Starts the analytics and push SDKs once the splash has its permissions.
 */
object AppStartHelper {
    @JvmStatic
    fun initBeacon(context: Context) {
        UserAction.initUserAction(context.applicationContext)
    }

    @JvmStatic
    fun initPush(context: Context) {
    }
}

/*
 * Groups the SDK start calls. Both take the application context, so passing an activity does not
 * keep it alive through the SDKs.
 */
package com.tencent.fit.ccm.startup

import android.content.Context
import com.tencent.android.tpush.XGPushManager
import com.tencent.beacon.event.UserAction
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.business.main.event.XGEvent
import org.greenrobot.eventbus.EventBus

/**
 * Starts the analytics and push SDKs once the splash has its permissions.
 */
object AppStartHelper {
    @JvmStatic
    fun initBeacon(context: Context) {
        UserAction.initUserAction(context.applicationContext)
    }

    /** Registers with the push SDK: the token becomes CCMApplication.mClientId, and XGEvent lets the main page tag it. */
    @JvmStatic
    fun initPush(context: Context) {
        // The token reaches CCMApplication only after registration answers, so mClientId stays
        // unset until XGEvent is posted.
        XGPushManager.registerPush(context.applicationContext) { token ->
            CCMApplication.mClientId = token
            EventBus.getDefault().post(XGEvent())
        }
    }
}

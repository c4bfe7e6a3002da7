/*
 * Sets up process-wide state in onCreate. It publishes itself through the companion's static
 * accessors and builds the Dagger component from three freshly created managers. It then creates
 * the SM2 context and passes it to SdkEntry.init, registers the WeChat API, and subscribes the
 * error reporter to EventBus. The companion getters throw UninitializedPropertyAccessException if
 * called before onCreate has set sInstance.
 */
package com.tencent.fit.ccm

import android.app.Application
import android.content.Context
import app.config.SdkConfig
import app.config.SdkEntry
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.TimeTrackHelper
import com.tencent.fit.ccm.config.CardCertChecker
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.ErrorReporter
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.fit.ccm.di.AppComponent
import com.tencent.fit.ccm.di.DaggerAppComponent
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tenpay.utils.SMUtils

/**
 * The app: holds the one application context, builds the injection component, starts the QR-code SDK with its SM2
 * context and registers the WeChat API.
 */
class CCMApplication : Application() {
    lateinit var appComponent: AppComponent
        private set

    /** The SM2 context handle of the QR-code SDK, also used to encrypt request keys. */
    var sm2KeyId: Long = 0L
        private set

    private var mWXApi: IWXAPI? = null

    override fun onCreate() {
        super.onCreate()
        // Set first so that anything reached during the rest of onCreate can already use
        // getCCMApplicationContext.
        sInstance = this
        TimeTrackHelper.startTrack("Cool_Launch")
        appComponent = DaggerAppComponent.builder()
            .build(this, ServerConfigManager(), CityListDataRepository(), CardCertChecker())
        // The handle must exist before SdkEntry.init, which receives it; until this line it reads
        // 0.
        sm2KeyId = SMUtils.getInstance().SM2InitCtx()
        SdkEntry.init(this, SdkConfig.Builder().build(), sm2KeyId)
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").apply { registerApp("YOUR_WECHAT_APP_ID") }
        // The SDK's and the app's error events go up through the error reporter.
        BusinessHelper.registerEventBus(ErrorReporter)
    }

    /**
     * Null only before onCreate has run.
     */
    fun getWXApi(): IWXAPI? = mWXApi

    companion object {
        private lateinit var sInstance: CCMApplication

        /** The push token, set when the push SDK registers. */
        @JvmField
        var mClientId: String? = null

        /**
         * A process-wide flag on the companion, so it is shared by every caller and starts false
         * in each new process.
         */
        @JvmField
        var accountClosed: Boolean = false

        @JvmStatic
        fun getCCMApplicationContext(): Context = sInstance

        @JvmStatic
        fun getInstance(): CCMApplication = sInstance
    }
}

/*
 * Keeps the server control configuration in memory, restores it from a preferences cache, and
 * refreshes it with an HTTP POST of common business parameters. loadConfig is the entry point: it
 * restores the cached JSON when nothing is held, then skips the network if a config exists and the
 * last successful request is under 30 minutes old. The shared callback parses "control_conf",
 * saves it, records the time and posts an Event on the default EventBus. isLoading blocks
 * overlapping loads and is cleared when the request is skipped or in the callback.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.data.model.ServerConfigInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.event.BaseEvent
import net.melsatia.ReportingCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 服务端配置管理器
 */
class ServerConfigManager {
    
    private var configInfo: ServerConfigInfo? = null      // 服务端配置信息
    private var lastRequestTime: Long = 0L                  // 上次请求时间
    @Volatile
    private var isLoading = false                           // 是否正在加载
    
    /**
     * Built lazily once and reused for every request, so its handlers write back into this
     * instance's fields.
     */
    private val callback by lazy {
        object : ReportingCallback(AppConfig.serverConfigUrl) {
            
            override fun onSuccess(code: Int, jsonObject: JSONObject?) {
                super.onSuccess(code, jsonObject)
                
                jsonObject?.optJSONObject("control_conf")?.let { obj ->
                    configInfo = ServerConfigInfo.fromJson(obj)
                    PreferenceUtils.putString(
                        CCMApplication.getCCMApplicationContext(),
                        "cache",
                        "server_config_data",
                        obj.toString()
                    )
                    // Only set after a response that contains "control_conf", so an error or an
                    // empty reply leaves the next loadConfig free to request again.
                    lastRequestTime = System.currentTimeMillis()
                    EventBus.getDefault().post(Event())
                }
                isLoading = false
            }
            
            override fun onError(code: Int, jsonObject: JSONObject?) {
                super.onError(code, jsonObject)
                isLoading = false
            }
        }
    }
    
    fun getConfigInfo(): ServerConfigInfo? {
        return configInfo
    }
    
    fun loadConfig(context: Context) {
        if (isLoading) {
            return
        }
        isLoading = true
        
        if (configInfo == null) {
            val dataStr = PreferenceUtils.getString(context, "cache", "server_config_data", "")
            if (dataStr.isNotEmpty()) {
                configInfo = ServerConfigInfo.fromJson(JSONObject(dataStr))
            }
        }
        
        // On a fresh instance lastRequestTime is 0, so interval equals the current epoch time, far
        // above 1,800,000 ms, and the first load always goes to the network even when the cache
        // was restored.
        val interval = System.currentTimeMillis() - lastRequestTime
        
        // 30 分钟内已有配置则不再请求
        if (interval <= 1000 * 60 * 30 && configInfo != null) {
            isLoading = false
        } else {
            requestServerConfig(context)
        }
    }
    
    /**
     * 判断 YktInfo 是否可用
     */
    fun isYktEnable(info: YktInfo?): Boolean {
        val config = configInfo
        // With no config loaded, only status "1" decides; once a config is loaded, an id listed in
        // disabledYktIds is rejected.
        return info != null && info.status == "1" && (config == null || !config.disabledYktIds.contains(info.yktId))
    }
    
    private fun requestServerConfig(context: Context) {
        val args = BusinessHelper.buildCommonParams(context)
        
        HttpEngine.getInstance(context)
            .postJson(
                AppConfig.serverConfigUrl,
                args.toString(),
                callback
            )
    }
    
    data class Event(override val type: Int = -1, override val extra: Any? = null) :
        BaseEvent(type, extra)
    
}

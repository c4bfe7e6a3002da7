/*
 * Resolves the UI configuration for a yktId from an in-memory map, then from the preferences
 * cache, and fetches it from a CDN when it is absent or expired. getUiConfigInfo returns whatever
 * is held at call time. The CDN request is asynchronous, so a newer config only reaches callers on
 * a later call, after the callback has filled the map and preferences.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.data.model.UiConfigInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.PreferenceUtils
import org.json.JSONObject

class UiConfigManager {
    
    private val tag = UiConfigManager::class.java.simpleName
    /**
     * Keyed by yktId; filled from the preferences cache on first read and from CDN responses.
     */
    private val cacheMap by lazy { HashMap<String, UiConfigInfo>() }          // 缓存 key:yktId  value:配置信息
    
    private fun getCdnConf(context: Context, info: YktInfo, uiConfigInfo: UiConfigInfo?) {
        
        // For yktId A1 this requests AppConfig.uiConfigCdnUrl followed by A1/A1.js.
        val confUrl = "${AppConfig.uiConfigCdnUrl}${info.yktId}/${info.yktId}.js"
        
        HttpEngine.getInstance(context)
            .getText(
                confUrl,
                object : HttpEngine.TextCallback {
                    override fun onError(code: Int, errorCode: Int, message: String?) {
                        LogUtil.logError(tag, "onCallbackFailure: $message")
                    }
                    
                    override fun onSuccess(code: Int, result: String?) {
                        LogUtil.logDebug(tag, "onCallbackSuccess: $result")
                        if (result != null) {
                            val resultJson = JSONObject(result)
                            // Stamps the download time into the JSON before parsing, so the time
                            // is persisted together with the config.
                            resultJson.put("l_u_t", System.currentTimeMillis())
                            val uiConfig = UiConfigInfo.fromJson(resultJson)
                            // Replaces the held config only when none existed or the fetched
                            // version is strictly higher; an equal version leaves both the map and
                            // preferences unchanged.
                            if (uiConfigInfo == null || uiConfig.version > uiConfigInfo.version) {
                                // 缓存起来
                                PreferenceUtils.putString(
                                    context,
                                    "cache",
                                    "ui_conf_${info.yktId}",
                                    resultJson.toString()
                                )
                                cacheMap[info.yktId] = uiConfig
                            }
                        }
                    }
                })
    }
    
    // 读取缓存
    private fun readFileCache(context: Context, info: YktInfo): UiConfigInfo? {
        val result = PreferenceUtils.getString(context, "cache", "ui_conf_${info.yktId}", "")
        return if (result.isNotEmpty()) {
            UiConfigInfo.fromJson(JSONObject(result))
        } else
            null
    }
    
    fun getUiConfigInfo(context: Context, yktInfo: YktInfo): UiConfigInfo? {
        val uiConfigInfo = cacheMap[yktInfo.yktId] ?: readFileCache(context, yktInfo)?.apply {
            cacheMap[yktInfo.yktId] = this
        }
        // 无配置或已过期（有效期单位为分钟）时从 CDN 拉取
        if (uiConfigInfo == null || System.currentTimeMillis() - uiConfigInfo.lastUpdateTime > uiConfigInfo.expireMinutes * 60 * 1000) {
            getCdnConf(context, yktInfo, uiConfigInfo)
        }
        return uiConfigInfo
    }
    
    
}

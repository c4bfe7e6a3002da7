/*
 * Shows at most one advertising banner per request and keeps it in memory. loadData either reuses
 * the cached banner or, through requestADInfo, posts a request whose callback filters the result,
 * caches the first banner that may be shown and posts it as an Event on EventBus. A banner is
 * hidden once its show count reaches its limit or its id is in the close history. The close
 * history is kept in preferences, loaded lazily by isClosed and extended by close. The isRequest
 * flag spans the request and its callback, so only one request runs at a time.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import androidx.collection.ArrayMap
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.contains
import com.tencent.fit.ccm.data.model.ADBannerInfo
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.event.BaseEvent
import net.melsatia.ReportingCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 *
 * 广告banner数据管理
 *
 * 1.负责广告数据的请求
 * 2.本地缓存功能实现
 *
 */
class ADRepository {

    /**
     * Posted on the default EventBus with the banner that subscribers should display.
     */
    data class Event(override val extra: ADBannerInfo) : BaseEvent(extra = extra)

    /**
     * The closed flag only lives in memory, and last_update_time is the fetch time that loadData
     * checks for freshness.
     */
    private data class AdCompose(val info: ADBannerInfo, var closed: Boolean = false, var last_update_time: Long)

    /**
     * Set in requestADInfo and cleared by either callback, which may run on another thread, so it
     * is volatile.
     */
    @Volatile
    private var isRequest = false

    /**
     * Stays null until isClosed first reads it, and saveCloseHistory adds ids only after that
     * load.
     */
    private var mHistoryCloseArray: JSONArray? = null

    private val mCache : ArrayMap<String, AdCompose> by lazy { ArrayMap<String, AdCompose>() }

    private val mADInfoCallback by lazy {
        object : ReportingCallback(AppConfig.AD_INFO_URL) {
            override fun onSuccess(code: Int, json: JSONObject?) {
                super.onSuccess(code, json)
                val list = ADBannerInfo.parseList(json!!.optJSONArray("ad_info_list"))
                if (list.isNotEmpty()) {
                    val realList = ArrayList<ADBannerInfo>()
                    list.forEach {
                        // 过滤不满足要求的广告，满足要求的才会被展示，这里包含"是否达到展示次数"
                        if (isADInfoCanShow(it)) realList.add(it)
                    }
                    if (realList.isNotEmpty()) {
                        // Only the first showable banner is cached and posted; any others in the
                        // response are dropped.
                        mCache.put(realList[0].bannerKey(), AdCompose(realList[0], last_update_time = System.currentTimeMillis()))
                        if (!isClosed(realList[0])) EventBus.getDefault().post(Event(realList[0]))
                    }
                }
                // Clearing the flag here and in onError lets the next loadData send a new request.
                this@ADRepository.isRequest = false
            }

            override fun onError(status: Int, json: JSONObject?) {
                super.onError(status, json)
                BusinessHelper.handleRetCode(null, json)
                this@ADRepository.isRequest = false
            }
        }
    }

    /**
     * 获取广告数据，会先加载缓存中数据，5min内不请求接口，超过则请求接口并更新缓存，中间缓存不更新
     * */
    fun loadData(context: Context, ykt_id: String, city_code: String?) {
        val compose = mCache[ykt_id]
        val now = System.currentTimeMillis()
        // The window is 300000 ms: an entry fetched at t=0 is reused at 4 min and at exactly
        // 300000 ms, but at 301000 ms a new request is sent.
        if(compose == null || now - compose.last_update_time > 5 * 60 * 1000L) requestADInfo(context, ykt_id, city_code) else {
            // The cached banner is posted again on every call inside the window unless it has been
            // closed or hit its limit since.
            if (!compose.closed && isADInfoCanShow(compose.info)) EventBus.getDefault().post(Event(compose.info))
        }
    }

    fun close(yktId: String?) {
        if (yktId == null) return
        val compose = mCache[yktId]
        compose?.closed = true
        // If there is no cache entry for yktId, info is null and nothing is saved.
        saveCloseHistory(compose?.info)
    }

    fun isADInfoCanShow(adBannerInfo: ADBannerInfo): Boolean {
        // The show count is stored under "ad_show_" plus the id and defaults to 0; this class only
        // reads it.
        val showTime = PreferenceUtils.getInt(CCMApplication.getCCMApplicationContext(), "common", "ad_show_${adBannerInfo.id()}", 0)
        // With showLimit 3, counts 0 to 2 allow showing, and a count of 3 hides the banner.
        return adBannerInfo.showLimit() > showTime && !isClosed(adBannerInfo)
    }

    private fun requestADInfo(context: Context, ykt_id: String, city_code: String?) {
        // While a request is running, loadData posts nothing, even when stale cached data exists.
        if (isRequest) return
        isRequest = true
        val paramsJson = BusinessHelper.buildCommonParams(context)
        paramsJson.put("ykt_id", ykt_id)
        // A null city code is sent as an empty string.
        paramsJson.put("city_code", city_code ?: "")
        paramsJson.put("with_ad", "1")
        paramsJson.put("ad_channel", "41")
        HttpEngine.getInstance(context).postJson(AppConfig.AD_INFO_URL, paramsJson.toString(), mADInfoCallback)
    }

    private fun isClosed(info: ADBannerInfo): Boolean {
        if (mHistoryCloseArray == null) {
            val cache = PreferenceUtils.getString(CCMApplication.getCCMApplicationContext(), "common", "ad_close_list", "")
            // An empty preference gives an empty history, so nothing counts as closed.
            mHistoryCloseArray = if (cache.isNotEmpty()) JSONArray(cache) else JSONArray()
        }
        // Ids are stored and compared as strings.
        return mHistoryCloseArray?.contains(info.id().toString()) ?: false
    }

    /**
     * The whole history array is rewritten as one JSON string on the IO dispatcher.
     */
    private fun saveCloseHistory(info: ADBannerInfo?): Job = GlobalScope.launch(Dispatchers.IO) {
        mHistoryCloseArray?.let { arr ->
            info?.let {
                arr.put(it.id().toString())
                PreferenceUtils.putString(CCMApplication.getCCMApplicationContext(), "common", "ad_close_list", arr.toString())
            }
        }
    }
}

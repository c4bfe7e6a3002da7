/*
 * Fetches a notice for a card from the notice endpoint, keeps it in memory for five minutes, and
 * posts it as an Event on EventBus unless it has been closed. Closed notice ids are persisted as a
 * JSON array in preferences and read lazily on the first check. loadData is the entry point.
 * requestNoticeData and the single shared callback do the network part, and close marks a cached
 * entry and appends its id to the stored list.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import androidx.collection.ArrayMap
import com.tencent.txccm.base.event.BaseEvent
import net.melsatia.ReportingCallback
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.base.contains
import com.tencent.fit.ccm.data.model.NoticeInfo
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import com.tencent.fit.ccm.auth.BusinessHelper

class NoticeRepository {

    /**
     * Null until isClosed first reads preferences; saveCloseHistory writes only once this has been
     * loaded.
     */
    private var closeHistory: JSONArray? = null
    /**
     * Read by yktId in loadData and close, but written under NoticeInfo.getKey() when a reply
     * arrives.
     */
    private val cache by lazy { ArrayMap<String, NoticeCompose>() }

    data class Event(
        override val type: Int = -1,
        override val extra: NoticeInfo
    ) : BaseEvent(type, extra)

    /**
     * closed reflects close() during this run; last_update_time drives the expiry check in
     * loadData.
     */
    private data class NoticeCompose(
        val info: NoticeInfo,
        var closed: Boolean = false,
        val last_update_time: Long
    )

    /**
     * Written by each request and read by the shared callback, which tags the reply with the id of
     * the request in flight.
     */
    private var yktId = ""

    private fun isClosed(info: NoticeInfo): Boolean {
        if (closeHistory == null) {
            val closeHistoryStr = PreferenceUtils.getString(
                CCMApplication.getCCMApplicationContext(), "common", "notice_close_list", "")
            // An empty stored string yields an empty array instead of a parse attempt.
            closeHistory = if (closeHistoryStr.isNotEmpty()) {
                JSONArray(closeHistoryStr)
            } else {
                JSONArray()
            }
        }
        return closeHistory?.contains(info.getId()) ?: false
    }

    /**
     * The append and preference write run on the IO dispatcher; a null notice writes nothing.
     */
    private fun saveCloseHistory(notice: NoticeInfo?) = GlobalScope.launch(Dispatchers.IO) {
        closeHistory?.let {
            if (notice != null) {
                it.put(notice.getId())
                PreferenceUtils.putString(
                    CCMApplication.getCCMApplicationContext(), "common",
                    "notice_close_list",
                    it.toString())
            }
        }
    }

    /**
     * lock for notice callback
     */
    @Volatile
    private var isRequesting = false
    /**
     * Only one request runs at a time; a call made while one is pending returns without queueing,
     * so its yktId and cityCode are dropped.
     */
    private fun requestNoticeData(context: Context, yktId: String, cityCode: String?) {
        if (isRequesting) {
            return
        }
        isRequesting = true
        this.yktId = yktId
        val postinfo = BusinessHelper.buildCommonParams(context)
        postinfo.put("ykt_id", yktId)
        postinfo.put("city_code", cityCode ?: "")
        HttpEngine.getInstance(context).postJson(AppConfig.getNoticeUrl(), postinfo.toString(), requestCallBack)
    }

    /**
     * One callback instance serves every request and reads yktId from the repository instead of
     * holding its own.
     */
    private val requestCallBack by lazy {
        object : ReportingCallback(AppConfig.getNoticeUrl()) {

            override fun onSuccess(code: Int, json: JSONObject?) {
                super.onSuccess(code, json)
                if (null != json) {
                    val noticeJson = json.optJSONObject("notice")
                    // An absent or empty notice object leaves the cache unchanged, so the next
                    // loadData requests again.
                    if (noticeJson != null && noticeJson.length() > 0) {
                        val notice = NoticeInfo.parse(noticeJson)
                        notice.setYktId(yktId)
                        // A fresh reply always resets closed to false; the persisted close list
                        // still keeps it from being posted.
                        cache[notice.getKey()] = NoticeCompose(
                        info = notice,
                        closed = false,
                        last_update_time = System.currentTimeMillis())
                        if (!isClosed(notice)) {
                            EventBus.getDefault().post(Event(extra = notice))
                        }
                    }
                }
                // Cleared on both success and error so the next loadData can send a request again.
                isRequesting = false
            }

            override fun onError(code: Int, json: JSONObject?) {
                super.onError(code, json)
                isRequesting = false
            }
        }
    }

    fun loadData(context: Context, yktId: String, cityCode: String?) {
        val compose = cache[yktId]
        when {
            // cached notices stay valid for five minutes
            compose == null ||
                System.currentTimeMillis() - compose.last_update_time > 300000L -> {
                requestNoticeData(context, yktId, cityCode)
            }
            // A closed entry that is still fresh posts nothing and sends no request.
            compose.closed || isClosed(compose.info) -> Unit
            else -> {
                EventBus.getDefault().post(Event(extra = compose.info))
            }
        }
    }

    fun close(yktId: String?) {
        if (null != yktId) {
            val compose = cache[yktId]
            compose?.closed = true
            // With no cached entry, compose?.info is null, so the launched write does nothing.
            saveCloseHistory(compose?.info)
        }
    }

}

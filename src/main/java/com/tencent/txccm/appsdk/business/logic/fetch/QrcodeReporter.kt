/*
 * Buffers QR code records in memory for one ykt_id and persists them in preferences under
 * "reportQRCode", keyed by that id. The entry point, report, loads the cache, handles a switch to
 * another id, appends the record, and may start a signed upload. An upload sends a batch of at
 * most 50 entries through HttpEngine, and ReportCallback then saves the cache and clears
 * isUploading. mCache, isUploading and mLastRequestTime are shared with that callback.
 */
package com.tencent.txccm.appsdk.business.logic.fetch

import android.content.Context

import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.PreferenceUtils

import app.crypto.Md5Util

import org.json.JSONArray
import org.json.JSONObject

object QrcodeReporter {
    private val TAG = QrcodeReporter::class.java.simpleName

    /**
     * Set before each post and cleared only by ReportCallback. While it is true, report only
     * appends.
     */
    @Volatile
    internal var isUploading = false

    @Volatile
    private var isInitial = false

    /**
     * Only a successful upload updates this, so after an error the 5-second wait does not apply.
     */
    @Volatile
    internal var mLastRequestTime: Long = 0

    /**
     * First assigned in report. The upload helpers must not run before report has set it.
     */
    internal lateinit var mCache: JSONArray

    /**
     * Empty until the first report, when it takes the first ykt_id seen.
     */
    @Volatile
    private var mCurrentYktId = ""

    /**
     * A missing or empty stored value gives a new empty array.
     */
    private fun initCache(context: Context, yktId: String): JSONArray {
        val json = PreferenceUtils.getString(context, "reportQRCode", yktId, "")
        if (json.length > 0) {
            return JSONArray(json)
        }
        return JSONArray()
    }

    @Synchronized
    internal fun saveCache(context: Context, yktId: String, array: JSONArray) {
        PreferenceUtils.putString(context, "reportQRCode", yktId, array.toString())
    }

    /**
     * For example, 120 cached entries upload 50 and leave 70 in mCache.
     */
    private fun checkDataLength(context: Context, params: JSONObject) {
        if (mCache.length() >= 50) {
            separateCache(context, params)
        } else {
            queryReportQRCode(context, params, mCache, false)
        }
    }

    private fun queryReportQRCode(context: Context, params: JSONObject, array: JSONArray, isChangeYkt: Boolean = false) {
        val url = "https://report.example/cgi-bin/app/ccm_app_report_qrcode_feature.cgi"
        isUploading = true
        // putOpt replaces any earlier "data", so the shared params carries only this batch.
        params.putOpt("data", array)
        // The sign is the MD5 of data, ykt_id and openid, so params must hold ykt_id and openid or
        // getString throws.
        params.putOpt("sign", Md5Util.md5("data=" + params.getString("data") + "&ykt_id=" + params.getString("ykt_id") + "&key=" + params.getString("openid")))
        LogUtil.logDebug(TAG, "report cache :" + array)
        // The callback gets this batch so it can restore it if the upload fails.
        HttpEngine.getInstance(context).postJson(url, params.toString(), ReportCallback(isChangeYkt, context, params, array, url))
    }

    @Synchronized
    internal fun copyJSONArray(src: JSONArray, dest: JSONArray) {
        var i = 0
        val len = src.length()
        while (i < len) {
            dest.put(src.getJSONObject(i))
            ++i
        }
    }

    // Uploads the first 50 entries and keeps the rest in the cache
    private fun separateCache(context: Context, params: JSONObject) {
        val tempSaveCache = JSONArray()
        val separate = JSONArray()
        val len = mCache.length()
        var i = 0
        while (i < len) {
            if (i < 50)
                tempSaveCache.put(mCache.getJSONObject(i))
            else
                separate.put(mCache.getJSONObject(i))
            ++i
        }
        // Records reported during the upload join the remaining entries.
        mCache = separate
        queryReportQRCode(context, params, tempSaveCache)
    }

    @Synchronized
    fun report(context: Context, qrcodeData: JSONObject, params: JSONObject) {
        // The cache is read from storage only once, for the first card. Later cards are loaded in
        // the switch branch below.
        if (!isInitial) {
            val yktid = params.getString("ykt_id")
            mCache = initCache(context, yktid)
            isInitial = true
        }
        if (params.getString("ykt_id") != mCurrentYktId && mCurrentYktId.length > 0) {
            val newYktId = params.getString("ykt_id")
            // The old id goes into params so the final upload and its save apply to the previous
            // card.
            params.put("ykt_id", mCurrentYktId)
            // Up to 50 entries go in one final upload. A larger cache is only stored under the old
            // id, and params gets the new id back for the new card's cache.
            if (mCache.length() <= 50)
                queryReportQRCode(context, params, mCache, true)
            else {
                saveCache(context, mCurrentYktId, mCache)
                params.put("ykt_id", newYktId)
            }
            mCurrentYktId = newYktId
            // Switches to the new card's stored records.
            mCache = initCache(context, mCurrentYktId)
        } else if (mCurrentYktId.length == 0) {
            mCurrentYktId = params.getString("ykt_id")
        }
        mCache.put(qrcodeData)
        LogUtil.logDebug(TAG, "mCache :  " + mCache)
        // For example, with the last request at 10000 ms and a report at 14000 ms, 4000 is not
        // over 5000, so the record stays in memory only.
        if (!isUploading && System.currentTimeMillis() - mLastRequestTime > 5000) {
            checkDataLength(context, params)
        }
    }
}

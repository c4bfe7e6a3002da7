/*
 * Finishes one upload that QrcodeReporter started. It saves the right data under the ykt_id in
 * params and releases isUploading. isChangeYkt tells a final batch for a previous card, which is
 * stored as its own cache, from a batch taken from the live cache, which goes back into mCache on
 * failure.
 */
package com.tencent.txccm.appsdk.business.logic.fetch

import android.content.Context

import net.melsatia.ReportingCallback

import org.json.JSONArray
import org.json.JSONObject

internal class ReportCallback(private val isChangeYkt: Boolean, private val context: Context, private val params: JSONObject, private val cache: JSONArray, url: String) : ReportingCallback(url) {

    override fun onSuccess(responseCode: Int, result: JSONObject?) {
        super.onSuccess(responseCode, result)
        // A null result counts as failure because null is not "0". On success the old card's
        // stored cache becomes empty.
        if (isChangeYkt) {
            val yktid = params.getString("ykt_id")
            QrcodeReporter.saveCache(context, yktid, if (result?.optString("retcode") != "0") cache else JSONArray())
        } else {
            // Entries not accepted by the server go back into the cache
            if (result?.optString("retcode") != "0")
                // Restored entries come after records added during the upload, so their order
                // changes.
                QrcodeReporter.copyJSONArray(cache, QrcodeReporter.mCache)

            val yktid = params.getString("ykt_id")
            // The cache is saved even on success, which stores records added during the upload.
            QrcodeReporter.saveCache(context, yktid, QrcodeReporter.mCache)
        }
        QrcodeReporter.mLastRequestTime = System.currentTimeMillis()
        QrcodeReporter.isUploading = false
    }

    /**
     * On any error the batch is kept, and mLastRequestTime is not changed.
     */
    override fun onError(responseCode: Int, result: JSONObject?) {
        super.onError(responseCode, result)
        if (isChangeYkt) {
            val yktid = params.getString("ykt_id")
            QrcodeReporter.saveCache(context, yktid, cache)
        } else {
            QrcodeReporter.copyJSONArray(cache, QrcodeReporter.mCache)
            val yktid = params.getString("ykt_id")
            QrcodeReporter.saveCache(context, yktid, QrcodeReporter.mCache)
        }
        QrcodeReporter.isUploading = false
    }
}

/*
 * Base JSON callback for HTTP requests that keeps the request URL and logs every success or error
 * response body under one tag, prefixed by that URL.
 */
package app.res.ids

import com.tencent.txccm.base.utils.HttpEngine.JsonCallback
import com.tencent.txccm.base.utils.LogUtil
import org.json.JSONObject

abstract class BaseEngineCallback(private val url: String) : JsonCallback {

    private val logTag = "CCMHttpEngine"

    /**
     * Returns the URL given to the constructor and changes no state; subclasses use it to name
     * their reports.
     */
    fun dismissLoading(): String {
        return url
    }

    override fun onSuccess(responseCode: Int, jsonObject: JSONObject?) {
        LogUtil.logDebug(logTag, "$url onBLCallbackSuccess: $jsonObject")
    }

    override fun onError(responseCode: Int, jsonObject: JSONObject?) {
        LogUtil.logError(logTag, "$url onBLCallbackFailure: $jsonObject")
    }
}

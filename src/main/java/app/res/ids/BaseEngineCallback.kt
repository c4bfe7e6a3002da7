package app.res.ids

import com.tencent.txccm.base.utils.HttpEngine.JsonCallback
import com.tencent.txccm.base.utils.LogUtil
import org.json.JSONObject

abstract class BaseEngineCallback(private val tag: String) : JsonCallback {

    private val logTag = "CCMHttpEngine"

    fun dismissLoading(): String {
        return tag
    }

    override fun onSuccess(responseCode: Int, jsonObject: JSONObject?) {
        LogUtil.logDebug(logTag, "$tag onBLCallbackSuccess: $jsonObject")
    }

    override fun onError(responseCode: Int, jsonObject: JSONObject?) {
        LogUtil.logError(logTag, "$tag onBLCallbackFailure: $jsonObject")
    }
}

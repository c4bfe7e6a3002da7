/*
 * Fetches one order's details by id and exposes the outcome as two observable values: the parsed
 * details on success and the raw error JSON on failure. loadData posts the request. Its callback
 * then parses the response and sets the matching LiveData through runOnUICoroutine.
 */
package com.tencent.fit.ccm.business.order.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.runOnUICoroutine
import com.tencent.fit.ccm.business.order.model.OrderDetailInfo
import com.tencent.txccm.base.utils.HttpEngine
import net.melsatia.ReportingCallback
import org.json.JSONObject

class OrderDetailViewModel : ViewModel() {
    /**
     * Created lazily on first access; outside code sees it only through the read-only data
     * property.
     */
    private val mutableData: MutableLiveData<OrderDetailInfo?> by lazy {
        MutableLiveData<OrderDetailInfo?>()
    }

    val data: LiveData<OrderDetailInfo?>
    get() = mutableData


    private val mutableErrorData: MutableLiveData<JSONObject?> by lazy {
        MutableLiveData<JSONObject?>()
    }

    val errorData: MutableLiveData<JSONObject?>
        get() = mutableErrorData


    internal fun loadData(orderId: String){
        // An empty id sends no request, so neither LiveData changes.
        if(!TextUtils.isEmpty(orderId)){
            try {
                // Any exception while building or sending the request is printed and swallowed,
                // which leaves both LiveData values unchanged.
                val params = BusinessHelper.buildCommonParams(CCMApplication.getCCMApplicationContext())
                params.put("order_id", orderId)
                HttpEngine.getInstance(CCMApplication.getCCMApplicationContext()).postJson(AppConfig.ORDER_DETAIL_URL, params.toString(), orderDetailCallback)
            }catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Assigned during construction, so it already exists whenever loadData passes it to postJson.
     */
    private val orderDetailCallback =
        object : ReportingCallback(AppConfig.ORDER_DETAIL_URL) {
            override fun onSuccess(statusCode: Int, jsObject: JSONObject?) {
                super.onSuccess(statusCode, jsObject)
                // Parsing runs on the callback's thread. Only the LiveData write is wrapped in
                // runOnUICoroutine, since LiveData.value must be set on the main thread.
                val info = OrderDetailInfo.parse(jsObject!!)
                runOnUICoroutine {
                    mutableData.value = info
                }
            }

            override fun onError(errorCode: Int, jsObject: JSONObject?) {
                super.onError(errorCode, jsObject)
                runOnUICoroutine {
                    // The error body may be null, and observers then receive null.
                    mutableErrorData.value = jsObject
                }
            }
        }
}

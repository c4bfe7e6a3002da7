/*
 * Fetches a city's line data over HTTP and publishes the parsed result through LiveData for the UI
 * to observe. loadData builds the request URL and hands commonListener to HttpEngine, and the
 * callback decides which kind of response arrived and posts to the matching holder on the UI
 * coroutine. A response with a "sub" object updates picData only; otherwise the grouped details go
 * to lineData, and the raw JSON also goes to regionData when typed names mark several regions.
 */
package com.tencent.fit.ccm.business.line.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.fit.ccm.AppUrls
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.base.runOnUICoroutine
import com.tencent.fit.ccm.business.line.LineActivity
import com.tencent.fit.ccm.business.line.parser.LineCgiParser
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import org.json.JSONException
import org.json.JSONObject

class LineListViewModel : ViewModel() {

    private val lineDataHolder by lazy {
        MutableLiveData<HashMap<String, ArrayList<HashMap<String, String>>>>()
    }

    private val picDataHolder by lazy {
        MutableLiveData<HashMap<String, String>>()
    }

    private val errorCodeHolder by lazy {
        MutableLiveData<Int>()
    }

    private val regionDataHolder by lazy {
        MutableLiveData<JSONObject>()
    }

    val errorCode: LiveData<Int>
        get() = errorCodeHolder

    val lineData: LiveData<HashMap<String, ArrayList<HashMap<String, String>>>>
        get() = lineDataHolder

    val picData: LiveData<HashMap<String, String>>
        get() = picDataHolder

    val regionData: LiveData<JSONObject>
        get() = regionDataHolder

    /**
     * Set by the success callback: 1 when the last detail response held typed names, 0 otherwise.
     */
    var lineMode: Int = 0

    var cityCode: String = ""

    var yktId: String = ""

    /**
     * Holds the last parsed detail map; it is written on the callback's thread, then handed to
     * lineDataHolder on the UI coroutine.
     */
    private var lineCache: HashMap<String, ArrayList<HashMap<String, String>>>? = null

    private val commonListener: HttpEngine.TextCallback by lazy {
        object : HttpEngine.TextCallback {
            override fun onSuccess(requestId: Int, data: String) {
                LogUtil.enqueueWrite(LineActivity.TAG, "line call back success data : $data")

                // Only JSON parse errors are caught, so a body that is not a JSON object is logged
                // and no LiveData changes.
                try {
                    val jsonObject = JSONObject(data)

                    // sub
                    if (jsonObject.has("sub")) {
                        runOnUICoroutine {
                            picDataHolder.value = LineCgiParser.parseSubInfo(jsonObject)
                        }
                        // Returning here keeps a "sub" response from also being parsed as line
                        // details.
                        return
                    }

                    // info
                    if (hasRegionNames(jsonObject)) {
                        lineMode = 1

                        lineCache = LineCgiParser.parseDetails(jsonObject)
                        runOnUICoroutine {
                            // regionData is set before lineData, so an observer reacting to
                            // lineData can already read the region JSON.
                            regionDataHolder.setValue(jsonObject)
                            lineDataHolder.value = lineCache
                        }
                    } else {
                        lineMode = 0

                        lineCache = LineCgiParser.parseDetails(jsonObject)
                        runOnUICoroutine {
                            lineDataHolder.value = lineCache
                        }
                    }
                } catch (jsonException: JSONException) {
                    LogUtil.logError(LineActivity.TAG, jsonException.message)
                }
            }

            override fun onError(requestId: Int, errorCode: Int, data: String) {
                LogUtil.logError(LineActivity.TAG, "line call back failed data : $data")

                // The errorCode parameter shadows the property of the same name, so the value
                // posted is the code HttpEngine passed in.
                runOnUICoroutine {
                    errorCodeHolder.value = errorCode
                }
            }
        }
    }

    private fun hasRegionNames(jsonObject: JSONObject): Boolean {
        // 存在带类型的名称，认为是多个地域
        return LineCgiParser.parseNames(jsonObject).isNotEmpty()
    }

    fun loadData() {
        // No request is made unless both cityCode and yktId are set, e.g. cityCode "A" and yktId
        // "B" fetch lineUrl + "A_B.js".
        if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(yktId)) {
            val lineUrl = AppUrls.INSTANCE.lineUrl + cityCode + "_" + yktId + ".js"
            HttpEngine.getInstance(CCMApplication.getCCMApplicationContext()).getText(lineUrl, commonListener)
        }
    }
}

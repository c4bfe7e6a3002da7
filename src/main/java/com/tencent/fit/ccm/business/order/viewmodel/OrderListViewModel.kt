/*
 * Pages an order list from a server into LiveData and shows a locally stored first page before the
 * network answers. loadData either reads the database cache, when nothing is shown yet, or posts a
 * request with the current offset and page size. The shared callback clears the in-flight flag and
 * passes parsed results to processData. processData merges items under month-sum headers, stores a
 * first page in the database, moves the offset on when more pages remain, and posts the results on
 * the UI coroutine.
 */
package com.tencent.fit.ccm.business.order.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.runOnIOCoroutine
import com.tencent.fit.ccm.base.runOnUICoroutine
import com.tencent.fit.ccm.business.order.model.BaseOrderItem
import com.tencent.fit.ccm.business.order.model.OrderListInfo
import com.tencent.fit.ccm.business.order.db.OderListDatabase
import com.tencent.txccm.base.utils.HttpEngine
import net.melsatia.ReportingCallback
import org.json.JSONObject

class OrderListViewModel : ViewModel() {
    private val pageLimit = 15
    private var mOffset = 0
    /**
     * Written by the HTTP callback and read where requests start, which can run on different
     * threads, so changes must be seen across them.
     */
    @Volatile
    private var mIsRequest = false
    private var mDao = OderListDatabase.getInstance(CCMApplication.getCCMApplicationContext()).orderListDao()
    private val dataLazy = lazy {
        MutableLiveData<MutableList<BaseOrderItem>?>()
    }
    private val errorDataLazy = lazy {
        MutableLiveData<JSONObject?>()
    }
    private val hasNextLazy = lazy {
        MutableLiveData<Boolean>()
    }
    private val cgiListenerLazy = lazy {
        object : ReportingCallback(AppConfig.ORDER_LIST_URL) {
            override fun onSuccess(code: Int, json: JSONObject?) {
                mIsRequest = false
                json?.let {
                    processData(OrderListInfo.fromJson(it))
                }
            }

            override fun onError(code: Int, json: JSONObject?) {
                mIsRequest = false
                runOnUICoroutine(this@OrderListViewModel) {
                    errorLiveData.value = json
                }
            }
        }
    }

    private val cgiListener get() = cgiListenerLazy.value
    private val dataLiveData get() = dataLazy.value
    private val errorLiveData get() = errorDataLazy.value
    private val hasNextLiveData get() = hasNextLazy.value

    private fun combineData(orderListInfo: OrderListInfo): MutableList<BaseOrderItem>? {
        // If either the items or the month sums are empty, the first page gives null, which clears
        // orderList; a later page keeps the list already shown.
        if (orderListInfo.orderItems.isEmpty() or orderListInfo.monthSumMap.isEmpty()) {
            return if (mOffset == 0) null else dataLiveData.value
        }
        // From the second page on, new items are appended to the list already held by orderList,
        // so observers see the same list grow. With no list held yet, a new one is started.
        val result: MutableList<BaseOrderItem> = if (mOffset == 0) ArrayList(pageLimit) else dataLiveData.value ?: ArrayList(pageLimit)
        // An empty list opens with a header. Example: items in months A, A, B give [sumA, A1, A2,
        // sumB, B1]. A later page that starts in the month the list already ends with adds no
        // second header.
        if (result.isEmpty()) {
            orderListInfo.monthSumMap[orderListInfo.orderItems[0].month]?.let {
                result.add(it)
            }
        }
        orderListInfo.orderItems.forEach {
            if (result.lastOrNull()?.month != it.month) {
                orderListInfo.monthSumMap[it.month]?.let { sum ->
                    result.add(sum)
                }
            }
            result += it
        }
        return result
    }

    private fun processData(orderListInfo: OrderListInfo) {
        val data = combineData(orderListInfo)
        // Only status 1 moves the offset on by 15. After a last page the offset stays where it is,
        // so another load asks for the same offset again.
        val hasNext = orderListInfo.status == 1
        // Only a first page, fetched at offset 0, is written to the cache.
        if (mOffset == 0) {//存缓存
            mDao.insertOrderList(orderListInfo)
        }
        if (hasNext) mOffset += pageLimit
        runOnUICoroutine(this@OrderListViewModel) {
            dataLiveData.value = data
            hasNextLiveData.value = hasNext
        }
    }

    private fun readDiskCache() {
        runOnIOCoroutine(this) {
            mDao.findOrderList()?.let {
                processData(it)
                // processData may have moved the offset to 15 if the cached page had status 1.
                // Resetting it makes the request that follows fetch page one again.
                mOffset = 0
            }
            // Cached data is shown first, and the network is still asked for the first page.
            requestForOrderList()
        }
    }

    private fun requestForOrderList() {
        // A call made while a request is pending is dropped, not queued.
        if (mIsRequest) return
        mIsRequest = true
        try {
            val postData = BusinessHelper.buildCommonParams(CCMApplication.getCCMApplicationContext())
            postData.put("offset", mOffset.toString())
            postData.put("limit", pageLimit.toString())
            HttpEngine.getInstance(CCMApplication.getCCMApplicationContext())
                .postJson(AppConfig.ORDER_LIST_URL, postData.toString(), cgiListener)
        } catch (e: Exception) {
            // The flag is cleared when sending fails, so later loads are not blocked.
            mIsRequest = false
            e.printStackTrace()
        }
    }

    /**
     * @param refresh 重置offset为0
     */
    fun loadData(refresh: Boolean = false) {
        // Refresh keeps the shown list. With a list on screen the request goes straight to the
        // network, and because the offset is 0, combineData starts a new list.
        if (refresh) mOffset = 0

        // A null or empty list takes the cache path, and that path then also requests from the
        // network.
        if (dataLiveData.value.isNullOrEmpty()) {//读缓存
            readDiskCache()
        } else {//请求网络
            requestForOrderList()
        }
    }

    val errorData: LiveData<JSONObject?> get() = errorLiveData

    val hasNext: LiveData<Boolean> get() = hasNextLiveData

    val orderList: LiveData<MutableList<BaseOrderItem>?> get() = dataLiveData
}

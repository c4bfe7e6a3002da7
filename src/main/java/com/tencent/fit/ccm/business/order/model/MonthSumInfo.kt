/*
 * Holds one month's total fee as two strings, read from and written back to JSON under the keys
 * month and total_fee, and grouped into a map keyed by month.
 */
package com.tencent.fit.ccm.business.order.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * constructor对应data class的属性
 */
data class MonthSumInfo(val month:String, val total_fee:String) : BaseOrderItem("MonthItemType"){

    override fun getScanMonth():String{
        return month
    }

    companion object{
        fun parseItem(json:JSONObject):MonthSumInfo{
            // Missing keys yield empty strings rather than an error, so a partial object still
            // parses.
            val month = json.optString("month")
            val totalFee = json.optString("total_fee")
            return MonthSumInfo(month, totalFee)
        }

        fun parseItems(jsonArray:JSONArray):HashMap<String, MonthSumInfo>{
            val list = HashMap<String, MonthSumInfo>()
            for(i in 0 until jsonArray.length()){
                val jsObject = jsonArray.optJSONObject(i)
                val monthSumInfo = parseItem(jsObject)
                // A later element with the same month replaces an earlier one, so the map keeps
                // one entry per month.
                list[monthSumInfo.month] = monthSumInfo
            }
            return list
        }
    }

    /**
     * Uses the same keys parseItem reads, so parsing this result gives back an equal object.
     */
    fun convert2Json():JSONObject{
        val jsObject = JSONObject()
        jsObject.put("month", month)
        jsObject.put("total_fee", total_fee)
        return jsObject
    }
}

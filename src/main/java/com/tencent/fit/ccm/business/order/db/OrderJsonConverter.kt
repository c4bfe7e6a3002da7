/*
 * Turns order lists and month-keyed summary maps into JSON array strings and back, passing each
 * element to the model's own convert and parse methods.
 */
package com.tencent.fit.ccm.business.order.db

import com.tencent.fit.ccm.business.order.model.MonthSumInfo
import com.tencent.fit.ccm.business.order.model.OrderItem
import org.json.JSONArray

class OrderJsonConverter {
    /**
     * Only the map's values are written, so the keys do not appear in the output string.
     */
    fun toJson(map: HashMap<String, MonthSumInfo>): String {
        var jsonArrayData = JSONArray()
        for (item in map.values) {
            jsonArrayData.put(item.convert2Json())
        }
        return jsonArrayData.toString()
    }

    fun toJson(list: List<OrderItem>): String {
        var jsonArrayData = JSONArray()
        for (item in list) {
            jsonArrayData.put(item.convert2Json())
        }
        return jsonArrayData.toString()
    }

    /**
     * The JSONArray constructor throws JSONException if the string is not a JSON array.
     */
    fun fromJsonToOrders(jsonArrayString: String): List<OrderItem> {
        return OrderItem.fromJsonArray(JSONArray(jsonArrayString))
    }

    fun fromJsonToMap(jsonArrayString: String): HashMap<String, MonthSumInfo> {
        return MonthSumInfo.parseItems(JSONArray(jsonArrayString))
    }

}

/*
 * Maps one JSON object onto read-only string fields, each read once in the constructor. Values are
 * fixed at parse time, and later changes to the JSONObject are not seen. parse is a named wrapper
 * over the constructor, and parseList turns an array into a new list of records.
 */
package com.tencent.fit.ccm.business.order.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * One fare record: the order detail cgi's reply (and each of the debt query's "records"). Amounts are in fen, as text; every
 * field reads "" when the reply lacks it (delay_pay_flag reads "0").
 */
class OrderDetailInfo(json: JSONObject) {
    val orderId: String = json.optString("order_id")
    val yktId: String = json.optString("ykt_id")
    val enterSite: String = json.optString("enter_site")
    val leaveSite: String = json.optString("leave_site")
    val orderStatus: String = json.optString("order_status")
    val orderType: String = json.optString("order_type")
    val tripType: String = json.optString("trip_type")
    /**
     * optString turns numbers into text, so a numeric total_fee of 150 reads as "150". Any
     * conversion from fen is up to the caller.
     */
    val totalFee: String = json.optString("total_fee")
    val payFee: String = json.optString("pay_fee")
    val discountFee: String = json.optString("discount_fee")
    val ticketDeductFee: String = json.optString("ticket_deduct_fee")
    val refundFee: String = json.optString("refund_fee")
    val refundTime: String = json.optString("refund_time")
    val expAmount: String = json.optString("exp_amount")
    val expDisplay: String = json.optString("exp_display")
    val lineName: String = json.optString("line_name")
    val inTime: String = json.optString("in_time")
    val inStation: String = json.optString("in_station")
    val outTime: String = json.optString("out_time")
    val outStation: String = json.optString("out_station")
    val businessTime: String = json.optString("business_time")
    val businessDesc: String = json.optString("business_desc")
    val payTime: String = json.optString("pay_time")
    val delayPayFlag: String = json.optString("delay_pay_flag", "0")
    val payType: String = json.optString("pay_type")
    val merchantName: String = json.optString("merchant_name")
    val mileage: String = json.optString("mileage")
    val transactionId: String = json.optString("transaction_id")
    val merchantOrderId: String = json.optString("merchant_order_id")

    companion object {
        fun parse(json: JSONObject): OrderDetailInfo = OrderDetailInfo(json)

        // Always returns a new list, never null.
        fun parseList(array: JSONArray?): List<OrderDetailInfo> {
            val list = ArrayList<OrderDetailInfo>()
            // A null array counts as length 0, so the loop never runs. The !! below is reached
            // only when array is non-null.
            for (i in 0 until (array?.length() ?: 0)) {
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array. Example: an object, the number 5 and another object give two records.
                array!!.optJSONObject(i)?.let { list.add(OrderDetailInfo(it)) }
            }
            return list
        }
    }
}

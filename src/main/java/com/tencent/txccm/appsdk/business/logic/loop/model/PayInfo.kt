/*
 * Built by fromJson from a reply object. Every field is read with opt*, so a missing key gives ""
 * for strings and 0 for amounts, not an error. Amounts stay integers in fen; 200 is 2 yuan.
 */
package com.tencent.txccm.appsdk.business.logic.loop.model

import org.json.JSONObject

/**
 * A fare paid for the shown code, from the scan-query reply with result_code 1 (amounts in fen), as the pay-success
 * view shows it.
 */
data class PayInfo(
    val startStation: String,
    val transferStation: String,
    val endStation: String,
    val orderId: String,
    val payAmount: Int,
    val totalAmount: Int,
    val ticketAmount: Int,
    val discountAmount: Int,
    val ticketType: String
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PayInfo(
            json.optString("start_station"), json.optString("transfer_station"), json.optString("end_station"),
            json.optString("order_id"), json.optInt("pay_amount"), json.optInt("total_amount"),
            json.optInt("ticket_amount"), json.optInt("discount_amount"), json.optString("ticket_type")
        )
    }
}

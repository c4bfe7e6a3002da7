package com.tencent.txccm.appsdk.business.logic.loop.model

import org.json.JSONObject

/**
 * A fare paid for the shown code, from the scan-query reply with result_code 1 (amounts in fen). The pay-success
 * view reads it through the short accessor names.
 */
data class PayInfo(
    private val startStation: String,
    private val transferStation: String,
    private val endStation: String,
    private val orderId: String,
    private val payAmount: Int,
    private val totalAmount: Int,
    private val ticketAmount: Int,
    private val discountAmount: Int,
    private val ticketType: String
) {
    fun f() = startStation
    fun b() = transferStation
    fun g() = endStation
    fun i() = orderId
    fun c() = payAmount
    fun l() = totalAmount
    fun j() = ticketAmount
    fun d() = discountAmount
    fun k() = ticketType

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PayInfo(
            json.optString("start_station"), json.optString("transfer_station"), json.optString("end_station"),
            json.optString("order_id"), json.optInt("pay_amount"), json.optInt("total_amount"),
            json.optInt("ticket_amount"), json.optInt("discount_amount"), json.optString("ticket_type")
        )
    }
}

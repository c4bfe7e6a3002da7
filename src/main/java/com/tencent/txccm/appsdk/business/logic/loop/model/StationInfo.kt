/*
 * Read with optInt and optString, so missing keys give status 0 and an empty name, which counts as
 * left. isEntered is true for 1 and 4, and isArrival returns that same value.
 */
package com.tencent.txccm.appsdk.business.logic.loop.model

import org.json.JSONObject

/**
 * A gate scan of the shown code, from the scan-query reply with result_code 2: the station and its status
 * (1 entered, 4 business-carriage check, anything else left).
 */
data class StationInfo(val status: Int, val stationName: String) {
    val isEntered: Boolean
        get() = status == 1 || status == 4

    val isArrival: Boolean
        get() = isEntered

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = StationInfo(json.optInt("station_status"), json.optString("station_name"))
    }
}

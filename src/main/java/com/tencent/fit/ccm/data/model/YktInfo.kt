/*
 * Turns one card entry into a value and back. fromJson and fromJsonArray read the city list JSON,
 * toJson writes the same keys, and the parcel code moves the seven strings between components.
 * Because it is a data class, two cards with the same strings are equal.
 */
package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * One transit card (ykt) of a city: its id, name, enabled status ("1" = enabled), service type ("sub", "bus",
 * "cableway" ...), the city it belongs to, its line id and its card id.
 */
data class YktInfo(
    val yktId: String,
    val name: String,
    val status: String,
    val type: String,
    val cityCode: String,
    val lineId: String,
    val cardId: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The seven strings are written in constructor order (yktId, name, status, type, cityCode,
        // lineId, cardId), which the Parcel constructor reads back. A null read fails on !!.
        for (value in arrayOf(yktId, name, status, type, cityCode, lineId, cardId)) {
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<YktInfo> {
            override fun createFromParcel(parcel: Parcel) = YktInfo(parcel)
            override fun newArray(size: Int): Array<YktInfo?> = arrayOfNulls(size)
        }

        // Missing keys read as "".
        @JvmStatic
        fun fromJson(json: JSONObject) = YktInfo(
            json.optString("ykt_id"), json.optString("ykt_name"), json.optString("status"),
            json.optString("type"), json.optString("city_code"), json.optString("line_id"),
            json.optString("card_id")
        )

        @JvmStatic
        fun fromJsonArray(array: JSONArray?): MutableList<YktInfo> {
            val list = mutableListOf<YktInfo>()
            // A null array gives an empty list, and entries that are not objects are skipped, so
            // an array of [object, 5, object] yields two cards.
            for (i in 0 until (array?.length() ?: 0)) {
                array?.optJSONObject(i)?.let { list.add(fromJson(it)) }
            }
            return list
        }
    }

    /** The JSON form fromJson reads back. */
    fun toJson(): JSONObject = JSONObject().put("ykt_id", yktId).put("ykt_name", name).put("status", status)
        .put("type", type).put("city_code", cityCode).put("line_id", lineId).put("card_id", cardId)
}

package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class CurrentCityInfo(
    val ykt_list: MutableList<YktInfo>,
    val city_name: String,
    val city_code: String,
    val ykt_tabs: MutableList<YktInfo>
): Parcelable {

    /**
     * The read order must match writeToParcel exactly: ykt_list, city_name, city_code, ykt_tabs.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(YktInfo.CREATOR)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(YktInfo.CREATOR)!!
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CurrentCityInfo> {
            override fun createFromParcel(parcel: Parcel): CurrentCityInfo {
                return CurrentCityInfo(parcel)
            }

            override fun newArray(size: Int): Array<CurrentCityInfo?> {
                return arrayOfNulls(size)
            }
        }

        // optString gives "" for a missing name or code instead of throwing.
        fun fromJson(data: JSONObject): CurrentCityInfo {
            return CurrentCityInfo(
                YktInfo.fromJsonArray(data.optJSONArray("ykt_list")),
                data.optString("city_name"),
                data.optString("city_code"),
                YktInfo.fromJsonArray(data.optJSONArray("ykt_tabs"))
            )
        }
    }

    /**
     * No file descriptors are written, so no flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns a JSON string with the four fields, replacing the data class's default text form.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put("city_name", city_name)
        json.put("city_code", city_code)
        val yktListArray = JSONArray()
        for (ykt in ykt_list) {
            yktListArray.put(ykt)
        }
        json.put("ykt_list", yktListArray)
        val yktTabsArray = JSONArray()
        for (ykt in ykt_tabs) {
            yktTabsArray.put(ykt)
        }
        json.put("ykt_tabs", yktTabsArray)
        return json.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(ykt_list)
        parcel.writeString(city_name)
        parcel.writeString(city_code)
        parcel.writeTypedList(ykt_tabs)
    }
}

/*
 * Carries one city and its cards between the server's JSON, Android parcels and text. fromJson
 * builds it from a city_list entry. writeToParcel and the Parcel constructor move it between
 * components, and CREATOR is how Android rebuilds it. Missing arrays in the JSON become empty
 * lists.
 */
package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * As a data class, its equality compares all four fields, which CityListDataRepository relies on
 * to tell whether the located city changed.
 */
data class CCMCityInfo(
    val yktList: MutableList<YktInfo>,
    val cityName: String,
    val cityCode: String,
    val tabYktList: MutableList<YktInfo>
): Parcelable {

    /**
     * The read order must match writeToParcel exactly: yktList, cityName, cityCode, tabYktList.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(YktInfo.CREATOR)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(YktInfo.CREATOR)!!
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android looks for it when
        // unparcelling.
        @JvmField
        val CREATOR = object : Parcelable.Creator<CCMCityInfo> {
            override fun createFromParcel(parcel: Parcel): CCMCityInfo {
                return CCMCityInfo(parcel)
            }

            override fun newArray(size: Int): Array<CCMCityInfo?> {
                return arrayOfNulls(size)
            }
        }

        // optString gives "" for a missing name or code instead of throwing.
        fun fromJson(data: JSONObject): CCMCityInfo {
            return CCMCityInfo(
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
        json.put("city_name", cityName)
        json.put("city_code", cityCode)
        val yktListArray = JSONArray()
        for (ykt in yktList) {
            yktListArray.put(ykt)
        }
        json.put("ykt_list", yktListArray)
        val yktTabsArray = JSONArray()
        for (ykt in tabYktList) {
            yktTabsArray.put(ykt)
        }
        json.put("ykt_tabs", yktTabsArray)
        return json.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each typed list is written with its size first, so the reader rebuilds a list of the
        // same length, including an empty one.
        parcel.writeTypedList(yktList)
        parcel.writeString(cityName)
        parcel.writeString(cityCode)
        parcel.writeTypedList(tabYktList)
    }
}

/*
 * Holds one card's display strings for a city and moves them through JSON and parcels. parse reads
 * a card's conf object, and the parcel code writes and reads the five strings in the same fixed
 * order.
 */
package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/** The server's display config of one card in one city (location/conf.js): use text, logo, background and image. */
data class CityConfigInfo(
    val yktId: String,
    val useDesc: String,
    val logo: String,
    val cardBackground: String,
    val cardImage: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The array fixes the order yktId, useDesc, logo, cardBackground, cardImage, which the
        // Parcel constructor reads back one by one. Changing only one side would shift every
        // value.
        for (value in arrayOf(yktId, useDesc, logo, cardBackground, cardImage)) {
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CityConfigInfo> {
            override fun createFromParcel(parcel: Parcel) = CityConfigInfo(parcel)
            override fun newArray(size: Int): Array<CityConfigInfo?> = arrayOfNulls(size)
        }

        /** The card id comes from the caller, since the JSON object is keyed by it. */
        @JvmStatic
        fun parse(json: JSONObject, yktId: String) = CityConfigInfo(
            yktId, json.optString("use_desc"), json.optString("logo"), json.optString("card_background"),
            json.optString("card_image")
        )
    }
}

/*
 * Parses a card's UI config and passes it in parcels. fromJson reads missing numbers as 0 and a
 * missing value object as a null value.
 */
package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A card's UI config from the CDN (ui_conf/<yktId>/<yktId>.js): its version, when it was fetched (l_u_t, stamped by
 * UiConfigManager), how many minutes it stays valid, and the QR code page's values.
 */
class UiConfigInfo(
    val version: Int,
    val lastUpdateTime: Long,
    val expireMinutes: Long,
    val value: Value?
) : Parcelable {

    class Value(var style: String)

    /**
     * The style string also marks whether value exists: null is written when value is null and is
     * read back as a null value, so the absence survives a parcel round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readString()?.let { Value(it) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order is version, lastUpdateTime, expireMinutes, style, matching the reads in the
        // Parcel constructor.
        parcel.writeInt(version)
        parcel.writeLong(lastUpdateTime)
        parcel.writeLong(expireMinutes)
        parcel.writeString(value?.style)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigInfo> {
            override fun createFromParcel(parcel: Parcel) = UiConfigInfo(parcel)
            override fun newArray(size: Int): Array<UiConfigInfo?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromJson(json: JSONObject) = UiConfigInfo(
            json.optInt("version"), json.optLong("l_u_t"), json.optLong("expire_minutes"),
            json.optJSONObject("value")?.let { Value(it.optString("style")) }
        )
    }
}

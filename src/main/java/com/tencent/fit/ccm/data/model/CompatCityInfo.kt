/*
 * Pairs a city with its card configs so the pair can travel in a parcel. writeToParcel writes the
 * city and then the list, and the Parcel constructor reads them in that order.
 */
package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable

/** A city of the list together with the server configs of its cards, as the city list and its search show them. */
data class CompatCityInfo(
    val ccmCityInfo: CCMCityInfo,
    val configList: ArrayList<CityConfigInfo>
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(CCMCityInfo::class.java.classLoader)!!,
        parcel.createTypedArrayList(CityConfigInfo.CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records the class name, which is why the reader passes CCMCityInfo's
        // class loader to find it again.
        parcel.writeParcelable(ccmCityInfo, flags)
        parcel.writeTypedList(configList)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CompatCityInfo> {
            override fun createFromParcel(parcel: Parcel) = CompatCityInfo(parcel)
            override fun newArray(size: Int): Array<CompatCityInfo?> = arrayOfNulls(size)
        }
    }
}

/*
 * Reads the two strings from a debt reply and carries them in a parcel, with time before sign on
 * both the write and the read side.
 */
package com.tencent.fit.ccm.data.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * What the debt mini program is opened with: the account timestamp and signature of a debt reply (acc_timestamp,
 * acc_sign). Handed to the debt page as "mini_pro_param".
 */
data class DebtJumpMiniInfo(val time: String, val sign: String) : Parcelable {

    /**
     * The !! throws if a null string comes back, so both fields are always non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(time)
        parcel.writeString(sign)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DebtJumpMiniInfo> {
            override fun createFromParcel(parcel: Parcel): DebtJumpMiniInfo = DebtJumpMiniInfo(parcel)

            override fun newArray(size: Int): Array<DebtJumpMiniInfo?> = arrayOfNulls(size)
        }

        /**
         * Missing keys become empty strings rather than failing.
         */
        fun parse(json: JSONObject): DebtJumpMiniInfo =
            DebtJumpMiniInfo(json.optString("acc_timestamp"), json.optString("acc_sign"))
    }
}

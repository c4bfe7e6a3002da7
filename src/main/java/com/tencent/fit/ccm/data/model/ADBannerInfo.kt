/*
 * Parses the ad cgi's list into immutable values: parseList walks the array and parse reads each
 * object. Missing text becomes an empty string and missing numbers become 0.
 */
package com.tencent.fit.ccm.data.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * An advert of the ad cgi ("ad_info_list"): its picture, where it leads (jumpType "1" a web page, "10" a mini
 * program) and how often it may show. Cached per card, under bannerKey().
 */
data class ADBannerInfo(
    val id: Int,
    val yktId: String,
    val imgUrl: String,
    val jumpType: String,
    val jumpUrl: String,
    val appUserName: String,
    val showLimit: Int
) {
    fun id(): Int = id

    fun showLimit(): Int = showLimit

    /**
     * All adverts of one card share this key, since it is just the card id.
     */
    fun bannerKey(): String = yktId

    companion object {
        fun parseList(array: JSONArray?): List<ADBannerInfo> {
            val list = ArrayList<ADBannerInfo>()
            // A null array gives an empty list, and entries that are not objects are skipped.
            for (i in 0 until (array?.length() ?: 0)) {
                val json = array!!.optJSONObject(i) ?: continue
                list.add(parse(json))
            }
            return list
        }

        private fun parse(json: JSONObject) = ADBannerInfo(
            json.optInt("id"), json.optString("ykt_id"), json.optString("img_url"), json.optString("jump_type"),
            json.optString("jump_url"), json.optString("app_user_name"), json.optInt("show_limit"))
    }
}

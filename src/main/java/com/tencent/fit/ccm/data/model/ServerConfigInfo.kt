/*
 * Parses the control config into plain lists and strings, with a default for every missing part,
 * so fromJson never returns null fields.
 */
package com.tencent.fit.ccm.data.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * The server's control config (control_conf): cards switched off, the cards that need at least minVersion of the
 * app (cityCodes) and the text of the update dialog.
 */
class ServerConfigInfo(
    val disabledYktIds: List<String>,
    val cityCodes: List<String>,
    val minVersion: String,
    val updateInfo: UpdateInfo
) {
    class UpdateInfo(val title: String, val contents: List<String>)

    companion object {
        /**
         * A null array gives an empty list. Each entry is read with optString, so entries that are
         * not strings become their text form.
         */
        private fun strings(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { array!!.optString(it) }

        @JvmStatic
        fun fromJson(json: JSONObject): ServerConfigInfo {
            // A missing update_info is read as an empty object, giving an empty title and no
            // contents.
            val update = json.optJSONObject("update_info") ?: JSONObject()
            return ServerConfigInfo(
                strings(json.optJSONArray("disabled_ykt_ids")),
                strings(json.optJSONArray("city_codes")),
                json.optString("min_version", "0"),
                UpdateInfo(update.optString("title"), strings(update.optJSONArray("contents")))
            )
        }
    }
}

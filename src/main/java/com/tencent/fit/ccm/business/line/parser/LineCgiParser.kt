/*
 * Turns a JSON response into plain Kotlin collections for the line screen: each top-level key
 * whose value is an array is treated as a group of entries, each entry an object holding Name,
 * Detail and Type strings. parseNames collects the names of typed entries across all groups,
 * parseDetails keeps every entry grouped under its key, and parseSubInfo reads three strings from
 * the nested "sub" object. The three are stateless and can be called in any order on the same
 * object.
 */
package com.tencent.fit.ccm.business.line.parser

import android.text.TextUtils
import org.json.JSONObject

class LineCgiParser {

    companion object {
        /**
         * Entries with a missing or empty Type are skipped, so
         * {"k":[{"Name":"a","Type":""},{"Name":"b","Type":"x"}]} yields ["b"]; keys whose value is
         * not an array are ignored.
         */
        fun parseNames(jsonObject: JSONObject): List<String> {
            val nameList = mutableListOf<String>()
            jsonObject.keys().forEach { key ->
                val nameJsonArray = jsonObject.optJSONArray(key)

                if (!TextUtils.isEmpty(key) && nameJsonArray != null) {
                    // The range ends at length-1, so an empty array runs no iterations.
                    for (i in 0..(nameJsonArray.length() - 1)) {
                        val nameJsonObject = nameJsonArray.optJSONObject(i)

                        if (!TextUtils.isEmpty(nameJsonObject.optString("Type"))) {
                            nameList.add(nameJsonObject.optString("Name"))
                        }
                    }
                }
            }

            return nameList
        }

        /**
         * Each group list keeps the array's order, and optString turns missing fields into empty
         * strings, so every entry map holds all three keys.
         */
        fun parseDetails(jsonObject: JSONObject): HashMap<String, ArrayList<HashMap<String, String>>> {
            val detailMap = hashMapOf<String, ArrayList<HashMap<String, String>>>()

            jsonObject.keys().forEach { key ->
                val detailJsonArray = jsonObject.optJSONArray(key)

                if (!TextUtils.isEmpty(key) && detailJsonArray != null) {
                    val resultInList = arrayListOf<HashMap<String, String>>()

                    for (i in 0..(detailJsonArray.length() - 1)) {
                        val detailMapInList = hashMapOf<String, String>()
                        val detailJsonArrayObject = detailJsonArray.optJSONObject(i)

                        val name = detailJsonArrayObject.optString("Name")
                        detailMapInList["Name"] = name

                        val detail = detailJsonArrayObject.optString("Detail")
                        detailMapInList["Detail"] = detail

                        val type = detailJsonArrayObject.optString("Type")
                        detailMapInList["Type"] = type

                        resultInList.add(detailMapInList)
                    }

                    detailMap[key] = resultInList
                }
            }
            return detailMap
        }

        fun parseSubInfo(jsonObject: JSONObject): HashMap<String, String> {
            val subMap = hashMapOf<String, String>()
            val subJsonObject = jsonObject.optJSONObject("sub")

            val title = subJsonObject.optString("title")
            subMap["title"] = title

            val picS = subJsonObject.optString("sPic")
            subMap["sPic"] = picS

            val picB = subJsonObject.optString("bPic")
            subMap["bPic"] = picB

            return subMap
        }
    }
}

/*
 * Builds a "key=value&..." string from an ArrayMap. Excluded keys are dropped, the rest are sorted
 * by key with String.compareTo, and entries with an empty key or value are skipped. Values can be
 * URL-decoded with Uri.decode first; nothing is encoded.
 */
package com.tencent.txccm.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlQueryBuilder {
    public static String buildQuery(ArrayMap<String, String> aParams, boolean shouldDecodeValue, ArrayList<String> aExcludeKeys) {
        String result = "";

        if (aParams == null)
            return result;

        // Copying into a HashMap discards the ArrayMap's order, which is restored by sorting
        // below; ArrayMap keys are already unique, so no entry is lost.
        HashMap<String, String> tmpMap = new HashMap();
        for (int i = 0; i < aParams.size(); i++) {

            String key = aParams.keyAt(i);

            if (aExcludeKeys == null || aExcludeKeys.size() <= 0 || !aExcludeKeys.contains(key)) {
                String value = aParams.valueAt(i);
                tmpMap.put(key, value);
            }
        }

        List<Map.Entry<String,String>> infoIds = new LinkedList<Map.Entry<String,String>>(
            tmpMap.entrySet());
        //排序
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo orders by UTF-16 code unit, so uppercase keys sort before
                // lowercase ones: "B" comes before "a".
                return (o1.getKey().toString().compareTo(o2.getKey().toString()));
            }
        });

        boolean isFirst = true;
        for (Map.Entry<String, String> e : infoIds) {
            // For example, {b:"2", a:"x%20y", c:""} with decoding gives "a=x y&b=2"; c is skipped
            // for its empty value.
            if (e != null && !TextUtils.isEmpty(e.getKey()) && e.getKey().length() > 0 && !TextUtils.isEmpty(e.getValue()) && e.getValue().length() > 0) {
                if (isFirst) {
                    isFirst = false;
                    result += e.getKey() + "=";
                    result += shouldDecodeValue ? Uri.decode(e.getValue()) : e.getValue();
                }
                else {
                    result += "&" + e.getKey() + "=";
                    result += shouldDecodeValue ? Uri.decode(e.getValue()) : e.getValue();
                }
            }
        }

        return result;
    }
}

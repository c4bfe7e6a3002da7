/*
 * Joins map entries into "key=value" pairs separated by "&", with keys in natural sorted order.
 * Only non-empty String values are kept, and nothing is URL-encoded.
 */
package com.tencent.txccm.base.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

public class QueryStringBuilder {

    public static String buildSortedQuery(HashMap<String, Object> aParams) {

        String query = "";

        Object keys[] = aParams.keySet().toArray();
        Arrays.sort(keys);

        for (Object key: keys) {
            Object value = aParams.get(key);
            // For example, {b:"2", a:"1", c:5} gives "a=1&b=2", because c's value is not a String.
            if (value instanceof String && !TextUtils.isEmpty((String)value)) {
                query += key.toString()+ "=" + value.toString() + "&";
            }
        }

        if (query.length() > 0) {
            query = query.substring(0, query.length()-1);
        }

        return query;
    }
}

/*
 * Reads the code and message back out of a string of the form rspCode=<code>&rspMsg=<msg>, as
 * HttpUploadTask builds it. Empty input or any parse failure gives 0 or "".
 */
package com.tencent.mtt.log.internal.task;

import android.text.TextUtils;

public class ResponseParser {
    public static int parseResponseCode(String responseResult) {
        if (TextUtils.isEmpty(responseResult)) {
            return 0;
        }
        try {
            // For rspCode=200&rspMsg=ok, the outer substring is rspCode=200, and skipping 8
            // characters leaves 200.
            return Integer.parseInt(responseResult.substring(responseResult.indexOf("rspCode="), responseResult.indexOf("&rspMsg=")).substring("rspCode".length() + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String parseResponseMsg(String responseResult) {
        if (TextUtils.isEmpty(responseResult)) {
            return "";
        }
        try {
            // Everything after the first &rspMsg= is the message, including any later &
            // characters.
            return responseResult.substring(responseResult.indexOf("&rspMsg=")).substring("&rspMsg".length() + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

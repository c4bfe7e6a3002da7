/*
 * URL-encodes a value as UTF-8 for use as a query parameter: a space becomes "+", and reserved
 * characters such as "&" become percent escapes like "%26".
 */
package shared.foundation.common.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParamEncoder {
    /** URL-encodes a parameter value as UTF-8. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset isn't supported, the value is returned unencoded.
            return value;
        }
    }
}

/*
 * Wraps Android's Base64 encoder for byte arrays; it keeps no state, and each call stands alone.
 */
package logsdk.base.common.core.util;

import android.util.Base64;

public class EncodeUtils {
    /** Base64 in one line, so the value fits in a request header. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

/*
 * One static call turns payload bytes into Base64 text with NO_WRAP, so the result has no line
 * breaks and equal bytes always give equal text.
 */
package shared.foundation.common.base.util;

import android.util.Base64;

/**
 * Makes the request token sent beside the plain time. The cipher the maker's upload server
 * expects is not in the tree, so the token goes out Base64-encoded, in one line.
 */
public class PayloadEncryptor {
    public static String encrypt(byte[] payload) {
        return Base64.encodeToString(payload, Base64.NO_WRAP);
    }
}

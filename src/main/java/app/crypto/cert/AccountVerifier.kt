/*
 * Accepts credentials only when the account's Base64 text and the password's Md5Util result both
 * equal stored values; the digest comparison ignores letter case.
 */
package app.crypto.cert

import android.util.Base64
import app.crypto.Md5Util

object AccountVerifier {
    // Matches the credentials against one fixed account and password hash
    fun verifyAccount(account: String, pwd: String): Boolean {
        // NO_WRAP keeps line breaks out of the encoded text, so the equality check compares the
        // bare encoding.
        val encoded = Base64.encodeToString(account.toByteArray(), Base64.NO_WRAP)
        if ("MTUzNjEwNzY2Njk=" == encoded
            && Md5Util.md5(pwd).uppercase() == "93216dd3c1fb8ee2b86aa820188d7e6a".uppercase()) {
            return true
        } else {
            return false
        }
    }
}

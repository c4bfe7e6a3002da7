/* Stand-in for the push SDK's registration result (obfuscated com.tencent.android.tpush.j): the token it got. */
package com.tencent.android.tpush;

public class j {
    private final String token;

    j(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "token=" + token;
    }
}

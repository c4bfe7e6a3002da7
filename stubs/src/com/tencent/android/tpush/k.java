/* Stand-in for the push SDK's shown-notification result (obfuscated com.tencent.android.tpush.k). */
package com.tencent.android.tpush;

public class k {
    private final String title, content;

    k(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "title=" + title + ", content=" + content;
    }
}

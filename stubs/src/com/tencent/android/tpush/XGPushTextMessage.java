/* Stand-in for the push SDK's text (pass-through) message: its content and custom content. */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String content, customContent;

    XGPushTextMessage(String content, String customContent) {
        this.content = content;
        this.customContent = customContent;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "content=" + content + ", customContent=" + customContent;
    }
}

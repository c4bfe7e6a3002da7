/* Stand-in for the WeChat OpenSDK (the maker's SDK, not served): opening a web page in WeChat. */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class OpenWebview {
    public static final int TYPE = 12;

    public static class Req extends BaseReq {
        public String url;

        @Override
        public int getType() { return TYPE; }
    }
}

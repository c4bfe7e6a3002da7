/* Stand-in for the WeChat OpenSDK (the maker's SDK, not served): opening a business web page in WeChat and its answer. */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;

public final class WXOpenBusinessWebview {
    public static final int TYPE = 25;

    public static class Req extends BaseReq {
        public int businessType;
        public HashMap<String, String> queryInfo;

        @Override
        public int getType() { return TYPE; }
    }

    public static class Resp extends BaseResp {
        public String resultInfo;

        @Override
        public int getType() { return TYPE; }
    }
}

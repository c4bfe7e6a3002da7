/* Stand-in for the WeChat OpenSDK (the maker's SDK, not served): opening a mini program and its answer. */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXLaunchMiniProgram {
    public static final int TYPE = 19;

    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() { return TYPE; }
    }

    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() { return TYPE; }
    }
}

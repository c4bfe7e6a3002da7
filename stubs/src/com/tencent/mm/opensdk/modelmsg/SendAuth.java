/* Stand-in for the WeChat OpenSDK (the maker's SDK, not served): the authorisation request and its answer. */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() { return TYPE; }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() { return TYPE; }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("auth_code", code);
            bundle.putString("auth_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("auth_code");
            state = bundle.getString("auth_state");
        }
    }
}

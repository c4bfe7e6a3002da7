/* Stand-in for the WeChat OpenSDK (the maker's SDK, not served): the base of WeChat's answer to a request. */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("type", getType());
        bundle.putInt("resp_err_code", errCode);
        bundle.putString("resp_err_str", errStr);
        bundle.putString("resp_transaction", transaction);
        bundle.putString("resp_open_id", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("resp_err_code");
        errStr = bundle.getString("resp_err_str");
        transaction = bundle.getString("resp_transaction");
        openId = bundle.getString("resp_open_id");
    }
}

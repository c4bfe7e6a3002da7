/* Stand-in for the WeChat OpenSDK (the maker's SDK, not served): the base of a request sent to WeChat. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}

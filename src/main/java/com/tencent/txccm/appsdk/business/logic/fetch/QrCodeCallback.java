package com.tencent.txccm.appsdk.business.logic.fetch;

import com.tencent.txccm.appsdk.business.model.CardCertInfo;

import org.json.JSONObject;

/**
 * 二维码事件回调
 */
public interface QrCodeCallback {

    /**
     * 生成二维码失败
     */
    void onFailure(final int errCode, final String errMsg);

    /**
     * @param qrcode     生成的二维码数据
     * @param qrFeatures 二维码数据特证
     */
    void onSuccess(final String cityCode, final String cityName,
                   final CardCertInfo cci, final String qrcode,
                   final JSONObject qrFeatures);
}

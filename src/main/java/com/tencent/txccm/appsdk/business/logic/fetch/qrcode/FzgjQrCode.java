package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;
import android.util.Base64;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.DataUtil;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;

import app.crypto.Md5Util;
import app.crypto.cert.QrFeatureHelper;

import org.json.JSONObject;

public class FzgjQrCode extends BaseQrCode {
    private static final String TAG = "e";

    public static void generate(final String cityCode, final String cityName,
                                final String guid, final CardCertInfo cci,
                                final QrCodeCallback genCodeListener) {
        LogUtil.enqueueWrite(TAG, "genFZGJQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], genCodeListener = [" + genCodeListener + "]");

        try {
            String cc_version = "" + cci.getCc_ver();
            LogUtil.enqueueWrite(TAG, "getCc_ver: " + cc_version);

            byte[] ccData = DataUtil.base64ToBytes(cci.getCcData());
            if (ccData == null) {
                reportError("9518106");
                genCodeListener.onFailure(-1, "cc base64 解码失败");
                return;
            }
            String cc_data = cc_version + DataUtil.bytesToHex(ccData);
            LogUtil.enqueueWrite(TAG, "ccData: " + DataUtil.bytesToHex(ccData));

            String string = System.currentTimeMillis() + "";
            String md5 = Md5Util.md5(string).substring(0, 16);

            String id = md5 + cci.getCard_id();
            LogUtil.enqueueWrite(TAG, "ccData=[" + cc_data + "],qrCodeId=[" + id + "]");

            String resultString = cc_data + id;

            // 以 2017-01-01 00:00 (UTC+8) 为起点的秒数
            long startTimeSeconds = System.currentTimeMillis() / 1000 - 1483200000L + cci.getTimeoffset() - cci.getMaxDeviationtime();
            String startTimeMid = Long.toHexString(startTimeSeconds);
            String genTimeString = DataUtil.padHex(startTimeMid, 8, true);

            LogUtil.enqueueWrite(TAG, "genTimeString: " + genTimeString);
            resultString += genTimeString;

            int coolTime = 200;
            int qrcode_valid_time;
            if ((qrcode_valid_time = cci.getQrcode_valid_time()) > 0) {
                coolTime = qrcode_valid_time;
            }
            LogUtil.enqueueWrite(TAG, "qrcode_valid_time:" + qrcode_valid_time);
            String endTimeString = Long.toHexString(startTimeSeconds + coolTime);
            endTimeString = DataUtil.padHex(endTimeString, 8, true);
            LogUtil.enqueueWrite(TAG, "endTimeString: " + endTimeString);
            resultString += endTimeString;

            byte[] cardId = DataUtil.hexToBytesOrNull(cci.getYkt_card_id());
            if (cardId == null) {
                cardId = DataUtil.base64ToBytes(cci.getYkt_card_id());
            }
            if (cardId != null) {
                LogUtil.enqueueWrite(TAG, "getYkt_card_id size :" + cardId.length);
            }
            resultString += DataUtil.bytesToHex(cardId);
            LogUtil.enqueueWrite(TAG, "qrcodeHex：" + resultString);

            Integer max_money = Integer.valueOf(cci.getCc_max_amount());
            String maxAmount = DataUtil.padHex(Integer.toHexString(max_money), 4, true);
            LogUtil.enqueueWrite(TAG, "maxAmount：" + maxAmount);
            resultString += maxAmount;

            String TotalAmount = String.format("%064d", 0);//64个长度
            resultString += TotalAmount;

            LogUtil.enqueueWrite(TAG, "qrcodeHex：" + resultString);

            // get sign data
            String macKey = Uri.decode(cci.getMacKey());
            JSONObject jsonObject = DataUtil.parseJson(macKey);
            String prikey = jsonObject.optString("prikey");
            String pubkey = jsonObject.optString("pubkey");


            pubkey = BaseQrCode.toUncompressedPubKey(pubkey);

            String source = resultString.substring(74 * 2, (74 + 132) * 2);
            LogUtil.enqueueWrite(TAG, "qrcodeHex = \n" + resultString);
            LogUtil.enqueueWrite(TAG, "source = \n" + source);

            byte[] userId = "1234567812345678".getBytes();
            byte[] ret_sm2Sign = SMUtils.getInstance().SM2Sign(getSm2Handler(), DataUtil.hexToBytes(source), userId, pubkey, prikey);
            String sign = extractPointsHex(DataUtil.bytesToHexString(ret_sm2Sign));
            LogUtil.enqueueWrite(TAG, "formatSing :" + sign);

            // 生成二维码

            resultString += sign;
            byte[] resultHex = DataUtil.hexToBytes(resultString);
            LogUtil.enqueueWrite(TAG, "result：" + resultString);
            LogUtil.enqueueWrite(TAG, "result" + resultHex.length);

            String content = Base64.encodeToString(resultHex, Base64.NO_WRAP);
            LogUtil.enqueueWrite(TAG, "content :" + content);
            JSONObject qrFeatures = QrFeatureHelper.getInstance().buildQrCodeJson(startTimeSeconds + 1483200000L,
                    resultString, "md5");


            genCodeListener.onSuccess(cityCode, cityName, cci, content, qrFeatures);
        } catch (Exception ex) {
            LogUtil.logException(TAG, ex, "genYKTQrCode: ");
            genCodeListener.onFailure(-1, "gen qrcode failed ,throwable:" + ex.toString());
        }

    }
}

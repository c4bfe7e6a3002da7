/*
 * Builds the HZDJ QR code by SM2-signing a byte payload and delivers it through a QrCodeCallback.
 * The payload is the hex-decoded head, optional card data with a one-byte length, cc data, the
 * generation time, and whatever writeExtraData appends from cci. Signing uses the prikey and
 * pubkey from the URI-decoded mac-key JSON with a fixed user id. The signature is appended to the
 * payload hex, the whole hex goes out as Base64, and the feature JSON is derived from that full
 * content.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;
import app.crypto.cert.QrFeatureHelper;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * Des: 生成 HZDJ 二维码
 */
public class HzdjQrCodeBuilder extends BaseQrCode {
    private static final String TAG = "g";

    public static void generateQrCode(final String cityCode, String cityName, String guid, CardCertInfo cci,
       QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genHZDJQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], mGenCodeListener = [" + qrCodeCallback + "]");
        try {
            //cardData
            byte[] cardData = null;
            LogUtil.logDebug("", "decode cardData");
            cardData = cci.getCardData();

            String cc_ver = cci.getQrcodeHead();
            long genTimeInDate = System.currentTimeMillis() / 1000
                    + cci.getTimeoffset() - cci.getMaxDeviationtime();
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            // The head is written as decoded bytes, so it is part of the signed data.
            byteBuffer.put(CommonUtils.hexToBytes(cc_ver));
            if (cardData != null) {
                // Here the card-data length takes one byte, not two as in the Gzdt and Ykt
                // payloads.
                byte[] cardDatalen = CommonUtils.intToBytes(cardData.length, 1);
                byteBuffer.put(cardDatalen);
                // 拼接cardData
                byteBuffer.put(cardData);
                LogUtil.logDebug("", "cardData.length = " + cardData.length);
            }
            //cc
            byte[] ccData = null;
            LogUtil.logDebug("", "decode ccData");
            ccData = CommonUtils.base64Decode(cci.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            // 拼接ccData
            byteBuffer.put(ccData);

            //将生成时间存入 byteBuffer
            byte[] genTimebuf = CommonUtils.intToBytes((int) genTimeInDate, 4);
            byteBuffer.put(genTimebuf);

            LogUtil.logDebug("", "ccData.length =[" + ccData.length + "],genTimebuf =[" + CommonUtils.bytesToHex(genTimebuf) + "]");

            // Extra data goes after the time and is covered by the signature.
            writeExtraData(byteBuffer, cci);

            byteBuffer.flip();
            byte[] dataBytes = CommonUtils.toByteArray(byteBuffer);
            if (dataBytes != null) {
                // The mac key is URI-encoded JSON holding prikey and pubkey hex; the public key
                // goes through toUncompressedPubKey before signing.
                String mackey = Uri.decode(cci.getMacKey());
                //解析mackey的pubkey\prikey
                JSONObject jsonObject = CommonUtils.parseJson(mackey);
                String prikeyHex = jsonObject.optString("prikey");
                String mPubkey = jsonObject.optString("pubkey");
                String pubkey04 = toUncompressedPubKey(mPubkey);
                LogUtil.logDebug(TAG, "source=" + CommonUtils.bytesToHex(dataBytes));
                LogUtil.logDebug(TAG, "sm2Handler[" + getSm2Handler() + "],pubkey[" + pubkey04 + "],prikey[***]" + ",userId[1234567812345678]");

                // The SM2 user id is always the fixed string 1234567812345678.
                byte[] result = SMUtils.getInstance().SM2Sign(getSm2Handler(), dataBytes, "1234567812345678".getBytes(), pubkey04, prikeyHex);
                String formatSign = extractPointsHex(CommonUtils.bytesToHex(result));

                String qrCodeString = CommonUtils.bytesToHex(dataBytes) + formatSign;
                LogUtil.logDebug(TAG, "formatSign=[" + formatSign + "],content=[ " + qrCodeString + "]");
                // The feature JSON uses the full content hex with type md5 instead of a tac.
                JSONObject qrCodeFeature = QrFeatureHelper.getInstance().buildQrCodeJson(genTimeInDate, qrCodeString, "md5");
                qrCodeCallback.onSuccess(cityCode, cityName, cci, CommonUtils.hexToBase64(qrCodeString), qrCodeFeature);
            } else {
                qrCodeCallback.onFailure(-1, "buffer to data is null");
            }
        } catch (Throwable e) {
            // Throwable is caught, and the failure message carries the stack frames joined by tabs
            // rather than the exception text; nothing is logged on this path.
            StackTraceElement[] stackTrace;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0, len = (stackTrace = e.getStackTrace()).length; i < len; i++) {
                stringBuilder.append(stackTrace[i].toString());
                stringBuilder.append("\t");
            }
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + stringBuilder.toString());
        }

    }
}

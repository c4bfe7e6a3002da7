/*
 * Builds a hex-assembled QR code that carries both a SHA-1 tac and an SM2 signature, and delivers
 * it through a QrCodeCallback. A head holds cc_ver, a four-digit hex length, "03" and the city
 * code, and is followed by the decoded cc data. The signed section follows: a random-looking id,
 * the seconds since a fixed base, "08", the tac, an MD5 slice of the account number, and "40".
 * Only that section is signed; the signature is appended to it and the head and cc data are
 * prepended afterwards. The final hex is decoded and Base64-encoded without line breaks.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.UrlQueryBuilder;
import com.tenpay.utils.SMUtils;
import app.crypto.CryptoFacade;
import app.crypto.cert.QrFeatureHelper;
import app.crypto.Md5Util;

import org.json.JSONObject;

public class TacQrCodeBuilder extends BaseQrCode {

    private final static String TAG = "h";
    /**
     * Subtracting this base makes the embedded time a relative count; adding it back gives the
     * absolute second used for the tac and the feature JSON.
     */
    private final static long TAC_CODE_BASE_TIME = 1483200000L; //2017/01/01 00:00 (UTC+8) 的秒值

    /**
     * 生成带tac的二维码
     */
    public static void generateQrCode(final String cityCode, final String cityName, final String guid,
                                      final CardCertInfo info, final QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genCommonQrCode() called with: cityCode = [" + cityCode + "], " +
                "cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + info + "], mGenCodeListener = [" + qrCodeCallback + "]");
        try {
            // Despite the names cardDataHex and cardDataLen, these bytes are the decoded cc data.
            byte[] ccBytes = CommonUtils.base64Decode(info.getCcData());
            if (ccBytes == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            String cardDataHex = CommonUtils.bytesToHex(ccBytes);
            //卡数据内容长度
            int cardDataLen = ccBytes.length;
            // The length is the cc byte count + 4 + 86; for example, 50 bytes gives 140, hex "8c",
            // padded to four characters and upper-cased as 008C.
            LogUtil.logDebug(TAG, "cardDataHex=[" + cardDataHex + "],cardDataLen=[" + cardDataLen + "]");
            //长度 = 卡数据 + 4字节Tac + 86字节，4位大写hex
            String qrcodeLenHex = CommonUtils.padWithZeros(Integer.toHexString(cardDataLen + 4 + 86), 4, true).toUpperCase();
            LogUtil.logDebug(TAG, "qrcodeLenHex : " + qrcodeLenHex);
            // The city code is inserted as given, and the whole string is later hex-decoded, so it
            // must already be hex.
            String qrcodeHeadHex = info.getCc_ver() + qrcodeLenHex + "03" + cityCode;
            LogUtil.logDebug(TAG, "qrcodeHeadHex : " + qrcodeHeadHex);

            // qrcodeId is the first 16 hex characters of an MD5 over the current milliseconds and
            // the card id, so it changes from call to call.
            String qrcodeId = Md5Util.md5(System.currentTimeMillis() + info.getCard_id()).substring(0, 16);
            LogUtil.logDebug(TAG, "qrcodeId:" + qrcodeId);
            String qrCodeContent = qrcodeId + "";

            //系统时间，相对基准时间的秒数
            long baseTime = System.currentTimeMillis() / 1000 - TAC_CODE_BASE_TIME + info.getTimeoffset() - info.getMaxDeviationtime();
            // The relative seconds are written as eight hex digits; a clock 100 seconds past the
            // base gives "64", written as 00000064.
            qrCodeContent += CommonUtils.padWithZeros(Long.toHexString(baseTime), 8, true);
            qrCodeContent += "08";

            //tac参数：
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("cc_no", info.getCcNo());
            // The tac source uses the absolute second (baseTime plus the base), while the code
            // itself carries the relative one.
            map.put("gen_time", String.valueOf(baseTime + TAC_CODE_BASE_TIME));
            map.put("guid", guid);

            String requestParams = UrlQueryBuilder.buildQuery(map, false, null);
            if (TextUtils.isEmpty(requestParams)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            //tac字节保存
            String tacStr = requestParams + "&key=" + info.getTacKey();
            byte[] tacbyte = CryptoFacade.getInstance().sha1(tacStr);

            if (tacbyte == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            String tacStrs = CommonUtils.bytesToHex(tacbyte);
            // The last eight hex characters are the last four bytes of the SHA-1.
            String tac = tacStrs.substring(tacStrs.length() - 8);
            LogUtil.logDebug(TAG, "tacSrc = " + requestParams + "&key=***");
            LogUtil.logDebug(TAG, "tacbytes = " + tacStrs);
            qrCodeContent += tac;


            //账号 md5 前8位
            String issuersdata = Md5Util.md5(info.getAccNo()).substring(0, 8);
            // Issuer data is the first eight hex characters of the MD5 of the account number.
            qrCodeContent += issuersdata;

            // Integer.toHexString(64) always appends "40".
            qrCodeContent += Integer.toHexString(64);

            //SM2 签名
            String mackey = Uri.decode(info.getMacKey());
            JSONObject jsonObject = CommonUtils.parseJson(mackey);
            String prikeyHex = jsonObject.optString("prikey");
            String mPubkey = jsonObject.optString("pubkey");
            String pubkey04 = toUncompressedPubKey(mPubkey);
            // Only the section from qrcodeId through "40" is signed; the head and cc hex are
            // prepended after signing.
            byte[] source = CommonUtils.hexToBytes(qrCodeContent);
            LogUtil.logDebug(TAG, "source=" + qrCodeContent);
            LogUtil.logDebug(TAG, "sm2Handler[" + getSm2Handler() + "],pubkey[" + pubkey04 + "],prikey[***]" + ",userId[1234567812345678]");

            byte[] result = SMUtils.getInstance().SM2Sign(getSm2Handler(), source, "1234567812345678".getBytes(), pubkey04, prikeyHex);
            String formatSign = extractPointsHex(CommonUtils.bytesToHex(result));
            LogUtil.logDebug(TAG, "source=[" + qrCodeContent + "],formatSign=[" + formatSign + "]");
            qrCodeContent += formatSign;

            // The final order is head, cc data, signed section, signature.
            qrCodeContent = qrcodeHeadHex + cardDataHex + qrCodeContent;
            LogUtil.logDebug(TAG, "resultHex:" + qrCodeContent);
            byte[] resultByte = CommonUtils.hexToBytes(qrCodeContent);
            LogUtil.logDebug(TAG, "result len:" + resultByte.length);
            String qrcode = Base64.encodeToString(resultByte, Base64.NO_WRAP);
            LogUtil.logDebug(TAG, "genQrCode: " + qrcode);
            JSONObject qrCodeFeature;
            // The feature JSON carries the absolute generation second and the tac hex.
            qrCodeFeature = QrFeatureHelper.getInstance().buildQrCodeJson(
                    baseTime + TAC_CODE_BASE_TIME, tac, "tac");

            qrCodeCallback.onSuccess(cityCode, cityName, info, qrcode, qrCodeFeature);
        } catch (Exception e) {
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }
}

/*
 * Builds a signed bar-code QR string and delivers it through a QrCodeCallback. It takes the
 * bar-code hex and the SM2 key pair from CardCertInfo, or from URI-decoded JSON when cc data is
 * present. It then joins the version, a length field, the bar code and the generation time as hex,
 * and SM2-signs the decoded bytes. A "15" marker and the formatted signature are appended, and the
 * result goes out as Base64 with a feature JSON built from the tac. Any exception becomes
 * onFailure with code -1.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;
import app.crypto.cert.QrFeatureHelper;

import org.json.JSONObject;

/**
 * Des:条码二维码
 */
public class BarCodeQrCodeBuilder extends BaseQrCode {

    private final static String TAG = "j";

    /*
     * 内容: 版本 + 长度 + 原条码 + 生成时间(4字节时间戳) + "15" + sm2签名值
     */
    public static void generateQrCode(final String cityCode, final String cityName, final String guid, CardCertInfo cci,
       QrCodeCallback qrCodeCallback) {
        // Generation time is the current seconds plus the time offset minus the max deviation; for
        // example, 2000 + 10 - 60 gives 1950.
        try {
            //生成时间
            long genTimeInDate = System.currentTimeMillis() / 1000
                    + cci.getTimeoffset() - cci.getMaxDeviationtime();
            LogUtil.logDebug(TAG, "bar code json=[" + cci.getBarCodeJson() + "]");
            String barJson = cci.getBarCodeJson();
            String barCode = cci.getBarcode();
            String priKey = cci.getPrivateKey();
            String pubKey = toUncompressedPubKey(cci.getSm2PublicKey());
            // When cc data is non-empty, it replaces all four inputs read above: bar_code_json and
            // bar_code come from the cc JSON, and prikey and pubkey come from the mac-key JSON.
            if (!TextUtils.isEmpty(cci.getCcData())) {
                JSONObject ccJson = CommonUtils.parseJson(Uri.decode(cci.getCcData()));
                barJson = Uri.decode(ccJson.optString("bar_code_json"));
                barCode = ccJson.optString("bar_code");
                JSONObject jsonMac = CommonUtils.parseJson(Uri.decode(cci.getMacKey()));
                priKey = jsonMac.optString("prikey");
                pubKey = toUncompressedPubKey(jsonMac.optString("pubkey"));
            }
            JSONObject barQrCode = new JSONObject(barJson);
            // Takes 16 hex characters (8 bytes) starting at character 396, so a shorter bar code
            // throws and ends in onFailure; the tac goes only into the feature JSON, not the
            // signed content.
            String tac = barCode.substring(396, 396 + 16);
            String version = barQrCode.optString("version");
            LogUtil.logDebug(TAG, "version=[" + version + "],tac=[" + tac + "]");

            // The length counts bytes: half the bar-code hex length, plus 4 for the time, plus a
            // fixed 65. A 420-character bar code gives 210 + 4 + 65 = 279, which is hex "117"; it
            // is then padded to four characters and upper-cased.
            String qrCodeLengthStr = Integer.toHexString(barCode.length() / 2 + 4 + 65);
            String qrCodeLengthHex = CommonUtils.padWithZeros(qrCodeLengthStr, 4, true).toUpperCase();

            String genTimeHex = CommonUtils.padWithZeros(Long.toHexString(genTimeInDate), 4, true).toUpperCase();
            LogUtil.logDebug(TAG, "qrCodeLength=[" + qrCodeLengthHex + "],genTimeHex=[" + genTimeHex + "]");
            String barCodeStr = version + qrCodeLengthHex +
                    barCode + genTimeHex;
            LogUtil.logDebug(TAG, "source =[" + barCodeStr + "]");

            //签名 userId 使用 transCardNo
            String userId = barQrCode.optString("transCardNo");
            LogUtil.logDebug(TAG, "userId=[" + userId + "],priKeyHex=[***],pubKeyHex=[" + pubKey + "]");
            // The signed bytes are version + length + bar code + time, and transCardNo is the SM2
            // user id. If the key is missing, optString gives "" and the id bytes are empty.
            byte[] result = SMUtils.getInstance().SM2Sign(getSm2Handler(), CommonUtils.hexToBytes(barCodeStr),
                    userId.getBytes(), pubKey, priKey);
            String formatSign = extractCoordinates(CommonUtils.bytesToHex(result));

            // The "15" marker and the signature are appended after signing, so the signature does
            // not cover them.
            String signTac = "15" + formatSign;
            barCodeStr += signTac;
            LogUtil.logDebug(TAG, "content: " + barCodeStr);
            JSONObject qrCodeFeature;
            qrCodeFeature = QrFeatureHelper.getInstance().buildQrCodeJson(genTimeInDate, tac, "tac");
            qrCodeCallback.onSuccess(cityCode, cityName, cci, CommonUtils.hexToBase64(barCodeStr),
                    qrCodeFeature);
        } catch (Exception e) {
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }

    }

}

/*
 * Packs a binary QR payload and authenticates it with a tac and a DES MAC. In order, the buffer
 * receives optional length-prefixed card data, the decoded cc data, a one-byte pay type and a
 * four-byte generation time. Next come four tac bytes from a SHA-1 over a query of cc number, time
 * and guid keyed with the tac key, then extra fields written by the base class. A DES MAC over
 * everything written so far adds its last four bytes. The result is base64-encoded without line
 * breaks behind the qrcode head, and each error path calls onFailure with -1.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.UrlQueryBuilder;
import app.crypto.CryptoFacade;
import app.crypto.cert.QrFeatureHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class SzdjQrCodeBuilder extends BaseQrCode {
    private static final String TAG = "k";

    public static void generateSzdjQrCode(String cityCode, String cityName, String guid, CardCertInfo cardCertInfo, QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genSZDJQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cardCertInfo + "], mGenCodeListener = [" + qrCodeCallback + "]");
        try {
            LogUtil.logDebug("", "decode cardData");
            byte[] cardData = cardCertInfo.getCardData();
            int ccPayType = cardCertInfo.getCcPayType();
            String qrcodeHead = cardCertInfo.getQrcodeHead();
            // Uses the same offset formula as the common builder, and the value is later cut to
            // int for the four-byte field.
            long genTime = ((System.currentTimeMillis() / 1000) + cardCertInfo.getTimeoffset()) - cardCertInfo.getMaxDeviationtime();
            // The capacity is fixed; a payload over 1024 bytes throws a buffer overflow, which the
            // catch at the end turns into onFailure.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            // Card data is optional; when present a two-byte length precedes it, so 20 bytes of
            // card data take 22 buffer bytes.
            if (cardData != null) {
                byteBuffer.put(CommonUtils.intToBytes(cardData.length, 2));
                byteBuffer.put(cardData);
                LogUtil.logDebug("", "cardData.length = " + cardData.length);
            }
            LogUtil.logDebug("", "decode ccData");
            // Unlike card data, cc data is required, and a failed decode aborts after reporting.
            byte[] ccData = CommonUtils.base64Decode(cardCertInfo.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            byteBuffer.put(ccData);
            LogUtil.logDebug("", "ccData.length = " + ccData.length);
            byte[] payTypeBytes = CommonUtils.intToBytes(ccPayType, 1);
            byteBuffer.put(payTypeBytes);
            byte[] genTimeBytes = CommonUtils.intToBytes((int) genTime, 4);
            byteBuffer.put(genTimeBytes);
            LogUtil.logDebug("", "paytype.length = " + payTypeBytes.length);
            LogUtil.logDebug("", "genTimebuf.length = " + genTimeBytes.length);
            LogUtil.logDebug("", "genTimebuf = " + CommonUtils.bytesToHex(genTimeBytes));
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("cc_no", cardCertInfo.getCcNo());
            params.put("gen_time", String.valueOf(genTime));
            params.put("guid", guid);
            // The tac query is built from cc_no, gen_time and guid; an empty query aborts before
            // any hashing.
            String tacQuery = UrlQueryBuilder.buildQuery(params, false, null);
            if (TextUtils.isEmpty(tacQuery)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            // The tac key is appended as a key parameter and is masked when the source is logged.
            String tacSrc = tacQuery + "&key=" + cardCertInfo.getTacKey();
            byte[] sha1 = CryptoFacade.getInstance().sha1(tacSrc);
            if (sha1 == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            // the tac is the last four bytes of the digest
            byte[] tac = CommonUtils.subBytes(sha1, sha1.length - 4, 4);
            // The same tac hex is reused in the feature JSON passed on success.
            String tacHex = CommonUtils.bytesToHex(tac);
            LogUtil.logDebug("", "tacSrc = " + tacQuery + "&key=***");
            LogUtil.logDebug("", "tacbytes = " + CommonUtils.bytesToHex(sha1));
            LogUtil.logDebug("", "tac = " + CommonUtils.bytesToHex(tac));
            byteBuffer.put(tac);
            LogUtil.logDebug("", "tac = " + CommonUtils.bytesToHex(tac));
            LogUtil.logDebug("", "tac.length = " + tac.length);
            // Whatever this appends is covered by the MAC, because the MAC source length is taken
            // from the position afterwards.
            BaseQrCode.writeExtraData(byteBuffer, cardCertInfo);
            LogUtil.logDebug("", "byteBuffer.position() = " + byteBuffer.position());
            // Copies bytes 0 to position out of the buffer; both paths leave the position where it
            // was, so the MAC bytes appended later follow the MAC source.
            byte[] macSource = new byte[byteBuffer.position()];
            if (byteBuffer.hasArray()) {
                System.arraycopy(byteBuffer.array(), 0, macSource, 0, byteBuffer.position());
            } else {
                int position = byteBuffer.position();
                ((Buffer) byteBuffer).rewind();
                byteBuffer.get(macSource, 0, position);
            }
            LogUtil.logDebug("", "macs = \n" + CommonUtils.bytesToHex(macSource));
            // This builder expects the mac key as plain hex.
            byte[] macKeyBytes = CommonUtils.hexToBytes(cardCertInfo.getMacKey());
            if (macKeyBytes == null) {
                reportError("9518111");
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "mackey = \n***");
            byte[] macData = CryptoFacade.getInstance().desMac(macKeyBytes, macSource);
            // A null MAC is only reported here; the failure callback comes from the else branch,
            // which also handles a MAC shorter than 4 bytes.
            if (macData == null) {
                reportError("9518108");
            }
            if (macData != null && macData.length >= 4) {
                LogUtil.logDebug("", "macdata = \n" + CommonUtils.bytesToHex(macData));
                byteBuffer.put(CommonUtils.subBytes(macData, macData.length - 4, 4));
                ((Buffer) byteBuffer).flip();
                byte[] data = CommonUtils.toByteArray(byteBuffer);
                if (data != null) {
                    // Flag 2 is Base64.NO_WRAP, which keeps the encoded text on one line.
                    byte[] base64Data = Base64.encode(data, 2);
                    JSONObject qrFeatures = QrFeatureHelper.getInstance().buildQrCodeJson(genTime, tacHex, "tac");
                    LogUtil.logDebug("", "qrcode data = \n" + CommonUtils.bytesToHex(data));
                    LogUtil.logDebug("", "data.length = " + data.length);
                    // The qrcode head bytes go in front of the base64 text; a null head throws and
                    // is reported through the catch below.
                    qrCodeCallback.onSuccess(cityCode, cityName, cardCertInfo, new String(CommonUtils.concatBytes(qrcodeHead.getBytes(), base64Data), Charset.defaultCharset()), qrFeatures);
                } else {
                    qrCodeCallback.onFailure(-1, "buffer to data is null");
                }
            } else {
                qrCodeCallback.onFailure(-1, "gen macdata error");
            }
        } catch (Exception e) {
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }
}

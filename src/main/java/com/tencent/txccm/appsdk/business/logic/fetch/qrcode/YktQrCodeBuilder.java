/*
 * Builds two QR formats as byte payloads and delivers them through a QrCodeCallback.
 * generateQrCode writes optional card data with a two-byte length, cc data, a one-byte pay type,
 * the generation time, a four-byte tac and extra data from writeExtraData. It then appends the
 * last four bytes of a DES MAC over everything written, joins the head string and Base64-encodes
 * the result. generateYktQrCode writes a shorter payload and takes its MAC over a separate block
 * instead. In both, the tac is the tail of a SHA-1 over cc_no, gen_time, guid and the tac key, and
 * every failure ends in onFailure with code -1.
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

/**
 * Des:
 * 一卡通二维码
 */
public class YktQrCodeBuilder extends BaseQrCode {


    private static final String TAG = "i";

    /**
     * Each failed step (cc decode, empty tac query, null SHA-1, undecodable mac key, or a MAC
     * under four bytes) calls onFailure and returns without reaching onSuccess.
     */
    public static void generateQrCode(String cityCode, String cityName, String guid, CardCertInfo cardCertInfo,
       QrCodeCallback qrCodeCallback) {
        // Generation time is the current seconds plus the offset minus the max deviation; for
        // example, 1700 + 20 - 45 gives 1675.
        try {
            //cardData
            byte[] cardData = null;
            LogUtil.logDebug("", "decode cardData");
            // Card data may be null; in that case neither its length nor its bytes are written,
            // and cc data starts the buffer.
            cardData = cardCertInfo.getCardData();
            //获取支付方式
            int ccPayType = cardCertInfo.getCcPayType();
            //二维码头
            String ccVerFixedString = cardCertInfo.getQrcodeHead();
            //生成时间，单位：秒
            long genTimeInDate = System.currentTimeMillis() / 1000
                    + cardCertInfo.getTimeoffset() - cardCertInfo.getMaxDeviationtime();

            //将所有的字节转换为 ByteBuffer，最后该 buffer 是就是二维码的内容
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            //若有cardData，写入长度和内容
            if (cardData != null) {
                // The length takes two bytes. Card data and everything after it must fit the
                // 1024-byte buffer, or put throws and the catch reports failure.
                byte[] cardDatalen = CommonUtils.intToBytes(cardData.length, 2);
                byteBuffer.put(cardDatalen);    //carddalen长度
                byteBuffer.put(cardData);       //cardData
                LogUtil.logDebug("", "cardData.length = " + cardData.length);
            }
            //cc
            byte[] ccData = null;
            LogUtil.logDebug("", "decode ccData");
            // cc data is mandatory; a failed decode is reported and ends the build.
            ccData = CommonUtils.base64Decode(cardCertInfo.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            byteBuffer.put(ccData);
            LogUtil.logDebug("", "ccData.length = " + ccData.length);
            //将cc_pay_type转成2进制存入
            byte[] cc_pay_type = CommonUtils.intToBytes(ccPayType, 1);
            // The pay type takes a single byte here, against three bytes in generateYktQrCode.
            byteBuffer.put(cc_pay_type);
            //将生成时间存入 byteBuffer
            byte[] genTimebuf = CommonUtils.intToBytes((int) genTimeInDate, 4);
            // The cast keeps the low 32 bits of the seconds.
            byteBuffer.put(genTimebuf);
            LogUtil.logDebug("", "ccData.length =[" + ccData.length + "],genTimebuf =[" + CommonUtils.bytesToHex(genTimebuf) + "]");

            //tacstr 参数，为了生成tac
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("cc_no", cardCertInfo.getCcNo());
            // This must be the seconds value written above, or the tac will not match the embedded
            // time.
            map.put("gen_time", String.valueOf(genTimeInDate));
            map.put("guid", guid);
            String requestParams = UrlQueryBuilder.buildQuery(map, false, null);
            if (TextUtils.isEmpty(requestParams)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            //tac字节保存
            byte[] tac;
            String tacStr = requestParams + "&key=" + cardCertInfo.getTacKey();
            byte[] tacBytes = CryptoFacade.getInstance().sha1(tacStr);
            if (tacBytes == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            //取后四字节
            tac = CommonUtils.subBytes(tacBytes, tacBytes.length - 4, 4);
            //后四字节转字符串
            String tacString = CommonUtils.bytesToHex(tac);
            LogUtil.logDebug("", "tacSrc =[" + requestParams + "&key=***],tacbytes = " + CommonUtils.bytesToHex(tacBytes) + "]");
            // The tac sits right after the time and before the extra data.
            byteBuffer.put(tac);
            LogUtil.logDebug("", "tac = " + CommonUtils.bytesToHex(tac));
            LogUtil.logDebug("", "tac.length = " + tac.length);

            // 写入附加数据
            writeExtraData(byteBuffer, cardCertInfo);

            // The MAC input is everything from index 0 to the current position: card data, cc
            // data, pay type, time, tac and extra data.
            LogUtil.logDebug("", "byteBuffer.position() = " + byteBuffer.position());
            //将二维码数字转转byte 数组，准备进行mac签名
            byte[] macs = new byte[byteBuffer.position()];
            // allocate gives a heap buffer, so the array copy runs. The other branch rewinds and
            // reads back, which leaves the position at the end so the MAC is still appended after
            // the data.
            if (byteBuffer.hasArray()) {
                System.arraycopy(byteBuffer.array(), 0, macs, 0, byteBuffer.position());
            } else {
                int length = byteBuffer.position();
                byteBuffer.rewind();
                byteBuffer.get(macs, 0, length);
            }
            LogUtil.logDebug("", "macs = \n" + CommonUtils.bytesToHex(macs));
            //构造mac签名
            byte[] mackeyBytes = CommonUtils.hexToBytes(cardCertInfo.getMacKey());
            if (mackeyBytes == null) {
                reportError("9518111");
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "mackey = ***");
            byte[] macdata = CryptoFacade.getInstance().desMac(mackeyBytes, macs);
            // A null MAC is reported here, then rejected by the length check together with results
            // shorter than four bytes.
            if (macdata == null) {
                reportError("9518108");
            }
            if (macdata == null || macdata.length < 4) {
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "macdata = \n" + CommonUtils.bytesToHex(macdata));
            // Only the last four MAC bytes are kept; for an 8-byte result these are bytes 4 to 7.
            byte[] fourMac = CommonUtils.subBytes(macdata, macdata.length - 4, 4);
            //最后四字节是mac计算后的字节
            byteBuffer.put(fourMac);
            //标记最后数据大小
            byteBuffer.flip();
            // After flip, the remaining bytes are exactly those written, ending with the MAC.
            byte[] datas = CommonUtils.toByteArray(byteBuffer);
            int len = datas.length;
            if (len > 0) {
                // 加上二维码头后进行Base64编码
                byte[] newByteData = CommonUtils.concatBytes(ccVerFixedString.getBytes(), datas);
                byte[] base64Datas = Base64.encode(newByteData, 2);
                LogUtil.logDebug("", "qrcode data = \n" + CommonUtils.bytesToHex(newByteData));
                LogUtil.logDebug("", "data.length = " + newByteData.length);
                JSONObject qrCodeFeature;
                // The feature JSON holds the generation seconds and the tac as hex.
                qrCodeFeature = QrFeatureHelper.getInstance().buildQrCodeJson(
                        genTimeInDate, tacString, "tac");
                qrCodeCallback.onSuccess(cityCode, cityName, cardCertInfo, new String(base64Datas, Charset.defaultCharset()), qrCodeFeature);
            } else {
                qrCodeCallback.onFailure(-1, "buffer to data is null");
            }

        } catch (Exception e) {
            // Buffer overflow and JSON errors from the feature builder both land here.
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }

    /**
     * Payload: cc data, pay type (3 bytes), gen time (4), MAC (4), tac (4), Base64 without line breaks
     * and prefixed with "KT". The MAC is taken over a separate 15-byte block, not over the payload.
     */
    public static void generateYktQrCode(String cityCode, String cityName, String guid, CardCertInfo cardCertInfo, QrCodeCallback qrCodeCallback) {
        // No card data and no extra data are written in this format.
        LogUtil.logDebug(TAG, "genYKTQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cardCertInfo + "], mGenCodeListener = [" + qrCodeCallback + "]");
        try {
            int ccPayType = cardCertInfo.getCcPayType();
            // Seconds: now plus time offset minus max deviation. For example, 1000 + 5 - 30 gives
            // 975.
            long genTime = ((System.currentTimeMillis() / 1000) + cardCertInfo.getTimeoffset()) - cardCertInfo.getMaxDeviationtime();
            // The buffer has a fixed 1024 bytes. Overflowing it throws, and the catch turns that
            // into onFailure.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            LogUtil.logDebug(TAG, "decode ccData");
            // cc data is mandatory and starts the payload.
            byte[] ccData = CommonUtils.base64Decode(cardCertInfo.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            byteBuffer.put(ccData);
            LogUtil.logDebug(TAG, "ccData.length = " + ccData.length);
            // Three bytes here, and these same bytes are copied into macSource at offset 8.
            byte[] payTypeBytes = CommonUtils.intToBytes(ccPayType, 3);
            byteBuffer.put(payTypeBytes);
            // The cast keeps the low 32 bits of the seconds value.
            byte[] genTimeBytes = CommonUtils.intToBytes((int) genTime, 4);
            byteBuffer.put(genTimeBytes);
            LogUtil.logDebug(TAG, "paytype.length = " + payTypeBytes.length);
            LogUtil.logDebug(TAG, "genTimebuf.length = " + genTimeBytes.length);
            LogUtil.logDebug(TAG, "genTimebuf = " + CommonUtils.bytesToHex(genTimeBytes));
            LogUtil.logDebug(TAG, "byteBuffer.position() = " + byteBuffer.position());
            // mac input: begin time (4) + gen time (4) + pay type (3) + tac (4)
            byte[] macSource = new byte[15];
            LogUtil.logDebug(TAG, "begin time:" + cardCertInfo.getBeginTime());
            // Offsets are 0 begin time, 4 gen time, 8 pay type and 11 tac. Resizing any field
            // means moving the later offsets and the array size together.
            System.arraycopy(CommonUtils.intToBytes((int) cardCertInfo.getBeginTime(), 4), 0, macSource, 0, 4);
            System.arraycopy(genTimeBytes, 0, macSource, 4, 4);
            System.arraycopy(payTypeBytes, 0, macSource, 8, 3);
            // gen_time here must be the same value written into the payload, or the tac will not
            // match it.
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("cc_no", cardCertInfo.getCcNo());
            params.put("gen_time", String.valueOf(genTime));
            params.put("guid", guid);
            String tacQuery = UrlQueryBuilder.buildQuery(params, false, null);
            if (TextUtils.isEmpty(tacQuery)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            // The tac key is appended as &key=; only the masked form is logged.
            String tacSrc = tacQuery + "&key=" + cardCertInfo.getTacKey();
            LogUtil.logDebug(TAG, "tacSrc" + tacQuery + "&key=***");
            byte[] sha1 = CryptoFacade.getInstance().sha1(tacSrc);
            if (sha1 == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            // These are the last four of the 20 SHA-1 bytes, indices 16 to 19.
            byte[] tac = CommonUtils.subBytes(sha1, sha1.length - 4, 4);
            LogUtil.logDebug(TAG, "tacSrc = " + tacQuery + "&key=***");
            LogUtil.logDebug(TAG, "tacbytes = " + CommonUtils.bytesToHex(sha1));
            LogUtil.logDebug(TAG, "tac = " + CommonUtils.bytesToHex(tac));
            // The tac fills the last four bytes, indices 11 to 14.
            System.arraycopy(tac, 0, macSource, 11, 4);
            LogUtil.logDebug(TAG, "macs = \n" + CommonUtils.bytesToHex(macSource));
            // The mac key is plain hex here, not the JSON that the SM2 builders parse.
            byte[] macKeyBytes = CommonUtils.hexToBytes(cardCertInfo.getMacKey());
            if (macKeyBytes == null) {
                reportError("9518111");
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug(TAG, "mackey = \n***");
            // The MAC covers only the 15-byte block, so the cc data in the payload is not under
            // it.
            byte[] macData = CryptoFacade.getInstance().desMac(macKeyBytes, macSource);
            // A null result is only reported; it falls through to the same failure as a result
            // shorter than 4 bytes.
            if (macData == null) {
                reportError("9518108");
            }
            if (macData != null && macData.length >= 4) {
                LogUtil.logDebug(TAG, "macdata = \n" + CommonUtils.bytesToHex(macData));
                // In the payload the MAC comes before the tac, the reverse of their order in
                // macSource.
                byteBuffer.put(CommonUtils.subBytes(macData, macData.length - 4, 4));
                byteBuffer.put(tac);
                LogUtil.logDebug(TAG, "tac = " + CommonUtils.bytesToHex(tac));
                LogUtil.logDebug(TAG, "tac.length = " + tac.length);
                ((Buffer) byteBuffer).flip();
                // The limit now ends after the tac, so the data is cc data + 3 + 4 + 4 + 4 bytes;
                // 40 bytes of cc data gives 55.
                byte[] data = CommonUtils.toByteArray(byteBuffer);
                if (data != null) {
                    // Flag 2 is Base64.NO_WRAP, so no line breaks appear before the "KT" prefix is
                    // added.
                    String encoded = Base64.encodeToString(data, 2);
                    LogUtil.logDebug(TAG, "qrcode data = \n" + CommonUtils.bytesToHex(data));
                    LogUtil.logDebug(TAG, "data.length = " + data.length);
                    LogUtil.logDebug(TAG, "tac");
                    LogUtil.logDebug(TAG, new Object[]{tac});
                    // "KT" is plain text placed in front of the Base64, so it is not encoded.
                    String result = "KT" + encoded;
                    LogUtil.logDebug(TAG, "result : " + result);
                    LogUtil.logDebug(TAG, "hexString: " + CommonUtils.bytesToHex(data));
                    // The feature JSON records the generation seconds and the tac hex.
                    qrCodeCallback.onSuccess(cityCode, cityName, cardCertInfo, result, QrFeatureHelper.getInstance().buildQrCodeJson(genTime, CommonUtils.bytesToHex(tac), "tac"));
                } else {
                    qrCodeCallback.onFailure(-1, "buffer to data is null");
                }
            } else {
                qrCodeCallback.onFailure(-1, "gen macdata error");
            }
        } catch (Exception e) {
            // Every exception ends in onFailure with code -1 and the exception text.
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }
}

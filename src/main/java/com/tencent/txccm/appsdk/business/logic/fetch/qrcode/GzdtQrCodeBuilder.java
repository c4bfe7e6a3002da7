/*
 * Builds the GZDT QR code as a byte payload with a DES MAC and delivers it through a
 * QrCodeCallback. The buffer receives optional card data with a two-byte length, then cc data, a
 * one-byte pay type, the generation time, and a four-byte tac cut from a SHA-1 over cc_no,
 * gen_time, guid and the tac key. Four zero bytes follow, and then the last four bytes of a DES
 * MAC taken over everything written before them. The payload is Base64-encoded and the head string
 * is prefixed afterwards as raw text. Each failed step returns early through onFailure with code
 * -1.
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
import app.crypto.cert.DateUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Des: 生成 GZDT 二维码
 */
public class GzdtQrCodeBuilder extends BaseQrCode {

    private static final String TAG = "f";

    public static void generateQrCode(String cityCode, String cityName, String guid, CardCertInfo cci,
       QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genGZDTQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], mGenCodeListener = [" + qrCodeCallback + "]");
        try {
            //获取支付方式
            int ccPayType = cci.getCcPayType();
            //二维码头
            String ccVerFixedString = cci.getQrcodeHead();

            //生成时间，单位：秒
            long genTimeInDate = System.currentTimeMillis() / 1000
                    + cci.getTimeoffset() - cci.getMaxDeviationtime();

            // toDateStr is the formatted generation time that ends up in the feature JSON as
            // qrcode_gen_time.
            String toDateStr = DateUtil.getInstance().formatDate(genTimeInDate);
            LogUtil.logDebug("", "genTimeInDate");
            LogUtil.logDebug("", toDateStr);
            //将所有的字节转换为 ByteBuffer，最后该 buffer 是就是二维码的内容
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            //若有cardData，写入长度和内容
            byte[] cardData = null;
            LogUtil.logDebug("", "decode cardData");
            // Card data is optional. When present, its length goes first in two bytes, and
            // anything that pushes the 1024-byte buffer past its end throws
            // BufferOverflowException, which the catch turns into onFailure.
            cardData = cci.getCardData();
            if (cardData != null) {
                byte[] cardDatalen = CommonUtils.intToBytes(cardData.length, 2);
                byteBuffer.put(cardDatalen);    //carddalen长度
                byteBuffer.put(cardData);       //cardData
                LogUtil.logDebug("", "cardData.length = " + cardData.length);
            }
            //cc
            byte[] ccData = null;
            LogUtil.logDebug("", "decode ccData");
            // cc data is mandatory; a failed Base64 decode is reported and stops the build.
            ccData = CommonUtils.base64Decode(cci.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            byteBuffer.put(ccData);
            LogUtil.logDebug("", "ccData.length = " + ccData.length);
            //将cc_pay_type转成2进制存入
            byte[] cc_pay_type = CommonUtils.intToBytes(ccPayType, 1);
            byteBuffer.put(cc_pay_type);
            //将生成时间存入 byteBuffer
            byte[] genTimebuf = CommonUtils.intToBytes((int) genTimeInDate, 4);
            // The cast keeps only the low 32 bits of the seconds value.
            byteBuffer.put(genTimebuf);
            LogUtil.logDebug("", "genTimeInDate=[" + toDateStr + "],genTimebuf =[" + CommonUtils.bytesToHex(genTimebuf) + "]");
            //tacstr 参数，为了生成tac
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("cc_no", cci.getCcNo());
            // gen_time here is the same seconds value written into the buffer, so the tac and the
            // embedded time agree.
            map.put("gen_time", String.valueOf(genTimeInDate));
            map.put("guid", guid);
            String requestParams = UrlQueryBuilder.buildQuery(map, false, null);
            if (TextUtils.isEmpty(requestParams)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            //tac字节保存
            byte[] tac;
            String tacStr = requestParams + "&key=" + cci.getTacKey();
            byte[] tacBytes = CryptoFacade.getInstance().sha1(tacStr);
            if (tacBytes == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            // SHA-1 yields 20 bytes, so the tac is bytes 16 to 19.
            tac = CommonUtils.subBytes(tacBytes, tacBytes.length - 4, 4);
            byteBuffer.put(tac);
            LogUtil.logDebug("", "tacSrc =[" + requestParams + "&key=***],tacbytes=[" + CommonUtils.bytesToHex(tacBytes) + "],tac =[" + CommonUtils.bytesToHex(tac) + "]");

            // 4字节 0
            byte[] zeroBytes = CommonUtils.intToBytes(0, 4);
            // The four zero bytes sit between the tac and the MAC and are covered by the MAC.
            byteBuffer.put(zeroBytes);

            LogUtil.logDebug("", "byteBuffer.position() = " + byteBuffer.position());
            //将二维码数字转转byte 数组，准备进行mac签名
            byte[] macs = new byte[byteBuffer.position()];
            // The MAC input is every byte from index 0 to the current position. allocate gives a
            // heap buffer, so the array copy runs. In the other branch, rewind and get leave the
            // position at the end, so the MAC is still appended after the data.
            if (byteBuffer.hasArray()) {
                System.arraycopy(byteBuffer.array(), 0, macs, 0, byteBuffer.position());
            } else {
                int length = byteBuffer.position();
                byteBuffer.rewind();
                byteBuffer.get(macs, 0, length);
            }
            LogUtil.logDebug("", "macs = \n" + CommonUtils.bytesToHex(macs));
            //构造mac签名
            byte[] mackeyBytes = CommonUtils.hexToBytes(cci.getMacKey());
            if (mackeyBytes == null) {
                reportError("9518111");
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "mackey = ***");
            byte[] macdata = CryptoFacade.getInstance().desMac(mackeyBytes, macs);
            if (macdata == null) {
                reportError("9518108");
            }
            // A null MAC is reported above and rejected here together with results shorter than
            // four bytes.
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
            if (datas != null) {
                // 把qrcode data进行Base64编码
                byte[] base64Datas = Base64.encode(datas, 2);
                LogUtil.logDebug("", "qrcode data =[" + CommonUtils.bytesToHex(datas) + "]");
                // The head string is joined after Base64 encoding, so it stays unencoded at the
                // front of the code.
                byte[] all = CommonUtils.concatBytes(ccVerFixedString.getBytes(), base64Datas);
                JSONObject qrCodeFeature = new JSONObject();
                qrCodeFeature.put("qrcode_gen_time", toDateStr);
                // qrcode_feature is always empty for this format.
                qrCodeFeature.put("qrcode_feature", "");
                qrCodeCallback.onSuccess(cityCode, cityName, cci, new String(all, Charset.defaultCharset()), qrCodeFeature);
            } else {
                qrCodeCallback.onFailure(-1, "buffer to data is null");
            }
        } catch (Exception e) {
            // Every exception, including buffer overflow, ends in onFailure with code -1 and the
            // exception text.
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }

    }

}

/*
 * Shared helpers for the QR code generators in this package: a process-wide SM2 context handle,
 * error reporting under one service name, packing of optional extension data into a ByteBuffer,
 * and hex reshaping of SM2 keys and signatures. Subclasses call getSm2Handler() for each SM2Sign
 * and pass key strings through toUncompressedPubKey first. They then run the signature hex through
 * extractPointsHex to get a fixed 128-char r||s string. The handle is static state shared by every
 * generator, with no synchronization around it.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.location.Location;
import android.text.TextUtils;

import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LocationHelper;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;

import app.ccm.cert.logic.BaseLogic;

import java.nio.ByteBuffer;

public abstract class BaseQrCode {

    /**
     * Native SM2 context handle; 0 means none yet, and in that case getSm2Handler creates one
     * lazily.
     */
    private static long sm2Handle;

    /**
     * Replaces the shared handle, freeing the previous one first when it is non-zero. Any failure
     * from the free is swallowed, so the new handle is always stored. Passing 0 makes the next
     * getSm2Handler call create a fresh context.
     */
    public static void setSm2Handler(long handler) {
        LogUtil.logDebug("BaseQrCode", "setSm2Handler() called with: handler = [" + handler + "]");
        try {
            if (sm2Handle != 0) {
                SMUtils.getInstance().SM2FreeCtx(sm2Handle);
            }
        } catch (Throwable ignored) {
        }
        sm2Handle = handler;
    }

    /**
     * Creates the context on first use and returns the same handle on every later call until
     * setSm2Handler replaces it.
     */
    static long getSm2Handler() {
        if (sm2Handle == 0) {
            sm2Handle = SMUtils.getInstance().SM2InitCtx();
        }
        return sm2Handle;
    }

    static void reportError(String errorCode) {
        BaseLogic.sendErrorReport("ccm_app_qrcode_service", errorCode);
    }

    static void reportErrorWithDetail(String errorCode, String details) {
        BaseLogic.sendErrorReport("ccm_app_qrcode_service", errorCode, details);
    }

    /**
     * Writes a length-prefixed extension block: one byte of total length, then an optional
     * user-function item and an optional location item. The fill tag is read as a bit string: char
     * 1 enables the user-function item and char 3 the location item. An empty tag defaults to
     * "0101", which enables both. A short tag is left-padded with '0' to four chars, so "1"
     * becomes "0001" and enables only location.
     */
    static void writeExtraData(ByteBuffer byteBuffer, CardCertInfo cardCertInfo) {
        String extraDataFillTag = CommonUtils.hex2Bin(cardCertInfo.getExtraDataFillTag());
        if (TextUtils.isEmpty(extraDataFillTag)) {
            extraDataFillTag = "0101";
        } else {
            if (extraDataFillTag.length() < 4) {
                for (; (extraDataFillTag.length()) < 4; ) {
                    extraDataFillTag = "0" + extraDataFillTag;
                }
            }
        }
        // A missing or non-numeric limit leaves the range byte at 0.
        int lbsLimit = 0;
        try {
            lbsLimit = Integer.valueOf(cardCertInfo.getLbsLimit());
        } catch (NumberFormatException e) {
        }

        boolean isUserFunc = TextUtils.equals(String.valueOf(extraDataFillTag.charAt(1)), "1");
        boolean isLbs = TextUtils.equals(String.valueOf(extraDataFillTag.charAt(3)), "1");
        byte[] userFunctionType = null;
        byte[] userFunctionValue = null;
        byte[] userFunctionLength = null;
        boolean isUserFunctionConfigData = false;
        int edvLen = 0;
        int extraDataLength = 0;
        if (isUserFunc) {
            // If the tag doesn't parse, the user-function item is skipped entirely rather than
            // written as 0.
            int userFuncTag;
            try {
                userFuncTag = Integer.valueOf(cardCertInfo.getUserFunctionTag());
                isUserFunctionConfigData = true;
            } catch (Exception e) {
                userFuncTag = 0;
            }
            if (isUserFunctionConfigData) {
                userFunctionType = CommonUtils.intToBytes(1, 1);    //指示符一个字节
                userFunctionValue = CommonUtils.intToBytes(userFuncTag, 1);   //data value 一个字节
                userFunctionLength = CommonUtils.intToBytes(userFunctionValue.length, 1);        //data len 一个字节
                edvLen = userFunctionType.length + userFunctionValue.length + userFunctionValue.length;
                extraDataLength = edvLen;
            }
        }

        Location location;
        int longitude;
        int latitude;
        // Coordinates are truncated to whole degrees. The location item is counted only when both
        // values are positive, so a fix west of Greenwich or south of the equator writes none.
        if (isLbs && (location = LocationHelper.getInstance().getLocation()) != null) {
            longitude = (int) location.getLongitude();
            latitude = (int) location.getLatitude();
            if (longitude > 0 && latitude > 0) {
                // LBS 标识、长度各一个字节，经纬度各 4 个字节，范围一个字节
                extraDataLength += 11;
            }
        } else {
            longitude = 0;
            latitude = 0;
        }
        // The count is written before the items, so it must match what follows; with neither item
        // present, a single zero byte is written.
        byte[] extraDataLengthBuf = CommonUtils.intToBytes(extraDataLength, 1);
        byteBuffer.put(extraDataLengthBuf);  //全部Value 一个字节

        if (isUserFunc && isUserFunctionConfigData) {
            byteBuffer.put(userFunctionType); //扩展数据指示符
            byteBuffer.put(userFunctionLength);  //userfunctionValuedata len 一个字节
            byteBuffer.put(userFunctionValue);  //扩展数据内容值
        }

        // extraDataLength exceeds edvLen only when the 11 location bytes were added above, so this
        // detects that positive coordinates were found.
        if (isLbs && extraDataLength > edvLen) {  //lbs 开启 并且 有 lbs 数据
            LogUtil.logDebug("", "make lbs");

            byte[] lbsType = CommonUtils.intToBytes(3, 1);     // LBS标识一个字节
            byte[] lon = CommonUtils.intToBytes(longitude, 4); //经度 4 个字节
            byte[] lat = CommonUtils.intToBytes(latitude, 4); //纬度 4 个字节
            byte[] lbsRange = CommonUtils.intToBytes(lbsLimit, 1);  //范围 1 个字节
            // An item length of 9 covers the two 4-byte coordinates plus the range byte.
            byte[] lbsDataLength = CommonUtils.intToBytes(9, 1); //lbs 长度一个字节
            byteBuffer.put(lbsType);
            byteBuffer.put(lbsDataLength);
            byteBuffer.put(lon);
            byteBuffer.put(lat);
            byteBuffer.put(lbsRange);
        }
        LogUtil.logDebug("", "extraLen =[" + extraDataLength + "]," +
                "extraDataLength =[" + extraDataLengthBuf[0] + "]");
    }

    /**
     * Reads a byte count from hex chars 6-8. x is the last 64 hex chars of that span after the
     * 8-char header, and y is the last 64 chars of the whole string. Example: "20" there gives a
     * length of 64 chars, so x is chars 8 to 72.
     */
    static String extractCoordinates(String pubKey) {
        int length = Integer.parseInt(pubKey.substring(6, 8), 16) * 2;
        String xPart = pubKey.substring(8 + length - 64, 8 + length);
        String yPart = pubKey.substring(pubKey.length() - 64);
        return (xPart + yPart).toUpperCase();
    }


    /**
     * Turns the signature's tag-length-value hex (one-byte lengths only) into 128 uppercase hex
     * chars r||s. The outer header is dropped using its length byte, then each inner length byte
     * locates r and s. Values longer than 32 bytes, such as one with a leading 00, lose their
     * leading chars, and shorter ones are zero-filled.
     */
    static String extractPointsHex(String fullHex) {
        // 第二字节表示整段长度(字节)，截掉前2字节
        fullHex = fullHex.substring(4, Integer.parseInt(fullHex.substring(2, 4), 16) * 2 + 4);

        // 第二字节表示 r 部分的长度(字节)
        int rLength = Integer.parseInt(fullHex.substring(2, 4), 16) * 2;
        // 得到整个 r 部分
        String rPart = fullHex.substring(4, 4 + rLength);
        // This remainder still carries s's own tag and length bytes, which are stripped below.
        String sPart = fullHex.substring(4 + rLength);
        // r、s 各规整为64位十六进制：不足则补0，超出则取后64位
        rPart = normalizeTo64(rPart);
        int sLength = Integer.parseInt(sPart.substring(2, 4), 16) * 2;
        sPart = sPart.substring(4, 4 + sLength);
        sPart = normalizeTo64(sPart);

        return (rPart + sPart).toUpperCase();
    }

    /**
     * Fits a value to exactly 64 hex chars (32 bytes); longer input keeps only its last 64 chars.
     */
    static String normalizeTo64(String hex) {
        if (hex.length() < 64) {
            return CommonUtils.padWithZeros(hex, 64, true);
        } else {
            return hex.substring(hex.length() - 64);
        }
    }

    /**
     * Ensures the key starts with 04. If the result is still under 130 hex chars (04 plus 32-byte
     * x and y), another 04 is prepended.
     */
    static String toUncompressedPubKey(String pubKey) {
        if (!pubKey.startsWith("04")) {
            pubKey = "04" + pubKey;
        }
        if (pubKey.length() < 130) {
            pubKey = "04" + pubKey;
        }

        return pubKey;
    }
}

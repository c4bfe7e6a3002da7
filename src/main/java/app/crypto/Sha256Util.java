/*
 * Hashes text with SHA-256 over its UTF-8 bytes and formats the digest through
 * CommonUtils.bytesToHex, turning any failure into null.
 */
package app.crypto;

import com.tencent.txccm.base.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-256摘要工具类（与Md5Util、Sha1Util并列）
 */
public class Sha256Util {

    /**
     * @return 字符串UTF-8字节的SHA-256摘要（十六进制），出错时返回null
     */
    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return CommonUtils.bytesToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Callers must handle null. A null text also ends here, because getBytes throws a
            // NullPointerException that the broad catch swallows.
            return null;
        }
    }
}

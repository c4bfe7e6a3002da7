/*
 * Hashes a string's default-charset bytes with SHA-1 and returns the 20-byte digest. It returns
 * null both for a null or empty string and when hashing throws, so callers cannot tell those cases
 * apart.
 */
package app.crypto;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Sha1Util {
    /**
     * 对输入字符串进行SHA-1哈希处理
     * @param text 待哈希处理的字符串
     * @return 返回SHA-1哈希值的字节数组，当输入为空时返回null
     */
    public static byte[] sha1(String text) {
        // 空字符串检查
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // 初始化SHA-1消息摘要实例
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // 更新摘要计算上下文（将待处理字符串转换为字节数组）
            digest.update(text.getBytes());
            // 完成摘要计算并返回结果
            return digest.digest();
        } catch (Exception e) {
            // 摘要计算失败时返回null
        }
        return null;
    }
}

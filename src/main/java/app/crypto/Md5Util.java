/*
 * Produces MD5 digests of a string or a byte array as hex text, through CommonUtils.bytesToHex for
 * strings and CommonUtils.toHexString for arrays. Both overloads return an empty string for empty
 * input and null if digesting throws.
 */
package app.crypto;

import android.text.TextUtils;

import com.tencent.txccm.base.utils.CommonUtils;

import java.security.MessageDigest;

/**
 * MD5加密工具类
 * 提供字符串和字节数组的MD5摘要生成功能
 */
public class Md5Util {

    /**
     * 对字符串进行MD5加密
     * @param text 需要加密的明文字符串
     * @return 返回MD5摘要字符串，输入为空时返回空串，出错时返回null
     */
    public static String md5(String text) {
        // 检查输入字符串是否为空
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        
        // The string is hashed as its bytes in the platform default charset, which is UTF-8 on
        // Android.
        try {
            // 获取MD5消息摘要实例
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 更新摘要数据
            digest.update(text.getBytes());
            // 生成摘要字节数组并转换为字符串
            byte[] digestBytes = digest.digest();
            return CommonUtils.bytesToHex(digestBytes);
        } catch (Exception e) {
            // 异常处理，返回null
            return null;
        }
    }

    /**
     * 对字节数组进行MD5加密
     * @param data 需要加密的字节数组
     * @return 返回MD5摘要字符串，输入为空时返回空串，出错时返回null
     */
    public static String md5(byte[] data) {
        // 检查输入字节数组是否为空
        if (data == null || data.length == 0) {
            // A null array is treated like an empty one and gives an empty string, not null.
            return "";
        }
        
        try {
            // 获取MD5消息摘要实例
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 更新摘要数据
            digest.update(data);
            // 生成摘要字节数组并转换为字符串
            byte[] digestBytes = digest.digest();
            return CommonUtils.toHexString(digestBytes);
        } catch (Exception e) {
            // 异常处理，返回null
            return null;
        }
    }
}

/*
 * Wraps the Java Cipher and KeyGenerator APIs for AES. generateAesKey makes a random 16-byte key.
 * The encrypt and decrypt methods build a SecretKeySpec from the raw key bytes and run CBC with a
 * fixed IV of sixteen zero bytes. Because encryptAes and decryptAes share that IV and padding,
 * bytes from encryptAes decrypt with decryptAes given the same key and an empty algorithm. Cipher
 * failures inside the try blocks become a null result, but failures while building the key before
 * those blocks are thrown to the caller.
 */
package app.crypto;

import android.text.TextUtils;

import com.tencent.txccm.base.utils.LogUtil;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 * 提供AES对称加密和解密功能，支持生成密钥、加密和解密操作
 */
public class AesUtil {

    /**
     * 将字节数组转换为AES密钥对象
     * @param key 密钥字节数组
     * @return AES SecretKeySpec密钥实例
     */
    public static Key toAesKey(byte[] key) {
        // SecretKeySpec rejects a null or empty array with IllegalArgumentException, so the empty
        // array that generateAesKey returns on failure cannot be used here. Other lengths are
        // accepted at this point and are only rejected when a Cipher is initialised with the key.
        return new SecretKeySpec(key, "AES");
    }

    /**
     * 生成128位AES密钥字节数组
     * @return 生成的AES密钥字节数组，算法不可用时返回空字节数组
     */
    public static byte[] generateAesKey() {
        // init(128) makes getEncoded return 16 bytes; the empty-array fallback only appears when
        // no provider offers AES.
        try {
            // 获取AES密钥生成器实例
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            
            // 使用128位密钥
            keyGenerator.init(128);
            
            // 生成随机密钥并返回其编码字节数组
            return keyGenerator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            // 算法不可用时返回空字节数组
            return new byte[0];
        }
    }

    /**
     * 使用AES/CBC/PKCS5Padding算法加密数据
     * @param data  要加密的数据字节数组
     * @param key   AES密钥字节数组
     * @return 加密后的字节数组
     * 
     * 加密参数:
     * - 算法: AES
     * - 模式: CBC
     * - 填充: PKCS5
     * - IV: 16字节的全零数组
     */
    public static byte[] encryptAes(byte[] data, byte[] key) {
        // 将字节数组转换为AES密钥对象
        Key aesKey = toAesKey(key);
        // PKCS5 padding always adds 1 to 16 bytes, so the output is the next multiple of 16 above
        // the input length: 20 bytes of data give 32 bytes, and exactly 16 bytes also give 32. A
        // key that is not 16, 24 or 32 bytes long, or null data, ends in the catch and gives null.
        try {
            // 创建Cipher实例
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 初始化加密模式，使用全零IV
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(new byte[16]));
            // 执行加密操作
            return cipher.doFinal(data);
        } catch (Exception e) {
            // 加密失败时返回null
            return null;
        }
    }

    /**
     * 使用AES/CBC/PKCS5Padding算法解密数据
     * @param encryptedData 加密数据字节数组
     * @param key          AES密钥字节数组
     * @param algorithm    加密算法名称，为空时使用默认的"AES/CBC/PKCS5Padding"
     * @return 解密后的字节数组
     * 
     * 解密参数:
     * - 默认算法: AES
     * - 默认模式: CBC
     * - 默认填充: PKCS5
     * - IV: 16字节的全零数组
     */
    public static byte[] decryptAes(byte[] encryptedData, byte[] key, String algorithm) {
        // 记录解密操作日志
        LogUtil.logDebug("", "decryptMultiBlockCBC");
        
        // 获取密钥长度
        int keyLength = key.length;
        
        // 未使用的缓冲区
        byte[] decryptedBuffer = new byte[encryptedData.length];
        byte[] tempBuffer = new byte[keyLength];
        
        // 创建密钥规范
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // 创建IV参数规范，使用全零IV
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        
        // key.length and encryptedData.length are read above this try, so a null key or null data
        // throws NullPointerException instead of returning null. A ciphertext whose length is not
        // a multiple of 16, a wrong key or bad padding makes doFinal throw; the message is logged
        // and null is returned. An algorithm supplied by the caller must accept the 16-byte IV.
        try {
            // 创建Cipher实例，算法参数为空时使用默认算法
            Cipher cipher = Cipher.getInstance(TextUtils.isEmpty(algorithm) ? "AES/CBC/PKCS5Padding" : algorithm);
            // 初始化解密模式
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // 执行解密操作
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            // 记录错误日志
            LogUtil.logDebug("", "decryptMultiBlockCBC error = " + e.getMessage());
            // 解密失败时返回null
            return null;
        }
    }

    /**
     * 使用AES/CBC/PKCS7PADDING算法加密数据
     * @param data  要加密的数据字节数组
     * @param key   AES密钥字节数组
     * @return 加密后的字节数组
     * 
     * 加密参数:
     * - 算法: AES
     * - 模式: CBC
     * - 填充: PKCS7
     * - IV: 16字节的全零数组
     */
    public static byte[] encryptAesPkcs7(byte[] data, byte[] key) {
        // 将字节数组转换为AES密钥对象
        Key aesKey = toAesKey(key);
        // For AES the PKCS7PADDING name gives the same 16-byte block padding as the PKCS5Padding
        // in encryptAes, so with the same key and data both methods return the same bytes.
        try {
            // 创建Cipher实例
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            // 初始化加密模式，使用全零IV
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(new byte[16]));
            // 执行加密操作
            return cipher.doFinal(data);
        } catch (Exception e) {
            // 加密失败时返回null
            return null;
        }
    }
}

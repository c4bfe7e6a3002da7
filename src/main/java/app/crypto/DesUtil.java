/*
 * Computes a 4-byte code from data and a 16-byte key with single DES. padToBlock pads the data to
 * whole 8-byte blocks, then retailMac chains every block through DES under the first half of the
 * key. The last result is decrypted with the second half, encrypted again with the first half, and
 * cut to four bytes. desMac fixes the transformation to DES/ECB/NoPadding, which fits the
 * one-block calls because the chaining is done in the loop.
 */
package app.crypto;

import com.tencent.txccm.base.utils.CommonUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    /**
     * 将字节数组转换为DES密钥对象
     * @param key 原始密钥字节数组
     * @return 转换后的SecretKeySpec密钥对象，用于DES加密算法
     */
    private static Key toDesKey(byte[] key) {
        return new SecretKeySpec(key, "DES");
    }

    /**
     * 对输入数据进行填充，使其长度为指定块大小的整数倍
     * @param data 原始数据字节数组
     * @param blockSize 目标块大小（字节数）
     * @return 填充后的数据字节数组，长度为blockSize的整数倍
     */
    private static byte[] padToBlock(byte[] data, int blockSize) {
        // 计算填充后的数组大小，确保是blockSize的整数倍
        byte[] paddedData = new byte[data.length + blockSize - (data.length % blockSize)];
        // 将原始数据复制到填充后的数组开头
        System.arraycopy(data, 0, paddedData, 0, data.length);
        // 在数据末尾添加填充标记0x80（十进制-128）
        paddedData[data.length] = -128;
        // The size is always rounded up past the data, so at least one byte is added. For example,
        // 5 bytes become 8, with 0x80 at index 5 and zeros after it, and 8 bytes become 16, with
        // 0x80 at index 8. Empty data gives one block of 0x80 followed by seven zeros.
        return paddedData;
    }

    /**
     * 使用DES/ECB/NoPadding计算数据的4字节结果
     * @param data 待处理的原始数据字节数组
     * @param key 密钥字节数组（16字节，前8字节为第一密钥，后8字节为第二密钥）
     * @return 4字节结果，失败时返回null
     */
    public static byte[] desMac(byte[] data, byte[] key) {
        return retailMac(data, key, "DES/ECB/NoPadding");
    }

    /**
     * 使用两把DES密钥对数据做链式加密，并对最后一块做“加密-解密-加密”处理
     * @param data 待处理的原始数据字节数组
     * @param key 密钥字节数组（16字节，前8字节为第一密钥，后8字节为第二密钥）
     * @param transformation 加密算法变换名称（如"DES/ECB/NoPadding"）
     * @return 结果的前4字节，如果处理失败返回null
     */
    public static byte[] retailMac(byte[] data, byte[] key, String transformation) {
        // 提取前8字节作为第一密钥
        byte[] firstKey = new byte[8];
        // This copy is outside the try, so a key shorter than 8 bytes throws instead of returning
        // null. A key of 8 to 15 bytes fails at the second copy inside the try and yields null.
        System.arraycopy(key, 0, firstKey, 0, 8);
        Key desKey1 = toDesKey(firstKey);

        // 对数据进行8字节对齐填充
        byte[] paddedData = padToBlock(data, 8);
        // The running value starts as zeros, so the first padded block is combined with zeros
        // through CommonUtils.xorBytes; each later block is combined with the previous DES output.
        byte[] encryptionBuffer = new byte[8];

        try {
            // 创建Cipher实例并初始化为加密模式
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, desKey1);

            // 逐块链式加密填充后的数据
            for (int i = 0; i < paddedData.length / 8; i++) {
                // 将当前块与上一块的加密结果组合
                byte[] block = CommonUtils.xorBytes(paddedData, i * 8, encryptionBuffer, 0, 8);
                // 使用第一密钥加密当前块
                encryptionBuffer = cipher.doFinal(block);
            }

            // 提取后8字节作为第二密钥
            byte[] secondKey = new byte[8];
            System.arraycopy(key, 8, secondKey, 0, 8);
            Key desKey2 = toDesKey(secondKey);

            // 第二阶段：使用第二密钥解密
            cipher.init(Cipher.DECRYPT_MODE, desKey2);
            // Only the final chained block goes through the second key's decryption and the first
            // key's re-encryption; if both halves of the key are equal, these two steps cancel
            // out.
            byte[] decryptedData = cipher.doFinal(encryptionBuffer);

            // 第三阶段：重新使用第一密钥加密
            cipher.init(Cipher.ENCRYPT_MODE, desKey1);
            byte[] finalEncrypted = cipher.doFinal(decryptedData);

            // 提取前4字节作为结果
            byte[] result = new byte[4];
            System.arraycopy(finalEncrypted, 0, result, 0, 4);
            return result;
        } catch (Exception e) {
            // 出现异常则返回null
            return null;
        }
    }
}

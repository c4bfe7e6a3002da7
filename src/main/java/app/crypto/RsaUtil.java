/*
 * Holds RSA helpers for loading keys, signing, verifying and PKCS#1 v1.5 encryption, plus an
 * instance that generates and keeps one key pair. encryptByPublicKey splits data into 117-byte
 * pieces and joins their 128-byte cipher blocks. decryptByPrivateKey calls decryptBlocks to undo
 * that layout. The instance methods share the keyPair field, so initKeyPair must run before either
 * getter. Signing and verification use SHA256withRSA when no algorithm name is given.
 */
package app.crypto;

import android.text.TextUtils;

import com.tencent.txccm.base.utils.LogUtil;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {

    // 用于存储生成的密钥对（公钥+私钥）
    private KeyPair keyPair;

    // 私有方法：生成指定大小的RSA密钥对
    private KeyPair generateKeyPair(int keySize) {
        try {
            // 初始化RSA算法的密钥生成器
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // 设置密钥长度（如1024位或2048位）
            keyPairGenerator.initialize(keySize);
            // 生成并返回密钥对
            return keyPairGenerator.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // 记录生成失败日志
            LogUtil.logDebug("RSA", "RSA generateRSAKeyPair failed");
            // Only NoSuchAlgorithmException is handled here: the lookup is tried once more with a
            // 1024-bit size, and null comes back if it fails again.
            try {
                // 尝试用1024位密钥重新生成
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(1024);
                return keyPairGenerator.genKeyPair();
            } catch (NoSuchAlgorithmException ex) {
                // 再次失败时记录日志并返回null
                LogUtil.logDebug("RSA", "RSA generateRSAKeyPair failed again");
                return null;
            }
        }
    }

    // 将私钥字节数组转换为PrivateKey对象
    public static PrivateKey loadPrivateKey(byte[] privateKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 创建PKCS8格式的密钥规范（私钥标准格式）
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        // 获取RSA密钥工厂
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 生成私钥对象
        return keyFactory.generatePrivate(keySpec);
    }

    // 从PEM格式公钥字符串加载RSA公钥
    public static RSAPublicKey loadPublicKey(String pemPublicKey) {
        // Only the first PEM block in the string is read, and its decoded body is treated as an
        // X.509 public key encoding. Any failure, including text with no PEM block, a non-RSA key
        // or a bad encoding, is logged and gives null.
        try {
            // 为PEM字符串创建字符读取器
            StringReader stringReader = new StringReader(pemPublicKey);
            // 解析PEM格式数据
            PemReader pemReader = new PemReader(stringReader);
            // 读取PEM对象
            PemObject pemObject = pemReader.readPemObject();
            // 取出PEM内容字节
            byte[] keyBytes = pemObject.getContent();

            // 创建X509编码的密钥规范（公钥标准格式）
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            // 获取RSA密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // 生成公钥对象并转换为RSA公钥类型
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            // 记录加载失败日志
            LogUtil.logDebug("MyTag", "loadPublicKey error " + e.getMessage());
            return null;
        }
    }

    // 验证RSA签名（支持SHA256WithRSA或指定签名算法）
    public static boolean verifySignature(byte[] data, RSAPublicKey publicKey, byte[] signature, String signAlgName) {
        // Every exception, such as an unknown algorithm, a null key or a malformed signature, ends
        // as false, so callers cannot tell a failure from a signature that does not match.
        try {
            // 创建签名验证对象（默认SHA256WithRSA）
            Signature sig = Signature.getInstance(TextUtils.isEmpty(signAlgName) ? "SHA256withRSA" : signAlgName);
            // 用公钥初始化验证器
            sig.initVerify(publicKey);
            // 更新待验证的数据
            sig.update(data);
            // 执行验证并返回结果（true=验证通过）
            return sig.verify(signature);
        } catch (Exception e) {
            // 验证异常时返回false
            return false;
        }
    }

    // 使用私钥解密数据
    public static byte[] decryptByPrivateKey(byte[] encryptedData, PrivateKey privateKey) {
        // Never returns null: a null key, or any exception from decryptBlocks, ends in a
        // RuntimeException whose message holds the reason.
        String errorMsg;
        try {
            if (privateKey != null) {
                // 调用分块解密方法（防止数据过长导致解密失败）
                return decryptBlocks(encryptedData, privateKey);
            }
            // 私钥为空时的错误信息
            errorMsg = "getUserPrivateKey is null";
        } catch (Exception e) {
            // 异常堆栈处理
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                // 提取前两行堆栈信息
                errorMsg = "" + stackTrace[0];
                // The message is the first stack frame followed directly by the second, with no
                // separator; the exception's own message is used only when there are no frames.
                if (stackTrace.length > 1) {
                    errorMsg += stackTrace[1];
                }
            } else {
                // 无堆栈信息时提取异常消息
                errorMsg = "exception " + e.getMessage();
            }
        }
        throw new RuntimeException(errorMsg);
    }

    // 使用私钥对数据签名
    public static byte[] sign(byte[] data, PrivateKey privateKey, String signAlgName) {
        try {
            // A null key is logged and gives null rather than an exception; any other failure,
            // such as an unknown algorithm, is also caught and returns null.
            if (privateKey == null) {
                // 记录空私钥日志
                LogUtil.logError("smartid", "sign key is null");
                return null;
            } else {
                // 设置默认签名算法（如未指定）
                String algorithm = !TextUtils.isEmpty(signAlgName) ? signAlgName : "SHA256withRSA";
                // 记录使用的签名算法
                LogUtil.logDebug("", "signAlgName = " + algorithm);
                // 创建签名对象
                Signature sig = Signature.getInstance(algorithm);
                // 用私钥初始化签名器
                sig.initSign(privateKey);
                // 更新待签名数据
                sig.update(data);
                // 生成数字签名并返回字节数组
                return sig.sign();
            }
        } catch (Exception e) {
            // 签名异常时记录日志
            LogUtil.logException("", e, "sign: ");
            return null;
        }
    }

    // 使用公钥加密数据（支持分块加密，避免数据过长）
    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) {
        try {
            // 每块数据最大长度（117字节，因RSA1024位密钥一次最多加密117字节）
            int maxBlockSize = 117;
            // 计算分块数量并预分配结果数组（每块加密后输出128字节）
            byte[] encryptedResult = new byte[((data.length - 1) / maxBlockSize + 1) * 128];
            // The output is sized as whole 128-byte blocks, the cipher block length of a 1024-bit
            // key. For example, 250 bytes of data form 3 pieces (117, 117 and 16 bytes) and give a
            // 384-byte result. Empty data still gives one 128-byte block, because (0 - 1) / 117 is
            // 0 in integer division.
            int remainingLength = data.length; // 剩余未加密数据长度
            int inputOffset = 0;               // 输入数据偏移量
            int outputOffset = 0;              // 输出结果偏移量
            byte[] blockBuffer = new byte[maxBlockSize]; // 分块缓冲区

            // 获取RSA加密器（使用ECB模式和PKCS1填充）
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey); // 用公钥初始化加密器

            // 循环分块加密数据
            while (remainingLength > maxBlockSize) {
                // 复制当前块数据到缓冲区
                System.arraycopy(data, inputOffset, blockBuffer, 0, maxBlockSize);
                // 加密当前块
                byte[] encryptedBlock = cipher.doFinal(blockBuffer);
                // 将加密结果复制到结果数组
                System.arraycopy(encryptedBlock, 0, encryptedResult, outputOffset, encryptedBlock.length);
                // 更新偏移量和剩余长度
                inputOffset += maxBlockSize;
                // The loop stops once at most 117 bytes remain; that last piece is encrypted after
                // the loop, straight from the input.
                remainingLength -= maxBlockSize;
                outputOffset += encryptedBlock.length;
            }

            // 加密最后一块数据（可能不足完整块大小）
            byte[] finalBlock = cipher.doFinal(data, inputOffset, data.length - inputOffset);
            System.arraycopy(finalBlock, 0, encryptedResult, outputOffset, finalBlock.length);

            return encryptedResult;
        } catch (Exception e) {
            // 加密异常时记录日志
            LogUtil.logException("", e, "encrypt: ");
            return null;
        }
    }

    // 分块解密数据（匹配加密时的分块逻辑）
    public static byte[] decryptBlocks(byte[] inputData, PrivateKey privateKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input must be one or more whole 128-byte blocks, as produced by encryptByPublicKey.
        // Each pass copies the next 128 bytes before it checks the remaining length, so an input
        // shorter than 128 bytes, or one with a partial last block, makes arraycopy throw.
        int remainingLength = inputData.length; // 剩余加密数据长度
        int blockSize = 128;                    // 每块加密数据长度（对应分块加密时的128字节）
        byte[] blockBuffer = new byte[blockSize];
        byte[] decryptedResult = new byte[inputData.length]; // 预分配解密结果空间

        // 获取RSA解密器（与加密模式一致）
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey); // 用私钥初始化解密器

        int inputOffset = 0;  // 输入数据偏移量
        int outputOffset = 0; // 输出结果偏移量

        // 循环分块解密
        while (true) {
            // 复制当前块加密数据到缓冲区
            System.arraycopy(inputData, inputOffset, blockBuffer, 0, blockSize);
            // The copy happens before this test, so after the break blockBuffer already holds the
            // last block. For a 384-byte input, the blocks at 0 and 128 are decrypted in the loop,
            // with 384 and then 256 bytes remaining. The block at 256 is copied with 128 remaining
            // and decrypted after the loop.
            if (remainingLength <= blockSize) {
                break; // 最后一块数据留到循环外处理
            }
            // 解密当前块
            byte[] decryptedBlock = cipher.doFinal(blockBuffer);
            // 将解密结果复制到结果数组
            System.arraycopy(decryptedBlock, 0, decryptedResult, outputOffset, decryptedBlock.length);
            // 更新偏移量和剩余长度
            remainingLength -= blockSize;
            outputOffset += decryptedBlock.length;
            inputOffset += blockSize;
        }

        // 解密最后一块数据
        byte[] finalBlock = cipher.doFinal(blockBuffer);
        System.arraycopy(finalBlock, 0, decryptedResult, outputOffset, finalBlock.length);
        int totalLength = outputOffset + finalBlock.length;

        // 若解密结果长度不足，截断数组
        if (totalLength < inputData.length) {
            // Padding makes each decrypted piece shorter than its 128-byte block, so the result is
            // copied into an array of the exact size; blocks holding 117, 117 and 16 bytes give
            // 250.
            byte[] trimmedResult = new byte[totalLength];
            System.arraycopy(decryptedResult, 0, trimmedResult, 0, totalLength);
            return trimmedResult;
        } else {
            return decryptedResult;
        }
    }

    // 初始化密钥对（调用生成方法并保存结果）
    public void initKeyPair() {
        // The size is always 1024 bits, which matches the 117- and 128-byte blocks of the static
        // methods. The getters read keyPair directly, so calling them before this method, or after
        // generation returned null, throws NullPointerException.
        this.keyPair = generateKeyPair(1024); // 默认生成1024位RSA密钥对
    }

    // 获取私钥（用于解密和签名）
    public RSAPrivateCrtKey getPrivateKey() {
        // 从密钥对中提取私钥并转换为RSAPrivateCrtKey类型
        return (RSAPrivateCrtKey) this.keyPair.getPrivate();
    }

    // 获取公钥（用于加密和验证签名）
    public RSAPublicKey getPublicKey() {
        // 从密钥对中提取公钥并转换为RSAPublicKey类型
        return (RSAPublicKey) this.keyPair.getPublic();
    }
}

/*
 * Gives one lazily created shared instance whose synchronized methods forward SHA-1 hashing to
 * Sha1Util and the DES code to DesUtil, so calls through that instance never run at the same time.
 */
package app.crypto;

public class CryptoFacade {
    /**
     * 单例实例对象，用于保存CryptoFacade的唯一实例
     */
    private static CryptoFacade instance;

    /**
     * 获取CryptoFacade的单例实例（线程安全）
     * @return 返回CryptoFacade的唯一实例对象
     */
    public static synchronized CryptoFacade getInstance() {
        if (instance == null) {
            instance = new CryptoFacade();
        }
        return instance;
    }

    /**
     * 使用SHA1算法生成数据摘要（线程安全）
     * @param text 待哈希处理的字符串
     * @return 返回SHA1哈希值的字节数组，当输入为空时返回null
     */
    public synchronized byte[] sha1(String text) {
        return Sha1Util.sha1(text);
    }

    /**
     * 使用DES算法对数据计算4字节结果（线程安全）
     * @param key 所使用的16字节密钥
     * @param text 待处理的数据
     * @return 返回4字节的结果，处理失败时返回null
     */
    public synchronized byte[] desMac(byte[] key, byte[] text) {
        // The arguments are swapped here: this method takes the key first, while DesUtil.desMac
        // takes the data first.
        return DesUtil.desMac(text, key);
    }
}

/*
 * Keeps one user credential file per uin and one card credential file per uin and card id under
 * the app's private data directory, encrypting their secret fields with an AES key derived from
 * uin and device id. initStorage must run first, because it sets the key and both directories that
 * every later save, load and delete uses. Each of these methods rebuilds its file path from the
 * directories. Saving encrypts fields on the object itself and loading decrypts them, and a failed
 * decrypt wipes the stored files. One shared instance holds this state, locks on the class object
 * and keeps the last card credential in memory.
 */
package app.ccm.cert;

import android.content.Context;
import android.util.Base64;

import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.appsdk.business.model.UserCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.FileUtils;
import com.tencent.txccm.base.utils.LogUtil;

import app.config.SdkEntry;
import app.crypto.AesUtil;

import java.io.File;

public class CertStore {

    private static final String TAG = "e";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile CertStore instance;

    private String uin;
    private String deviceId;
    private String cardIdentifier;
    /**
     * Sixteen ASCII bytes taken from a hex digest; null until initStorage runs, so every encrypt
     * or decrypt before that gets a null key.
     */
    private byte[] cipherKey;

    /**
     * Both directories are set only by initStorage; the four path fields are overwritten by
     * whichever save, load or delete ran last.
     */
    private String userCertDir;
    private String cardCertDir;
    private String userCertPath;
    private String cardCertPath;

    /**
     * Holds the very object passed to saveCardCert, or the one loaded by getCachedCardCert;
     * volatile for the unlocked first check there.
     */
    private volatile CardCertInfo cachedCardCert;

    private CertStore() {
    }

    /**
     * Removes only the file at userCertPath, which is the path last built by getUserCert or
     * saveUserCert, not one built from a uin passed here.
     */
    private int deleteAllUserCert() {
        synchronized (CertStore.class) {
            LogUtil.logDebug(TAG, "delAllUserCert: ");
            // 删除用户证书文件
            FileUtils.deleteFile(userCertPath);
            return 0;
        }
    }

    public static CertStore getInstance() {
        if (instance == null) {
            synchronized (CertStore.class) {
                if (instance == null) {
                    instance = new CertStore();
                }
            }
        }
        return instance;
    }

    /**
     * Calls initStorage first, which also replaces the stored key, ids and directories, so a later
     * getCachedCardCert uses these ids.
     */
    public int clearCardCert(Context context, String uin, String deviceId, String cardIdentifier) {
        LogUtil.logDebug(TAG, "clearCardCert: ");
        initStorage(context, uin, deviceId, cardIdentifier);
        // 删除用户下指定卡的证书
        deleteCardCert(uin, cardIdentifier);
        return 0;
    }

    /**
     * Needs initStorage first for cardCertDir and cipherKey; always returns 0.
     */
    public int saveCardCert(CardCertInfo cardCertInfo, String uin, String cardIdentifier) {
        synchronized (CertStore.class) {
            cachedCardCert = cardCertInfo;
            LogUtil.logDebug("", "core saveCardCert :" + Thread.currentThread().getName());
            // For example, uin "123" and card id "A" give the file name card123_A inside the card
            // directory.
            cardCertPath = cardCertDir + File.separatorChar + "card" + uin + "_" + cardIdentifier;
            String macKeyOriginal = cardCertInfo.getMacKey();
            // The three string fields become Base64 without line breaks so they can stay Strings;
            // cardData stays raw encrypted bytes.
            cardCertInfo.setMacKey(Base64.encodeToString(AesUtil.encryptAes(macKeyOriginal.getBytes(), cipherKey), Base64.NO_WRAP));
            String tacKeyOriginal = cardCertInfo.getTacKey();
            cardCertInfo.setTacKey(Base64.encodeToString(AesUtil.encryptAes(tacKeyOriginal.getBytes(), cipherKey), Base64.NO_WRAP));
            String ccDataOriginal = cardCertInfo.getCcData();
            cardCertInfo.setCcData(Base64.encodeToString(AesUtil.encryptAes(ccDataOriginal.getBytes(), cipherKey), Base64.NO_WRAP));
            byte[] cardDataOriginal = cardCertInfo.getCardData();
            cardCertInfo.setCardData(AesUtil.encryptAes(cardDataOriginal, cipherKey));
            // The object is written while its fields hold ciphertext, so only ciphertext reaches
            // the file.
            FileUtils.saveObject(cardCertPath, cardCertInfo);
            // Plaintext is put back because the same object was just cached at the top and the
            // caller keeps using it.
            cardCertInfo.setMacKey(macKeyOriginal);
            cardCertInfo.setTacKey(tacKeyOriginal);
            cardCertInfo.setCcData(ccDataOriginal);
            cardCertInfo.setCardData(cardDataOriginal);
            LogUtil.logDebug("", "core saveCardCert finish:");
            return 0;
        }
    }

    // 从本地获取用户证书
    public UserCertInfo getUserCert(String uin) {
        // Returns null when no file exists. If the private key decrypts to null, all user and card
        // files are deleted and null is returned. On an exception it returns whatever was loaded
        // so far: null if the load failed, otherwise the object with its key still encrypted.
        synchronized (CertStore.class) {
            LogUtil.logDebug(TAG, "getUserCert: ");
            userCertPath = userCertDir + File.separatorChar + "user" + uin;
            UserCertInfo userCertInfo = null;
            try {
                userCertInfo = (UserCertInfo) FileUtils.loadObject(userCertPath);
                if (userCertInfo == null) {
                    return userCertInfo;
                }
                byte[] decryptAes = AesUtil.decryptAes(userCertInfo.getUserPrivateKey(), this.cipherKey, "");
                if (decryptAes != null) {
                    userCertInfo.setUserPrivateKey(decryptAes);
                    return userCertInfo;
                } else {
                    deleteAllUserCert();
                    deleteAllCardCert();
                    return null;
                }
            } catch (Exception e) {
                LogUtil.logDebug("", "getUserCert: " + e.getMessage());
                return userCertInfo;
            }
        }
    }

    public void clearCachedCardCert() {
        synchronized (CertStore.class) {
            cachedCardCert = null;
        }
    }

    // 删除所有的卡的证书
    public int deleteAllCardCert() {
        // Clears the whole card directory, so every card of every uin stored there is removed;
        // takes no lock.
        LogUtil.logDebug(TAG, "delAllCardCert() called");
        FileUtils.clearDirectory(cardCertDir);
        return 0;
    }

    // 删除用户证书和卡证书
    public int clearUserAndCardCert(Context context, String uin, String deviceId, String cardIdentifier) {
        // The uin given here only feeds initStorage; the user file removed is the one at the last
        // path built by getUserCert or saveUserCert.
        LogUtil.logDebug(TAG, "clearUserAndCardCert: ");
        initStorage(context, uin, deviceId, cardIdentifier);
        deleteAllUserCert();
        deleteAllCardCert();
        return 0;
    }

    // 从本地读取卡证书
    public CardCertInfo getCardCert(String uin, String cardIdentifier) {
        // Reverses saveCardCert: Base64-decode then AES-decrypt the three strings, and decrypt
        // cardData directly. A decrypt that yields null makes new String throw, and any throwable
        // wipes all user and card files, re-initialising storage with the app context's device
        // uuid, then returns null.
        CardCertInfo cardCertInfo;
        synchronized (CertStore.class) {
            LogUtil.logDebug("", "core getCardCert");
            cardCertPath = cardCertDir + File.separatorChar + "card" + uin + "_" + cardIdentifier;
            try {
                cardCertInfo = (CardCertInfo) FileUtils.loadObject(cardCertPath);
                if (cardCertInfo != null) {
                    String macKey = cardCertInfo.getMacKey();
                    cardCertInfo.setMacKey(new String(AesUtil.decryptAes(Base64.decode(macKey, Base64.NO_WRAP), this.cipherKey, "")));
                    String tacKey = cardCertInfo.getTacKey();
                    cardCertInfo.setTacKey(new String(AesUtil.decryptAes(Base64.decode(tacKey, Base64.NO_WRAP), this.cipherKey, "")));
                    String ccData = cardCertInfo.getCcData();
                    cardCertInfo.setCcData(new String(AesUtil.decryptAes(Base64.decode(ccData, Base64.NO_WRAP), this.cipherKey, "")));
                    cardCertInfo.setCardData(AesUtil.decryptAes(cardCertInfo.getCardData(), this.cipherKey, ""));
                }
            } catch (Throwable th) {
                clearUserAndCardCert(SdkEntry.getContext(), uin, CommonUtils.getDeviceUuid(SdkEntry.getContext()), cardIdentifier);
                cardCertInfo = null;
            }
            return cardCertInfo;
        }
    }

    /**
     * Uses the uin and card id from the last initStorage; a null result is not cached, so each
     * later call reads the disk again.
     */
    public CardCertInfo getCachedCardCert() {
        if (cachedCardCert == null) {
            synchronized (CertStore.class) {
                if (cachedCardCert == null) {
                    cachedCardCert = getCardCert(uin, cardIdentifier);
                }
            }
        }
        return cachedCardCert;
    }

    /**
     * Everything else in this class depends on the fields set here, and each call overwrites them
     * for all callers.
     */
    public void initStorage(Context context, String uin, String deviceId, String cardIdentifier) {
        synchronized (CertStore.class) {
            this.uin = uin;
            this.deviceId = deviceId;
            this.cardIdentifier = cardIdentifier;
            // 加密密钥取 uin + deviceId 哈希串的前16位
            this.cipherKey = CommonUtils.md5Hex((this.uin + this.deviceId).getBytes()).substring(0, 16).getBytes();
            // The base is the parent of the files directory plus "txccm"; the fixed path is used
            // only when that parent is null.
            File parentFile = context.getFilesDir().getParentFile();
            String filePath = "/data/data/" + context.getPackageName() + File.separatorChar + "txccm";
            if (parentFile != null) {
                filePath = context.getFilesDir().getParentFile().getAbsolutePath() + File.separatorChar + "txccm";
            }
            this.userCertDir = filePath + File.separatorChar + "txccm_user";
            this.cardCertDir = filePath + File.separatorChar + "txccm_card";
            // The base directory is ensured before its two subdirectories.
            FileUtils.ensureDirectory(filePath);
            FileUtils.ensureDirectory(this.userCertDir);
            FileUtils.ensureDirectory(this.cardCertDir);
        }
    }

    // 保存用户证书本地
    public int saveUserCert(UserCertInfo userCertInfo, String uin) {
        // Unlike saveCardCert, the private key is not put back afterwards, so the caller's object
        // holds ciphertext after this call.
        synchronized (CertStore.class) {
            LogUtil.logDebug(TAG, "saveUserCert: ");
            userCertPath = userCertDir + File.separatorChar + "user" + uin;
            userCertInfo.setUserPrivateKey(AesUtil.encryptAes(userCertInfo.getUserPrivateKey(), this.cipherKey));
            FileUtils.saveObject(userCertPath, userCertInfo);
        }
        return 0;
    }

    /**
     * Builds the path with "/" instead of File.separatorChar and takes no lock; the result also
     * overwrites cardCertPath.
     */
    public int deleteCardCert(String uin, String yktid) {
        LogUtil.logDebug(TAG, "delCardCert() called with: uin = [" + uin + "], yktid = [" + yktid + "]");
        cardCertPath = cardCertDir + "/card" + uin + "_" + yktid;
        // 本地缓存文件删除
        FileUtils.deleteFile(cardCertPath);
        return 0;
    }

}

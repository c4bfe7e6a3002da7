/*
 * Generates a fresh RSA key pair and wraps its public key in a signed PKCS#10 certification
 * request, returned as PEM-style text. It also encrypts strings under an embedded RSA public key.
 * One lazily created instance holds the key pair, and buildCertRequest replaces that pair on every
 * call. So getPrivateKey returns the key matching the most recent request, and null before the
 * first one. Building a request and reading the private key share the instance lock, so
 * getPrivateKey waits while a request is being built.
 */
package app.crypto.cert;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.txccm.base.utils.LogUtil;

import app.crypto.RsaUtil;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

public class CertManager {
    public static final String TAG = "a";
    private static CertManager instance;

    /**
     * Both keys come from the same RsaUtil generation in initKeys and stay null until
     * buildCertRequest has run.
     */
    private RsaUtil keyGenerator = null;
    private RSAPublicKey publicKey;
    private RSAPrivateCrtKey privateKey;

    private CertManager() {

    }

    public static synchronized CertManager getInstance() {
        if (instance == null) {
            instance = new CertManager();
        }
        return instance;
    }

    /**
     * Called only from buildCertRequest, which already holds the lock; each call discards the
     * previous pair.
     */
    private synchronized void initKeys() {
        keyGenerator = new RsaUtil();
        keyGenerator.initKeyPair();
        publicKey = keyGenerator.getPublicKey();
        privateKey = keyGenerator.getPrivateKey();
    }

    /**
     * Returns single-line Base64 of the RSA ciphertext, or null when loading the key or encrypting
     * fails, a null certHash included.
     */
    public String encryptWithServerKey(String certHash) {
        try {
            RSAPublicKey serverPubKey = RsaUtil.loadPublicKey("-----BEGIN PUBLIC KEY-----\n" +
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHQdJmTqj6jufzPJPTzPiZ" +
                    "A+/2CZh9EWSzbroCcX9REAiOjkR5inG22t7MVyjuryx6kRPRcA7uT7liDk7z" +
                    "ZKwPWZer23uuDGmfjW9J8A3RSoGp43eCoT9crrTYhBTYknvjJZFHQ0Es3nMy" +
                    "bUihCKXy3PrnUwMz9hxhI06OwIAoJQIDAQAB\n" +
                    "-----END PUBLIC KEY-----");
            // getBytes() without an argument encodes with the platform default charset.
            byte[] encryptedBytes = RsaUtil.encryptByPublicKey(certHash.getBytes(), serverPubKey);
            String encryptedBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            // Base64.DEFAULT breaks its output into lines and ends it with a newline; removing
            // every newline leaves one unbroken line.
            return encryptedBase64.replaceAll("\n", "");
        } catch (Exception e) {
            LogUtil.logDebug("MyTag", "encryptByServerPub error = " + e.getMessage());
            return null;
        }
    }

    public synchronized RSAPrivateCrtKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Always returns the header and the footer; if any step inside the try fails, the body between
     * them is empty.
     */
    public synchronized String buildCertRequest() {
        // Runs before building, so the request's public key and the signing private key come from
        // the same new pair.
        initKeys();
        String certReq = "-----BEGIN CERTIFICATE REQUEST-----\n";
        try {
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            final String userDefineId = "12134454";
            StringBuilder userDefineIdBuilder = new StringBuilder("");
            if (!TextUtils.isEmpty(userDefineId)) {
                // Reads exactly eight characters and puts a 0 before each, so "12134454" becomes
                // "0102010304040504". A shorter value would throw inside the try and leave the
                // request body empty.
                for (int iIndex = 0; iIndex < 8; iIndex++) {
                    userDefineIdBuilder.append("0" + userDefineId.charAt(iIndex));
                }
            }
            // The RDNs are encoded in the order they are added.
            subject.addRDN(BCStyle.C, "xx");
            subject.addRDN(BCStyle.O, "tenpay");
            subject.addRDN(BCStyle.OU, "tenpay");
            subject.addRDN(BCStyle.CN, "tencent");
            subject.addRDN(BCStyle.UID, userDefineIdBuilder.toString());
            subject.addRDN(BCStyle.L, "xx");
            PKCS10CertificationRequestBuilder pkcs10Builder = new JcaPKCS10CertificationRequestBuilder(subject.build(), publicKey);
            JcaContentSignerBuilder sigBuilder = new JcaContentSignerBuilder("SHA256WITHRSA");
            // Below API 28 the signer is bound to the BC provider; from 28 on, the default JCA
            // provider lookup chooses it.
            if (Build.VERSION.SDK_INT < 28) {
                sigBuilder.setProvider("BC");
            }
            // Base64.DEFAULT output ends with a newline, so the footer added on return starts on
            // its own line.
            certReq = "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.encodeToString(pkcs10Builder.build(sigBuilder.build(privateKey)).getEncoded(), Base64.DEFAULT);

        } catch (Exception e) {
            LogUtil.logException(TAG, e, "getCertApplyCSR: ");
        }
        return certReq + "-----END CERTIFICATE REQUEST-----";
    }

}

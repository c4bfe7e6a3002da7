/*
 * Stand-in for com.tenpay.utils.SMUtils, the maker's native SM (Chinese national crypto) library, which is not
 * served. It does real SM2 on the sm2p256v1 curve with BouncyCastle: signatures (SM3 digest over the Z value of the
 * user id, DER SEQUENCE{r, s}) and public-key encryption (C1C3C2). BouncyCastle needs no native context, so a
 * context handle is only a number handed out by SM2InitCtx.
 */
package com.tenpay.utils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class SMUtils {
    private static final SMUtils INSTANCE = new SMUtils();
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private final AtomicLong handles = new AtomicLong();
    private final SecureRandom random = new SecureRandom();

    public static SMUtils getInstance() {
        return INSTANCE;
    }

    public long SM2InitCtx() {
        return handles.incrementAndGet();
    }

    public void SM2FreeCtx(long ctx) {
    }

    /**
     * DER signature of msg, or null when the key can't be read. BouncyCastle takes the public key of the Z value
     * from the private key, so pubKeyHex (04|X|Y) is the same point for a matching pair.
     */
    public byte[] SM2Sign(long ctx, byte[] msg, byte[] userId, String pubKeyHex, String priKeyHex) {
        try {
            ECPrivateKeyParameters priKey = new ECPrivateKeyParameters(new BigInteger(priKeyHex, 16), DOMAIN);
            SM2Signer signer = new SM2Signer();
            signer.init(true, new ParametersWithID(new ParametersWithRandom(priKey, random), userId));
            signer.update(msg, 0, msg.length);
            return signer.generateSignature();
        } catch (Exception e) {
            return null;
        }
    }

    /** C1|C3|C2 cipher text of data for the public key, or null when the key can't be read. */
    public byte[] SM2Encrypt(long ctx, byte[] data, String pubKeyHex) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(publicKey(pubKeyHex), random));
            return engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static ECPublicKeyParameters publicKey(String hex) {
        String h = hex.length() == 128 ? "04" + hex : hex;
        return new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(Hex.decode(h)), DOMAIN);
    }
}

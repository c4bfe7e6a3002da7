/*
 * Runs FetchLogic.doFetch on certificates held in CertStore and decodes the returned ride codes
 * byte by byte. The TAC, the retail MAC and the SM2 signature are re-derived independently with
 * JDK and BouncyCastle primitives. Every fetching test takes the same path: card() builds a
 * CardCertInfo, fetch() stores a new user certificate and that card under a union id, and run()
 * calls doFetch and waits for its callback. Other tests cover an unknown union id whose enrolment
 * StandIn answers unsigned, the scan-query loop a shown code starts, RsaUtil's block sizes, and
 * what the error report holds for a malformed MAC key.
 */
package com.tencent.txccm.appsdk.business.logic.fetch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.tencent.txccm.appsdk.business.logic.loop.model.PayInfo;
import com.tencent.txccm.appsdk.business.logic.loop.model.StationInfo;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.appsdk.business.model.UserCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tenpay.utils.SMUtils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.ccm.cert.CertStore;
import app.ccm.cert.ErrorReportEvent;
import app.config.SdkConfig;
import app.config.SdkEntry;
import app.crypto.RsaUtil;
import app.qrcode.loop.CardLoopManager;
import standin.StandIn;

/**
 * The ride code from a stored card certificate, the refusal of the stand-in's unsigned certificate, and the
 * scan-query loop a shown code starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetchLogicTest {
    /**
     * The card id under which every card certificate is stored and every doFetch runs, so fetch()
     * and run() agree on it.
     */
    private static final String YKT = "10000013";
    /**
     * Supplies the cc bytes, the SM2 private keys and the random union id suffix.
     */
    private final SecureRandom random = new SecureRandom();
    private Application app;
    private Activity activity;

    /**
     * Runs before each test, so every test gets an initialised SDK and its own resumed host
     * activity for doFetch.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        SdkEntry.init(app, new SdkConfig.Builder().build(), SMUtils.getInstance().SM2InitCtx());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void macTacAndSm2CodesFromStoredCertificate() throws Exception {
        // Twenty random cc bytes, which the code must carry unchanged.
        byte[] cc = new byte[20];
        random.nextBytes(cc);
        CardCertInfo card = card(1, cc);
        card.setMacKey("00112233445566778899AABBCCDDEEFF");
        // Type 1 with a hex MAC key. The base64 qrcode is decoded to raw bytes before parsing.
        byte[] code = Base64.decode(fetch("u-mac", card), Base64.NO_WRAP);
        // head "HD" + len(2) + card data + cc + pay type + gen time(4) + tac(4) + extra length 0 + mac(4)
        ByteBuffer b = ByteBuffer.wrap(code);
        assertEquals("HD", new String(take(b, 2)));
        // The length field counts only the card data: card() sets {7, 8, 9}, which is 3 bytes.
        assertEquals(3, b.getShort());
        assertArrayEquals(new byte[]{7, 8, 9}, take(b, 3));
        assertArrayEquals(cc, take(b, 20));
        // The pay type byte is expected to be 0.
        assertEquals(0, b.get());
        int genTime = b.getInt();
        // The generation time is in epoch seconds and must lie within 10 s of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - genTime) < 10);
        // The TAC check: SHA-1 of the cc number, gen time, device uuid and tac key joined as a
        // query string. The code keeps the last 4 of the 20 digest bytes.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(("cc_no=cc1&gen_time=" + genTime + "&guid="
                + CommonUtils.getDeviceUuid(app) + "&key=tac-key").getBytes());
        assertArrayEquals(Arrays.copyOfRange(sha, 16, 20), take(b, 4));
        assertEquals(0, b.get());
        // The MAC covers everything after the 2-byte head up to the extra-length byte. That is
        // 2+3+20+1+4+4+1 = 35 bytes (position 37 minus 2), padded to 40 for the DES chain.
        assertArrayEquals(retailMac(Hex.decode("00112233445566778899AABBCCDDEEFF"),
                Arrays.copyOfRange(code, 2, b.position())), take(b, 4));
        // The whole code is 41 bytes, and nothing may follow the MAC.
        assertEquals(0, b.remaining());

        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
        // A random 255-bit number plus one lies in 1..2^255. It is always nonzero and below the
        // sm2p256v1 order, so it is a usable private key.
        BigInteger d = new BigInteger(255, random).add(BigInteger.ONE);
        // Uncompressed point encoding: 65 bytes beginning with 0x04.
        byte[] pub = domain.getG().multiply(d).normalize().getEncoded(false);
        CardCertInfo sm2Card = card(8, cc);
        // For this card type the MAC key field holds URI-encoded JSON with the hex private and
        // public key.
        sm2Card.setMacKey(Uri.encode(new JSONObject().put("prikey", d.toString(16))
                .put("pubkey", Hex.toHexString(pub)).toString()));
        byte[] sm2Code = Base64.decode(fetch("u-sm2", sm2Card), Base64.NO_WRAP);
        // cc + gen time(4) + 0x15 + r(32) + s(32), signed over cc + gen time with the default user id
        assertEquals(20 + 4 + 1 + 64, sm2Code.length);
        assertArrayEquals(cc, Arrays.copyOf(sm2Code, 20));
        // Byte 24 comes right after the 20 cc bytes and the 4 time bytes.
        assertEquals(0x15, sm2Code[24]);
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        // PlainDSAEncoding reads the signature as r and s placed side by side, 32 bytes each, as
        // the code stores them.
        verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(domain.getCurve().decodePoint(pub), domain),
                "1234567812345678".getBytes()));
        // Only bytes 0..23 are signed (cc plus gen time); the 0x15 byte at index 24 is not
        // covered.
        verifier.update(sm2Code, 0, 24);
        assertTrue(verifier.verifySignature(Arrays.copyOfRange(sm2Code, 25, 89)));
    }

    @Test
    public void withoutCertificateTheUnsignedEnrolmentEndsInSignatureError() throws Exception {
        // A random union id has no stored certificate, so doFetch must enrol first. StandIn's
        // unsigned answer is expected to end in code 200004.
        Object[] result = run("u-new-" + random.nextInt());
        assertEquals(200004, result[0]);
        assertTrue(StandIn.events().contains("device cert answered unsigned"));
    }

    @Test
    public void gateScansReachTheLoopAsStationAndPayEvents() throws Exception {
        // Registered before the fetch, so no loop event can be missed.
        LoopEvents events = new LoopEvents();
        EventBus.getDefault().register(events);
        byte[] cc = new byte[20];
        CardCertInfo card = card(1, cc);
        card.setMacKey("00112233445566778899AABBCCDDEEFF");
        // Only the loop start matters here; the returned code is not checked.
        fetch("u-loop", card); // a shown code starts the scan-query loop
        // Triggers a station scan on StandIn. Its query parameters become the expected
        // StationInfo: status 1, name Gate A.
        new URL("http://localhost/standin/gate/scan?event=station&station_name=Gate%20A&station_status=1").openStream().close();
        // next() drops events of other types and returns the first event of type 1.
        CardLoopManager.LoopEvent station = events.next(1);
        assertEquals(new StationInfo(1, "Gate A"), station.getExtra());
        new URL("http://localhost/standin/gate/scan?event=pay&pay_amount=200&start_station=A&end_station=B").openStream().close();
        // The pay scan comes back as a type 3 event carrying PayInfo. The amount 200 passes
        // through unchanged.
        PayInfo pay = (PayInfo) events.next(3).getExtra();
        assertEquals(200, pay.getPayAmount());
        assertEquals("A", pay.getStartStation());
        EventBus.getDefault().unregister(events);
        // CardLoopManager is a singleton, so its loop is stopped explicitly once the assertions
        // are done.
        CardLoopManager.getInstance().stopLoop();
    }

    /** Text of whole 117-byte blocks, as the server key encrypts it, decrypts with the matching private key. */
    @Test
    public void rsaBlocksOfWholeLengthDecrypt() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte cipher blocks.
        rsa.initialize(1024);
        java.security.KeyPair pair = rsa.generateKeyPair();
        for (int length : new int[]{32, 117, 234}) {
            byte[] plain = new byte[length];
            Arrays.fill(plain, (byte) 'a');
            byte[] encrypted = RsaUtil.encryptByPublicKey(plain, pair.getPublic());
            // Expects one 128-byte block per started 117 bytes: 32 gives 128, 117 gives 128, and
            // 234 gives 256. A length of exactly 117 must not spill into a second block.
            assertEquals((length + 116) / 117 * 128, encrypted.length);
            assertArrayEquals(plain, RsaUtil.decryptByPrivateKey(encrypted, pair.getPrivate()));
        }
    }

    @Test
    public void macKeyThatIsNotHexStaysOutOfTheErrorReport() throws Exception {
        ErrorReports reports = new ErrorReports();
        EventBus.getDefault().register(reports);
        // Type 3 with a MAC key that is not hex. The certificates are stored as fetch() stores
        // them, but here the failure code is checked instead of requiring 0.
        CardCertInfo card = card(3, new byte[20]);
        card.setMacKey("wrapped-mac-key");
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        CertStore store = CertStore.getInstance();
        store.initStorage(app, "u-badmac", CommonUtils.getDeviceUuid(app), YKT);
        store.saveUserCert(new UserCertInfo("cn-u-badmac", "cert", rsa.generateKeyPair().getPrivate().getEncoded()), "u-badmac");
        store.saveCardCert(card, "u-badmac", YKT);
        Object[] result = run("u-badmac");
        EventBus.getDefault().unregister(reports);
        // The fetch is expected to fail with 100012.
        assertEquals(100012, result[0]);
        String macReport = "";
        // Keeps the last report whose error_code is 9518111. If there is none the string stays
        // empty, and the assertion rejects it because it must contain that code.
        for (ErrorReportEvent report : reports.list) {
            if ("9518111".equals(report.getMap().get("error_code"))) macReport = report.getMap().toString();
        }
        // The report must exist, yet it must not contain the raw MAC key text.
        assertTrue(macReport, macReport.contains("9518111") && !macReport.contains("wrapped-mac-key"));
    }

    @Test
    public void barCodeOfTheCcDataIsTheOneShownAndCounted() throws Exception {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        BigInteger d = new BigInteger(255, random).add(BigInteger.ONE);
        String pub = Hex.toHexString(x9.getG().multiply(d).normalize().getEncoded(false));
        // The two bar codes differ in length, so the length field shows which one was used: 220
        // from the cc data, not 210 from setBarcode.
        byte[] oldBar = new byte[210], newBar = new byte[220];
        random.nextBytes(oldBar);
        random.nextBytes(newBar);
        String barJson = new JSONObject().put("version", "02").put("transCardNo", "3100001234").toString();
        // Type 15 with empty cc bytes. The cc data is then replaced by URI-encoded JSON carrying
        // the new bar code and the bar code JSON.
        CardCertInfo card = card(15, new byte[0]);
        card.setBarcode(Hex.toHexString(oldBar));
        card.setBarCodeJson(barJson);
        card.setSm2PublicKey(pub);
        card.setCcData(Uri.encode(new JSONObject().put("bar_code", Hex.toHexString(newBar))
                .put("bar_code_json", Uri.encode(barJson)).toString()));
        card.setMacKey(Uri.encode(new JSONObject().put("prikey", d.toString(16)).put("pubkey", pub).toString()));
        // version + length + bar code of the cc data + gen time(4) + 0x15 + r(32) + s(32)
        ByteBuffer b = ByteBuffer.wrap(Base64.decode(fetch("u-bar", card), Base64.NO_WRAP));
        // The first byte, 2, matches the "02" version in the bar code JSON.
        assertEquals(2, b.get());
        // The length counts the bar code, the gen time, and 65 bytes for 0x15 plus the signature:
        // 220 + 4 + 65 = 289.
        assertEquals(220 + 4 + 65, b.getShort());
        assertArrayEquals(newBar, take(b, 220));
        // The gen time is skipped without a check.
        b.getInt();
        assertEquals(0x15, b.get());
        assertEquals(64, b.remaining());
    }

    /**
     * Collects every ErrorReportEvent. The copy-on-write list lets the test iterate it while
     * reports may still be added.
     */
    public static class ErrorReports {
        final java.util.List<ErrorReportEvent> list = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ErrorReportEvent report) {
            list.add(report);
        }
    }

    public static class LoopEvents {
        /**
         * A blocking queue so that next() can wait for events to arrive.
         */
        private final LinkedBlockingQueue<CardLoopManager.LoopEvent> queue = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(CardLoopManager.LoopEvent event) {
            queue.add(event);
        }

        CardLoopManager.LoopEvent next(int type) throws InterruptedException {
            // Each poll waits up to 15 s and discards events of other types. A full 15 s with no
            // event ends in an AssertionError.
            for (CardLoopManager.LoopEvent e; (e = queue.poll(15, TimeUnit.SECONDS)) != null; ) {
                if (e.getType() == type) return e;
            }
            throw new AssertionError("no loop event " + type);
        }
    }

    /**
     * Stores a fresh user certificate, holding a new 1024-bit RSA private key, and the given card
     * under this union id and YKT, then runs doFetch. It requires result 0 and returns the base64
     * qrcode from the extras.
     */
    private String fetch(String union, CardCertInfo card) throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        CertStore store = CertStore.getInstance();
        // initStorage comes first, binding the store to this union, the device uuid and YKT before
        // anything is saved.
        store.initStorage(app, union, CommonUtils.getDeviceUuid(app), YKT);
        store.saveUserCert(new UserCertInfo("cn-" + union, "cert", rsa.generateKeyPair().getPrivate().getEncoded()), union);
        store.saveCardCert(card, union, YKT);
        Object[] result = run(union);
        assertEquals(0, result[0]);
        return (String) ((HashMap<?, ?>) result[1]).get("qrcode");
    }

    /** doFetch as the main page calls it; waits (bounded) for its callback. */
    private Object[] run(String union) throws Exception {
        // The parameters are all tied to this union. The callback puts the code in result[0] and
        // the extras in result[1].
        HashMap<String, Object> params = new HashMap<>();
        params.put("wx_app_id", "wx-app");
        params.put("ykt_id", YKT);
        params.put("city_code", "440300");
        params.put("ykt_union_id", union);
        params.put("ccm_open_id", "open-" + union);
        params.put("force_refresh", "0");
        params.put("common_param", new JSONObject().put("version", "1").put("openid", "open-" + union));
        Object[] result = new Object[2];
        FetchLogic.getInstance().doFetch(activity, params, (code, extras) -> {
            result[0] = code;
            result[1] = extras;
        });
        // Up to 200 rounds of idling plus 50 ms, about 10 s. On timeout result[0] stays null, and
        // the caller's assertion fails.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    /** A card certificate of the given type around the given cc bytes, valid for an hour. */
    public static CardCertInfo card(int ccType, byte[] cc) {
        CardCertInfo card = new CardCertInfo();
        card.setCcType(ccType);
        card.setCcData(Base64.encodeToString(cc, Base64.NO_WRAP));
        // The three card bytes that the layout check expects right after the length field.
        card.setCardData(new byte[]{7, 8, 9});
        card.setTacKey("tac-key");
        card.setCcNo("cc1");
        // The 2-byte head that the MAC-type code starts with, and that the MAC range skips.
        card.setQrcodeHead("HD");
        card.setExtraDataFillTag("0");
        // The end time is in epoch seconds, one hour ahead.
        card.setEndTime(System.currentTimeMillis() / 1000 + 3600);
        card.setPreupdateTime(60);
        card.setUseLimit(100);
        card.setPreupdateCount(1);
        card.setQrcodeShowTime(30);
        return card;
    }

    /**
     * Reads n bytes and moves the buffer on. It throws BufferUnderflowException if fewer than n
     * remain.
     */
    private static byte[] take(ByteBuffer b, int n) {
        byte[] out = new byte[n];
        b.get(out);
        return out;
    }

    /** ANSI X9.19 retail MAC (0x80 padding, DES-CBC with the left key, then D right, E left), first 4 bytes. */
    private static byte[] retailMac(byte[] key, byte[] data) throws Exception {
        // Always adds at least one byte: 35 bytes pad to 40, while 40 bytes would pad to 48.
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        // copyOf already filled the rest with zeros, so only the 0x80 marker has to be set.
        padded[data.length] = (byte) 0x80;
        // The 16-byte key splits into a left key from bytes 0-7 and a right key from bytes 8-15.
        SecretKeySpec left = new SecretKeySpec(key, 0, 8, "DES"), right = new SecretKeySpec(key, 8, 8, "DES");
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        // The IV is zero, and only the last CBC block is kept for the final steps.
        des.init(Cipher.ENCRYPT_MODE, left, new IvParameterSpec(new byte[8]));
        byte[] last = Arrays.copyOfRange(des.doFinal(padded), padded.length - 8, padded.length);
        Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding");
        ecb.init(Cipher.DECRYPT_MODE, right);
        last = ecb.doFinal(last);
        ecb.init(Cipher.ENCRYPT_MODE, left);
        return Arrays.copyOf(ecb.doFinal(last), 4);
    }
}

/*
 * Drives MainActivity under Robolectric against the StandIn server. The login, card and
 * certificates are written straight into preferences and CertStore by static helpers, which
 * DebtPageTest also uses. The tests check the graph's destinations, decode the shown QR image with
 * zxing and compare it with the stored certificate, and feed gate scans, card tabs and the WeChat
 * contract signing through the server's HTTP endpoints. The station texts are tested directly.
 * Replies arrive on background threads, so checks poll the main looper with sleeps or through
 * CityListTest.waitUntil.
 */
package com.tencent.fit.ccm.business.main;

import static com.tencent.fit.ccm.business.city.CityListTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.auth.BusinessHelper;
import com.tencent.fit.ccm.business.main.fragment.MainFragment;
import com.tencent.fit.ccm.business.wx.WXJumpActivity;
import com.tencent.fit.ccm.business.wx.event.WxEvent;
import com.tencent.fit.ccm.data.model.YktInfo;
import com.tencent.fit.ccm.wxapi.WXEntryActivity;
import com.tencent.txccm.appsdk.business.logic.fetch.FetchLogicTest;
import com.tencent.txccm.appsdk.business.logic.loop.model.StationInfo;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.appsdk.business.model.UserCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.PreferenceUtils;
import com.tencent.txccm.base.widget.CCMCommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;

import app.ccm.cert.CertStore;
import app.config.StringRes;
import app.res.ids.ResourceIds;
import standin.StandIn;

/** The main page as the app hosts it: a logged-in user with a stored card certificate sees the card's ride code. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Card id of the stored current card, of its entry in the city list and of its certificates.
     */
    private static final String YKT = "30000002";
    /**
     * Open id of the stored login. The server's event texts and the certificate store are keyed by
     * it.
     */
    private static final String OPEN_ID = "open-main-1";

    @Test
    public void showsTheRideCodeOfTheCurrentCard() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        storeLoginAndCard(app);
        // Twenty bytes of value 5, easy to find again inside the decoded code.
        byte[] cc = new byte[20];
        Arrays.fill(cc, (byte) 5);
        storeCertificates(app, YKT, cc);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        // These destinations must all exist in the graph that the main page hosts, so that
        // navigating to any of them finds its node.
        for (int id : new int[]{R.id.openFragment, R.id.debtFragment, R.id.cityListFragment, R.id.cityListSearchFragment,
                R.id.noticeDetailFragment, R.id.changePwdFragment, R.id.pauseServiceFragment}) {
            assertNotNull(nav.getGraph().findNode(id));
        }
        ImageView image = activity.findViewById(R.id.qrcode_img);
        // The code image is set only after the fetch completes, so the loop waits up to 200 rounds
        // of 50 ms.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(R.id.mainFragment, nav.getCurrentDestination().getId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainFragment);

        // The image decodes to the code FetchLogic made from the stored certificate: head "HD", card data, cc.
        byte[] code = Base64.decode(decode(((BitmapDrawable) image.getDrawable()).getBitmap()), Base64.NO_WRAP);
        // The QR text is Base64 without line wraps. Its first two bytes are read as the head.
        assertEquals("HD", new String(code, 0, 2));
        // A result above 0 requires the cc bytes to lie inside the code and not at its start,
        // since the head comes before them.
        assertTrue(Collections.indexOfSubList(bytes(code), bytes(cc)) > 0);

        // A scan at the stand-in gate: the page's scan polling shows the station entered.
        new URL("http://localhost/standin/gate/scan?station_status=1&station_name=Gate1").openStream().close();
        TextView title = null;
        // Up to 600 rounds, about 30 seconds, since the page sees the scan only on its next
        // polling round.
        for (int i = 0; i < 600 && (title == null || !title.getText().toString().contains("Gate1")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            title = activity.findViewById(R.id.busi_child_title);
        }
        assertTrue(title.getText().toString().contains("Gate1"));
    }

    @Test
    public void openButtonOpensTheVerifyMiniProgramAndItsAnswerReturnsToTheCodePage() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        storeLoginAndCard(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        Bundle args = new Bundle();
        args.putBoolean("needNewOpen", true);
        // Navigates straight to openFragment with needNewOpen set, skipping whatever would lead
        // there in the app.
        nav.navigate(R.id.openFragment, args);
        shadowOf(Looper.getMainLooper()).idle();

        // The open button starts WXJumpActivity with jump_type 2 and a mini-program path that
        // carries the stored card's city code and card id.
        activity.findViewById(R.id.btn_open).performClick();
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(WXJumpActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals(2, jump.getIntExtra("jump_type", -1));
        assertTrue(jump.getStringExtra("minipro_path").startsWith("pages/verify/index?city_code=440300&ykt_id=" + YKT));

        // Posts a WxEvent of type 4 on the default EventBus in place of WeChat's answer. After one
        // idle, the open page has navigated back to mainFragment.
        EventBus.getDefault().post(new WxEvent(4, "opened"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.mainFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void cardTabFetchesTheChosenCard() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        storeLoginAndCard(app);
        storeCertificates(app, YKT, new byte[20]);
        // Registers the second card at the server for this open id before the page starts.
        new URL("http://localhost/standin/open/sign?open_id=" + OPEN_ID + "&card=30000005").openStream().close();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RadioGroup tabs = controller.get().findViewById(R.id.card_tab_line);
        // the served city list has the city's two cards as tabs; the page shows them when it comes back
        waitUntil(() -> controller.get().cityListDataRepository.findYktInfo("30000005") != null);
        // Once the second card is known, the pause and resume make the page rebuild its tabs from
        // the loaded list.
        controller.pause().resume();
        waitUntil(() -> tabs.getChildCount() == 2);
        // Clicking the second tab must make the page fetch that card's certificate, which shows up
        // as the server event for 30000005.
        tabs.getChildAt(1).performClick();
        waitUntil(() -> StandIn.events().contains("card cert " + OPEN_ID + "/30000005 answered unsigned"));
    }

    @Test
    public void unsignedContractIsSignedThroughWeChatAndTheCardFetchedAgain() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        storeLoginAndCard(app);
        // Only a user certificate is stored here, with no card certificate.
        storeUserCert(app, YKT);
        // Installs the com.tencent.mm package so that the app can hand the signing to WeChat.
        shadowOf(app.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.tencent.mm"; }});
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String ask = app.getString(StringRes.txccm_re_trust_pay);
        // Finds a showing CCMCommonDialog whose message is the re-trust-pay text. Hidden dialogs
        // and other messages are ignored.
        java.util.function.Supplier<java.util.Optional<android.app.Dialog>> asked = () -> ShadowDialog.getShownDialogs()
                .stream().filter(d -> d.isShowing() && d instanceof CCMCommonDialog
                        && ask.contentEquals(((CCMCommonDialog) d).getMessageView().getText())).findFirst();
        waitUntil(() -> asked.get().isPresent());
        asked.get().get().findViewById(ResourceIds.button_confirm).performClick();

        // Confirming starts the SDK's jump activity, and the contract travels as trust_pay_info.
        Intent sign = shadowOf(app).getNextStartedActivity();
        assertTrue(sign.getStringExtra("trust_pay_info").startsWith("contract_code=c"));
        // The main page stays paused during the WeChat round trip and is resumed only after it, as
        // when the app leaves for WeChat and comes back.
        controller.pause();
        Robolectric.buildActivity(com.tencent.txccm.appsdk.business.logic.common.page.WXJumpActivity.class, sign).create();
        // signed in WeChat (billing: the test's own call); WeChat comes back to the app, which asks again
        new URL("http://localhost/standin/open/sign?open_id=" + OPEN_ID + "&card=" + YKT).openStream().close();
        // Each activity's started intent is taken in turn from the application shadow: first
        // WXEntryActivity, then the SDK's WXJumpActivity.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Robolectric.buildActivity(com.tencent.txccm.appsdk.business.logic.common.page.WXJumpActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        // After resuming, the page asks for the card again, which is checked through the server's
        // event.
        controller.resume();
        waitUntil(() -> StandIn.events().contains("card cert " + OPEN_ID + "/" + YKT + " answered unsigned"));
    }

    @Test
    public void stationTextsOfATabCardNameTheTrip() throws Exception {
        // Only BusinessHelper's station title and subtitle for a tab card are checked here, with
        // no server and no activity.
        YktInfo ykt = new YktInfo("20000005", "Card", "1", "bus", "310000", "20000005", "card-20000005");
        StationInfo station = new StationInfo(1, "Gate1");
        assertEquals("行程线路：Gate1", BusinessHelper.INSTANCE.getStationTitle(ykt, station));
        assertEquals("车费将在2小时后扣除", BusinessHelper.INSTANCE.getStationSubTitle(ykt, station));
    }

    /**
     * Stores the default current card, built as JSON for the other overload.
     */
    public static void storeLoginAndCard(Application app) throws Exception {
        storeLoginAndCard(app, new JSONObject().put("ykt_id", YKT).put("ykt_name", "Card").put("status", "1")
                .put("type", "bus").put("city_code", "440300"));
    }

    /** A stored login and the current card, with its city in the cached city list. */
    public static void storeLoginAndCard(Application app, JSONObject ykt) throws Exception {
        PreferenceUtils.putString(app, "user", "open_id", OPEN_ID);
        PreferenceUtils.putString(app, "user", "app_skey", "skey-1");
        // The same card JSON is stored both as the current card and as the only card of its city
        // in the cached list, so both lookups find one card.
        PreferenceUtils.putString(app, "common", "current_ykt_info", ykt.toString());
        PreferenceUtils.putString(app, "cache", "city_list", new JSONObject().put("city_list", new JSONArray()
                .put(new JSONObject().put("city_code", ykt.get("city_code")).put("city_name", "City")
                        .put("ykt_list", new JSONArray().put(ykt)))).toString());
    }

    public static void storeCertificates(Application app, String yktId, byte[] cc) throws Exception {
        // Builds a card certificate through FetchLogicTest.card with the given cc and gives it a
        // fixed MAC key. It is saved in the store bound to yktId, next to a freshly made user
        // certificate.
        CardCertInfo card = FetchLogicTest.card(1, cc);
        card.setMacKey("00112233445566778899AABBCCDDEEFF");
        storeUserCert(app, yktId).saveCardCert(card, OPEN_ID, yktId);
    }

    /** A user certificate of the stored login, made here; returns the store bound to it and the card. */
    private static CertStore storeUserCert(Application app, String yktId) throws Exception {
        // Each call makes a new 1024-bit RSA key pair. Only the encoded private key is stored in
        // the user certificate.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        CertStore store = CertStore.getInstance();
        // The store is bound to the open id, this device's uuid and the card before anything is
        // saved into it.
        store.initStorage(app, OPEN_ID, CommonUtils.getDeviceUuid(app), yktId);
        store.saveUserCert(new UserCertInfo("cn-main", "cert", rsa.generateKeyPair().getPrivate().getEncoded()), OPEN_ID);
        return store;
    }

    /** Reads the QR image back with zxing, inside a white border. */
    private static String decode(Bitmap bitmap) throws Exception {
        // m is a 16-pixel white margin on every side, which gives the reader a quiet zone. For a
        // 200×200 bitmap, the buffer is 232×232.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), m = 16;
        int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row y of the bitmap lands in row y+m of the wider buffer, shifted right by m.
                // For example, pixel (0,0) goes to index m*(w+2m)+m.
                pixels[(y + m) * (w + 2 * m) + x + m] = bitmap.getPixel(x, y);
            }
        }
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels)));
        // TRY_HARDER makes zxing search more thoroughly. decode throws when it finds no code,
        // which fails the test.
        return new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /**
     * Boxes the bytes so that Collections.indexOfSubList can search for one array inside another.
     */
    private static java.util.List<Byte> bytes(byte[] b) {
        java.util.List<Byte> list = new java.util.ArrayList<>();
        for (byte x : b) list.add(x);
        return list;
    }
}

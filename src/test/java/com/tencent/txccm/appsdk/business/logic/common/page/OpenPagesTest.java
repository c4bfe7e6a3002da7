/*
 * Walks the card-opening flow of OpenAccountManager against StandIn, acting on each page as a user
 * would and reading the outcome from StandIn's event log. Activities are never started for real:
 * started() takes the next intent the shadow application recorded, and the test builds that
 * activity itself. dialog() finds a showing CCMCommonDialog by its message, and await() pumps the
 * main looper until one of these yields. The second test checks that the session from a login
 * reply is still the one a later open check sends, even after a ride-code fetch has loaded stored
 * state.
 */
package com.tencent.txccm.appsdk.business.logic.common.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.txccm.appsdk.business.logic.fetch.FetchLogic;
import com.tencent.txccm.base.widget.CCMCommonDialog;
import com.tenpay.utils.SMUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.function.Supplier;

import app.config.SdkConfig;
import app.config.SdkEntry;
import app.config.ViewIds;
import app.res.ids.ResourceIds;
import ccm.app.open.account.OpenAccountManager;
import standin.StandIn;

/**
 * The card-opening pages as OpenAccountManager starts them: open check -> real-name dialog -> real-name page, whose
 * commit sends ccm_open.cgi -> SMS page, whose commit with a wrong code shows the server's message and with the
 * code sent opens the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenPagesTest {

    @Test
    public void realNameAndSmsPagesSendTheirCgi() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // With the plain Application from @Config the app's own startup does not run, so the SDK
        // is initialised here before the manager is used.
        SdkEntry.init(app, new SdkConfig.Builder().build(), SMUtils.getInstance().SM2InitCtx());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("wx_app_id", "wx-app");
        // The nanoTime suffix gives every run its own card id.
        params.put("ykt_id", "ykt-" + System.nanoTime());
        params.put("city_code", "440300");
        params.put("ykt_union_id", "union-1");
        params.put("phone_no", "13812345678");
        params.put("common_param", new JSONObject());
        OpenAccountManager manager = OpenAccountManager.getInstance();
        // The result callback is ignored. Progress is seen through dialogs, started intents and
        // StandIn events.
        manager.initParams(host, params, (code, extras) -> { });

        manager.sendOpenCheck(host);
        CCMCommonDialog ask = await(() -> dialog("实名认证"));
        // Confirming the dialog is expected to start the real-name page, which the next line
        // builds from the recorded intent.
        ask.findViewById(ResourceIds.button_confirm).performClick();

        Activity realName = Robolectric.buildActivity(RealNameActivity.class, await(() -> started(app))).setup().get();
        ((EditText) realName.findViewById(ViewIds.name)).setText("Zhang San");
        ((EditText) realName.findViewById(ViewIds.card_no)).setText("110101199001011234");
        realName.findViewById(ViewIds.commit).performClick();

        // The real-name commit sends its request and is expected to start SMSActivity once the
        // reply arrives.
        Intent smsIntent = await(() -> started(app));
        assertEquals(SMSActivity.class.getName(), smsIntent.getComponent().getClassName());
        Activity sms = Robolectric.buildActivity(SMSActivity.class, smsIntent).setup().get();
        // The phone number is shown masked: only its first three and last four digits stay
        // visible.
        assertEquals("138****5678", ((TextView) sms.findViewById(ViewIds.sms_phone)).getText().toString());
        ((EditText) sms.findViewById(ViewIds.sms_code)).setText("0000000");
        // The code entered has seven digits, while the pattern below shows StandIn's codes have
        // six, so it can never match the code that was sent.
        sms.findViewById(ViewIds.sms_commit).performClick();

        // Waiting for the server's refusal message also makes sure the request is finished before
        // the event log is read.
        await(() -> dialog("短信验证码错误"));
        String events = StandIn.events();
        assertTrue(events, events.contains("open real name") && events.contains("open sms code refused"));

        // the code the stand-in sent opens the card (result 0), which ends the flow
        java.util.regex.Matcher sent = java.util.regex.Pattern.compile("open sms code (\\d{6}) for").matcher(events);
        // group(1) is the six-digit code StandIn logged when it sent the SMS.
        assertTrue(sent.find());
        ((EditText) sms.findViewById(ViewIds.sms_code)).setText(sent.group(1));
        sms.findViewById(ViewIds.sms_commit).performClick();
        // Maps the boolean onto await's null or non-null contract, so this waits until the manager
        // stops running.
        await(() -> manager.isRunning() ? null : true);
        assertTrue(StandIn.events().contains("open card opened"));
    }

    /** The session of a WeChat login is still sent after the next ride-code fetch has loaded the stored one. */
    @Test
    public void loginSessionOutlivesTheNextFetch() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        SdkEntry.init(app, new SdkConfig.Builder().build(), SMUtils.getInstance().SM2InitCtx());
        // Fresh card and union ids keep this login apart from the first test's.
        String ykt = "ykt-" + System.nanoTime();
        HashMap<String, Object> params = new HashMap<>();
        params.put("wx_app_id", "wx-app");
        params.put("ykt_id", ykt);
        params.put("city_code", "440300");
        params.put("ykt_union_id", "union-login-" + System.nanoTime());
        params.put("phone_no", "13812345678");
        params.put("common_param", new JSONObject());
        OpenAccountManager manager = OpenAccountManager.getInstance();
        manager.initParams(Robolectric.buildActivity(Activity.class).setup().get(), params, (code, extras) -> { });

        String code = "code-" + System.nanoTime();
        // wx_type 2 with wx_result hands over the authorisation code. A unique code lets the
        // pattern below find this login's own log line.
        Intent auth = new Intent(app, WXJumpActivity.class).putExtra("wx_type", 2).putExtra("wx_result", code);
        Robolectric.buildActivity(WXJumpActivity.class, auth).setup();
        await(() -> manager.isRunning() ? null : true); // the login reply ends the flow
        java.util.regex.Matcher login = java.util.regex.Pattern.compile("open login code " + code + " -> (\\w+)")
                .matcher(StandIn.events());
        // group(1) is the session StandIn issued for this code.
        assertTrue(login.find());

        Object[] fetched = new Object[1];
        FetchLogic.getInstance().doFetch(Robolectric.buildActivity(Activity.class).setup().get(), params,
                (result, extras) -> fetched[0] = result);
        // Waits only until the fetch callback has delivered a non-null result; the value itself is
        // not checked.
        await(() -> fetched[0]);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        manager.initParams(host, params, (result, extras) -> { });
        manager.sendOpenCheck(host);
        await(() -> dialog("实名认证"));
        String events = StandIn.events();
        // The open check must carry the login session and the card id. This shows the fetch in
        // between did not replace the session.
        assertTrue(events, events.contains("open check " + login.group(1) + "/" + ykt));
        manager.release();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only newer starts
     * and gives null when none is left.
     */
    private static Intent started(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Matches the exact message on a dialog that is still showing, so a dismissed dialog with the
     * same text is skipped. It returns null otherwise, so await keeps polling.
     */
    private static CCMCommonDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CCMCommonDialog && d.isShowing()
                    && message.equals(((CCMCommonDialog) d).getMessageView().getText().toString())) {
                return (CCMCommonDialog) d;
            }
        }
        return null;
    }

    /** Runs the main looper until the supplier gives something (bounded wait for the stand-in's replies). */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. The looper is idled before each check so that
        // UI work posted by replies runs first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.get();
            if (t != null) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

/*
 * Drives the login screen under Robolectric against the StandIn server, which is started before
 * every test, through four paths: phone and SMS code, WeChat authorization, login without WeChat
 * installed, and a blocked phone. Network replies arrive on OkHttp threads, so each check idles
 * the main looper in a polling loop (waitFor) until the screen reaches the awaited state. Every
 * LoginActivity built through login() is recorded in controllers and destroyed after the test. The
 * WeChat round trip is replayed by hand with follow(): the intent each activity starts is fed to
 * the next activity, and the last answer goes back to WXJumpActivity.
 */
package com.tencent.fit.ccm.business.login

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.crypto.Md5Util
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.business.wx.WXJumpActivity
import com.tencent.fit.ccm.wxapi.WXEntryActivity
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.widget.CCMCommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.time.Duration

/** Logging in as a new user does: by phone and SMS code, and through WeChat, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Controllers of the login screens built by login(), and of the main page in phoneLogin. They
     * are kept so that close() can destroy them.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * Runs before each test, so that every test, including those that only touch the UI, has the
     * server to answer its OkHttp calls.
     */
    @Before
    fun server() = StandIn.start()

    /** Destroys the login screens, so no fragment of an ended test stays subscribed to the shared EventBus. */
    @After
    fun close() = controllers.forEach { it.destroy() }

    /**
     * Takes LoginActivity through create, start and resume, and registers its controller for
     * teardown before returning the activity.
     */
    private fun login(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().also { controllers.add(it) }.get()

    /** Idles the main looper until [value] gives something (OkHttp answers on its own threads). */
    private fun <T> waitFor(value: () -> T?): T {
        // At most 200 rounds with a 50 ms sleep each, so a wait gives up after about 10 seconds
        // plus the idle time.
        repeat(200) {
            // Runs the main-thread tasks that callbacks from background threads have posted since
            // the last round.
            shadowOf(Looper.getMainLooper()).idle()
            // A non-null value ends the wait at once and is returned. Callers that only wait for a
            // condition map false to null with takeIf.
            value()?.let { return it }
            Thread.sleep(50)
        }
        // Reached only when value() stayed null through every round.
        throw AssertionError("timed out")
    }

    /**
     * Returns the message of the latest dialog only while it is a CCMCommonDialog that is showing,
     * and null otherwise. Because of the null, waitFor keeps polling until a tips dialog is up.
     */
    private fun shownTips(): String? =
        (ShadowDialog.getLatestDialog() as? CCMCommonDialog)?.takeIf { it.isShowing }?.messageView?.text?.toString()

    /** A new device's phone login goes on to WeChat, which registers the phone; the main page then stays. */
    @Test
    fun phoneLogin() {
        val activity = login()
        // Installs the com.tencent.mm package so that the login finds WeChat present.
        // phoneLoginWithoutWeChat leaves it out and gets the install tips instead.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val phone = activity.findViewById<EditText>(R.id.phone_input)
        val send = activity.findViewById<TextView>(R.id.btn_send_sms)
        // A 7-digit number keeps the send button disabled. The 11-digit number set next, together
        // with a code, enables it.
        phone.setText("1380013")
        assertFalse(send.isEnabled)
        phone.setText("13800138000")
        activity.findViewById<EditText>(R.id.verify_code_input).setText("123456")
        assertTrue(send.isEnabled)

        // Logging in before any code has been sent ends in the login_sms_not_match tips. The
        // dialog is dismissed so that shownTips() returns null during the later waits.
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        assertEquals(activity.getString(R.string.login_sms_not_match), waitFor { shownTips() })
        ShadowDialog.getLatestDialog().dismiss()

        send.performClick()
        // Waits until the send button is disabled after the click.
        waitFor { true.takeIf { !send.isEnabled } }
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // This time the login goes on to WeChat. The started intent must name WXJumpActivity, and
        // following it yields the intent for WXEntryActivity.
        val auth = follow(waitFor { shadowOf(activity).nextStartedActivity }, WXJumpActivity::class.java)!!
        // The answer from WXEntryActivity is fed into a new WXJumpActivity, which completes the
        // login; the login screen then starts MainActivity.
        Robolectric.buildActivity(WXJumpActivity::class.java, follow(auth, WXEntryActivity::class.java)).setup()

        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, started.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().also { controllers.add(it) }.get()
        // 40 rounds of 50 ms of looper time and 50 ms of wall time, about 2 seconds in all. This
        // lets the main page's replies arrive, and any finish or redirect happen, before the
        // checks.
        repeat(40) { // the main page's requests are answered meanwhile
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertFalse(main.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
        // The server logs the token and open id used in registration. Comparing that log with the
        // stored values proves the phone was registered with exactly these values.
        val token = PreferenceUtils.getString(main, "common", "phone_login_token", "")
        val openId = PreferenceUtils.getString(main, "user", "open_id", "")
        assertTrue(StandIn.events().contains("registered phone_login_token $token as $openId"))
        assertTrue(BusinessHelper.isLoggedIn(main))
    }

    /** Without WeChat the same login asks to install it on the main thread, and the login page stays. */
    @Test
    fun phoneLoginWithoutWeChat() {
        // Exceptions thrown on any thread are collected here instead of ending the run, so the
        // test can assert that showing the install tips raised nothing. The previous handler is
        // restored in finally.
        val escaped = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> escaped.add(e) }
        try {
            val activity = login()
            activity.findViewById<EditText>(R.id.phone_input).setText("13812345678")
            activity.findViewById<EditText>(R.id.verify_code_input).setText("123456")
            val send = activity.findViewById<TextView>(R.id.btn_send_sms)
            send.performClick()
            waitFor { true.takeIf { !send.isEnabled } }
            activity.findViewById<TextView>(R.id.btn_login).performClick()
            assertEquals(activity.getString(R.string.need_install_wx), waitFor { shownTips() })
            assertTrue(escaped.isEmpty())
            assertFalse(activity.isFinishing)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** A phone still in its login block gets the block's tips at login, and the loading dialog is hidden again. */
    @Test
    fun phoneLoginWhileBlocked() {
        val activity = login()
        // Stores a block end 600 seconds ahead, counted in seconds since the epoch, under the MD5
        // of the phone number plus a suffix, so that this phone counts as blocked at login.
        PreferenceUtils.putLong(activity, "user", Md5Util.md5("13800138001") + "_forbidden_login_until_time",
            System.currentTimeMillis() / 1000 + 600)
        activity.findViewById<EditText>(R.id.phone_input).setText("13800138001")
        activity.findViewById<EditText>(R.id.verify_code_input).setText("123456")
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // The click shows the loading dialog at once. After the tips appear, one more idle must
        // have hidden it again.
        assertTrue(activity.loadingDialog.isShowing)
        assertEquals(activity.getString(R.string.login_error_limit), waitFor { shownTips() })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.loadingDialog.isShowing)
    }

    /** Follows one intent the way Android would: builds the activity it names and returns what that one starts. */
    private fun follow(intent: Intent, type: Class<out android.app.Activity>): Intent? {
        // Fails the test when the intent names a different activity than expected. The activity
        // built here is not added to controllers.
        assertEquals(type.name, intent.component?.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun weChatLogin() {
        val activity = login()
        // Before WeChat is installed, sendWXAuth only shows the install tips.
        activity.sendWXAuth()
        assertEquals(activity.getString(R.string.need_install_wx), waitFor { shownTips() })
        ShadowDialog.getLatestDialog().dismiss()

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        activity.sendWXAuth()
        val auth = follow(shadowOf(activity).nextStartedActivity, WXJumpActivity::class.java)!!
        val result = follow(auth, WXEntryActivity::class.java)!!
        // The answer carries wx_type 2. Its wx_result must reach the server's login call, which is
        // checked at the end.
        assertEquals(2, result.getIntExtra("wx_type", 0))
        Robolectric.buildActivity(WXJumpActivity::class.java, result).setup()

        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals("com.tencent.fit.ccm.business.main.MainActivity", started.component?.className)
        // The login state is read through the login activity's context as soon as the main page
        // has been started.
        assertTrue(BusinessHelper.isLoggedIn(activity))
        assertTrue(StandIn.events().contains("wx ccm_app_wx_login.cgi code " + result.getStringExtra("wx_result")))
    }
}

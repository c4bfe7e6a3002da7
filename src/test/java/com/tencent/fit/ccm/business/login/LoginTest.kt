package com.tencent.fit.ccm.business.login

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.wx.WXJumpActivity
import com.tencent.fit.ccm.wxapi.WXEntryActivity
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.widget.CCMCommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Logging in as a new user does: by phone and SMS code, and through WeChat, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val controllers = mutableListOf<ActivityController<LoginActivity>>()

    @Before
    fun server() = StandIn.start()

    /** Destroys the login screens, so no fragment of an ended test stays subscribed to the shared EventBus. */
    @After
    fun close() = controllers.forEach { it.destroy() }

    private fun login(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().also { controllers.add(it) }.get()

    /** Idles the main looper until [value] gives something (OkHttp answers on its own threads). */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun shownTips(): String? =
        (ShadowDialog.getLatestDialog() as? CCMCommonDialog)?.takeIf { it.isShowing }?.messageView?.text?.toString()

    @Test
    fun phoneLogin() {
        val activity = login()
        val phone = activity.findViewById<EditText>(R.id.phone_input)
        val send = activity.findViewById<TextView>(R.id.btn_send_sms)
        phone.setText("1380013")
        assertFalse(send.isEnabled)
        phone.setText("13800138000")
        activity.findViewById<EditText>(R.id.verify_code_input).setText("123456")
        assertTrue(send.isEnabled)

        activity.findViewById<TextView>(R.id.btn_login).performClick()
        assertEquals(activity.getString(R.string.login_sms_not_match), waitFor { shownTips() })
        ShadowDialog.getLatestDialog().dismiss()

        send.performClick()
        waitFor { true.takeIf { !send.isEnabled } }
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals("com.tencent.fit.ccm.business.main.MainActivity", started.component?.className)
        assertTrue(PreferenceUtils.getString2(activity, "common", "phone_login_token", "").isNotEmpty())
    }

    /** Follows one intent the way Android would: builds the activity it names and returns what that one starts. */
    private fun follow(intent: Intent, type: Class<out android.app.Activity>): Intent? {
        assertEquals(type.name, intent.component?.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun weChatLogin() {
        val activity = login()
        activity.sendWXAuth()
        assertEquals(activity.getString(R.string.need_install_wx), waitFor { shownTips() })
        ShadowDialog.getLatestDialog().dismiss()

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        activity.sendWXAuth()
        val auth = follow(shadowOf(activity).nextStartedActivity, WXJumpActivity::class.java)!!
        val result = follow(auth, WXEntryActivity::class.java)!!
        assertEquals(2, result.getIntExtra("wx_type", 0))
        Robolectric.buildActivity(WXJumpActivity::class.java, result).setup()

        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals("com.tencent.fit.ccm.business.main.MainActivity", started.component?.className)
        assertTrue(BusinessHelper.isLoggedIn(activity))
        assertTrue(StandIn.events().contains("wx ccm_app_wx_login.cgi code " + result.getStringExtra("wx_result")))
    }

    /** A phone login the server sent on to WeChat left its token: the WeChat code registers that phone. */
    @Test
    fun weChatCodeAfterPhoneLoginRegisters() {
        val activity = login()
        PreferenceUtils.putString(activity, "common", "phone_login_token", "token-of-phone")
        activity.onWXAuthCode("code-after-phone")
        waitFor { shadowOf(activity).nextStartedActivity }
        assertTrue(StandIn.events().contains("wx ccm_app_wx_register.cgi code code-after-phone"))
        assertTrue(BusinessHelper.isLoggedIn(activity))
    }
}

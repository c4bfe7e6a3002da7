/*
 * Shows a splash image, makes sure a fixed set of runtime permissions is requested, then after a
 * one-second delay opens the login or main screen and closes itself. Control runs from onCreate to
 * askForPermission, then to processSplash either directly or through onRequestPermissionsResult
 * once the user answers. processSplash calls AppStartHelper's init methods and posts finishSplash
 * on MainHandler's handler. onDestroy clears that handler's pending work so a destroyed splash
 * never navigates.
 */
package com.tencent.fit.ccm.business

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tencent.beacon.event.UserAction
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.TimeTrackHelper
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.startup.AppStartHelper
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.MainHandler
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.widget.CCMCommonDialog

class SplashActivity : BusinessBaseActivity() {
    /**
     * Set on the first processSplash call so the init calls and the delayed jump happen once, even
     * if more than one path reaches it.
     */
    private var mIsProcessed = false
    private lateinit var mImgBg: ImageView

    /**
     * Matched in onRequestPermissionsResult; results with any other request code are ignored.
     */
    private val PERMISSION_REQUEST_CODE = 1024
    private val SPLASH_DURATION = 1000L

    private fun jumpLoginActivity() {
        ActivityLauncher.startActivity(this, LoginActivity::class.java)
    }

    private fun jumpMainActivity() {
        ActivityLauncher.startActivity(this, MainActivity::class.java)
    }

    private fun processSplash() {
        if (mIsProcessed) {
            return
        }
        mIsProcessed = true
        AppStartHelper.initBeacon(this@SplashActivity)
        AppStartHelper.initPush(this@SplashActivity)
        // Routing is decided after SPLASH_DURATION (1000 ms), not now, so login state is read when
        // the jump happens.
        MainHandler.getHandler().postDelayed({
            finishSplash()
        }, SPLASH_DURATION)
    }

    private fun askPermissionError(msg: String) {
        LogUtil.logDebug(tag(), msg)
        CCMCommonDialog.showDialog(
            this, "", getString(R.string.get_permission_failed), getString(R.string.confirm), null, null
        )
    }

    /**
     * The whole array is requested together whenever any single entry is missing.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private fun askForPermission() {
        var isMissGranted = false
        // Stops at the first permission not granted, since one gap is enough to request all five.
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(this@SplashActivity, perm) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                isMissGranted = true
                break
            }
        }
        if (isMissGranted) {
            LogUtil.logDebug(tag(), "didn't get permission,ask for it!")
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE)
        } else {
            processSplash()
        }
    }

    private fun finishSplash() {
        // Only when there is no stored token (the read defaults to empty) and
        // BusinessHelper.isLoggedIn is false does the user go to login. Either one alone leads to
        // the main screen.
        val phoneLoginToken = PreferenceUtils.getString(this@SplashActivity, "common", "phone_login_token", "")
        // 没有手机登录token且未登录, 则跳转登录页
        if (phoneLoginToken.isEmpty() && !BusinessHelper.isLoggedIn(this@SplashActivity)) {
            jumpLoginActivity()
        } else {
            // The stored open_id is set as the UserAction user ID before entering main, and is
            // empty if none was saved.
            UserAction.setUserID(PreferenceUtils.getString(this, "user", "open_id", ""))
            jumpMainActivity()
        }
        // Runs in both branches, so Back from the next screen does not return to the splash.
        finish()
    }

    private fun initStatusBar() {
        val color = ContextCompat.getColor(this, R.color.splash_bg_color)
        BarStyleUtils.setStatusBarColor(this, color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // If this launch only brought an existing task to the front, the activity closes without
        // layout, permissions or navigation.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        mImgBg = findViewById(R.id.img_splash_bg)
        GlideHelper.with(this).load(R.drawable.splash_bg).into(mImgBg)
        initStatusBar()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        askForPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending callback and message on this handler, including the
        // posted finishSplash.
        MainHandler.getHandler().removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty result array returns without calling processSplash, so startup does not
                // continue from here.
                if (grantResults.isEmpty()) {
                    return
                }
                var gotPermission = true
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        gotPermission = false
                        break
                    }
                }
                // A denial only shows the error dialog, and startup still proceeds through
                // processSplash.
                if (!gotPermission) {
                    askPermissionError("设备授权验证失败")
                }
                processSplash()
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        TimeTrackHelper.endTrack("Cool_Launch")
    }
}

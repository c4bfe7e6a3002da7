/*
 * Drives the splash screen: each onResume ends the launch timing, tints the status bar and checks
 * five runtime permissions. The QAPM scene ends only on the first resume, tracked by the companion
 * flag. If any permission is missing, the whole array is requested, and onRequestPermissionsResult
 * handles the reply for code 1024. It shows an error dialog on denial but still routes onward.
 * finishSplash sends the user to the main fragment when logged in, otherwise to the activity's
 * login page.
 */
package com.tencent.fit.ccm.business.main.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.TimeTrackHelper
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.qapmsdk.QAPM
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.MainHandler
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.widget.CCMCommonDialog

class SplashFragment : BusinessBaseFragment() {

    private lateinit var mImgBg: ImageView
    /**
     * These are checked and requested as one batch, so one missing permission makes the request
     * list all five.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,//电话信息
        Manifest.permission.WRITE_EXTERNAL_STORAGE,//储存
        Manifest.permission.ACCESS_COARSE_LOCATION,//通过WiFi或移动基站的方式获取用户错略的经纬度信息
        Manifest.permission.ACCESS_FINE_LOCATION,//通过GPS芯片接收卫星的定位信息
        Manifest.permission.READ_EXTERNAL_STORAGE,//储存
    )
    /**
     * Ties the request in askForPermission to its branch in onRequestPermissionsResult, which
     * ignores any other code.
     */
    private val PERMISSION_REQUEST_CODE = 1024

    /**
     * The msg only goes to the log, and the dialog shows a fixed failure text with one confirm
     * button. Nothing is shown when the fragment has no activity.
     */
    private fun askPermissionError(msg: String) {
        LogUtil.logError(logTag, msg)
        activity?.let {
            CCMCommonDialog.showDialog(
                it,
                "",
                getString(R.string.get_permission_failed),
                getString(R.string.confirm),
                null,
                null
            )
        }
    }

    private fun askForPermission() {
        activity?.let {
            // The loop stops at the first permission not granted. For example, if only fine
            // location is denied, the request still asks for all five.
            var permissionRequired = false
            for (permission in permissions) {
                val isHas = ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED
                if (!isHas) {
                    permissionRequired = true
                    break
                }
            }
            if (permissionRequired) {
                LogUtil.logError(logTag, "didn't get permission,ask for it!")
                ActivityCompat.requestPermissions(it, permissions, PERMISSION_REQUEST_CODE)
            } else { //有权限就直接跳转
                finishSplash()
            }
        }
    }

    /**
     * Reads the phone login token from the "common" preferences with an empty default, so a
     * missing key counts as no token. A non-empty token or BusinessHelper.isLoggedIn is enough to
     * go to the main fragment.
     */
    private fun finishSplash() {
        var phoneToken = PreferenceUtils.getString(
            CCMApplication.getCCMApplicationContext(),
            "common",
            "phone_login_token",
            ""
        ) //号码登录token
        if (phoneToken.isNotEmpty() || BusinessHelper.isLoggedIn(CCMApplication.getCCMApplicationContext())) {
            jumpMainActivity()
        } else {//注册页面
            (activity as? MainActivity)?.showLoginPage()
        }
    }

    private fun initStatusBar() {
        activity?.let {
            BarStyleUtils.setStatusBarColor(it, ContextCompat.getColor(it, R.color.splash_bg_color))
        }
    }

    private fun jumpMainActivity() {
        //跳入主页面
        navController.navigate(R.id.mainFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = inflater.inflate(R.layout.fragment_splash, container, false)
        mImgBg = rootView.findViewById(R.id.img_splash_bg)
        GlideHelper.with(this)
            .load(R.drawable.splash_bg)
            .into(mImgBg)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null clears every pending callback and message on the shared main handler, not
        // only ones this fragment posted.
        MainHandler.getHandler().removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {// If request is cancelled, the result arrays are empty.
                // Returns without routing, so finishSplash is not called and the splash stays
                // shown.
                if (grantResults.isEmpty()) {
                    return
                }
                var allIsGranted = true
                for (granted in grantResults) {
                    if (granted != PackageManager.PERMISSION_GRANTED) {
                        allIsGranted = false
                        break
                    }
                }
                // A denial only adds the error dialog; routing below runs whether or not
                // everything was granted.
                if (!allIsGranted) {
                    askPermissionError("设备授权验证失败")
                }
                finishSplash()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        TimeTrackHelper.endTrack("Cool_Launch")
        // firstLaunch lives in the companion, so the QAPM scene ends once per process, while
        // Cool_Launch tracking ends on every resume.
        if (firstLaunch) {
            QAPM.endScene("BootToSplash", "APPLAUNCH", 64)
            firstLaunch = false
        }
        initStatusBar()
        // The permission check, and the routing that may follow, run on each resume after the
        // status bar is tinted.
        askForPermission()
    }

    companion object {
        @JvmField
        var firstLaunch = true
    }
}

/*
 * Collects the app's shared helpers in one stateless object: QR bitmap rendering, random strings
 * and password hashing, station title and subtitle text, server retcode handling, request
 * parameter building with encrypted fields, fare formatting, and path, URL and navigation
 * builders. Login state is shared through PreferenceUtils. The keys open_id and app_skey live
 * under "user", and phone_login_token and is_first_use live under "common". handleRetCode,
 * clearLoginInfo, isLoggedIn, hasAppSkey, hasPhoneLoginToken and buildCommonParams all read or
 * write these same keys. Both station text methods call getStationStatus first, which can consume
 * the first-use flag as a side effect.
 */
package com.tencent.fit.ccm.auth

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.AppUrls
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.ServiceIdLists
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.base.FlutterWrapActivity
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.business.main.event.PhoneSessionErrorEvent
import com.tencent.fit.ccm.business.main.event.LoginSessionExpireEvent
import com.tencent.fit.ccm.business.main.fragment.MainFragment
import com.tencent.fit.ccm.business.wx.WXJumpActivity
import com.tencent.fit.ccm.data.model.CCMCityInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.appsdk.business.logic.loop.model.StationInfo
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.AppInfoUtils
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.GlobalFlags
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.utils.StorageUtils
import com.tencent.txccm.base.utils.ToastHelper
import com.tenpay.utils.SMUtils

import app.ccm.cert.ErrorReportEvent
import app.ccm.cert.logic.BaseLogic
import app.crypto.AesUtil
import app.crypto.Sha256Util

import java.io.File
import java.security.SecureRandom
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * 业务工具类
 */
object BusinessHelper {
    /**
     * Encodes str as a size×size QR matrix with Q error correction and no quiet-zone margin. It
     * then paints set modules black and the rest white into an RGB_565 bitmap. On any encoding
     * failure it logs the exception, sends an error report and returns null, so callers must
     * handle a null bitmap.
     */
    @JvmStatic
    fun createQrCodeBitmap(str: String, size: Int): Bitmap? {
        val hints = HashMap<EncodeHintType, Any>()
        /*
        * 设置容错级别，这里选择 Q
        *  L (7%)
        *  M (15%)
        *  Q (25%)
        *  H (30%)
        * */
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.Q
        /*
        * 设置边距
        * */
        hints[EncodeHintType.MARGIN] = 0
        try {
            // The width and height are read back from the matrix instead of reusing size, because
            // the writer can return a larger matrix than requested when size is smaller than the
            // code needs.
            val bitMatrix = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints)
            val width = bitMatrix.width
            val height = bitMatrix.height
            //二维矩阵转为一维像素数组
            val pixels = IntArray(width * height)
            // Pixels are stored row by row at index y*width+x. For example, with width 200 the
            // module at x=3, y=2 lands at index 403.
            for (y in 0..height - 1) {
                for (x in 0..width - 1) {
                    if (bitMatrix.get(x, y)) {
                        // 0xFF000000 as a signed int, which is opaque black in ARGB; -0x1 is
                        // 0xFFFFFFFF, which is opaque white.
                        pixels[y * width + x] = -0x1000000
                    } else {
                        pixels[y * width + x] = -0x1
                    }
                }
            }
            // RGB_565 has no alpha channel and uses half the memory of ARGB_8888, and pure black
            // and white are exactly representable in it.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: Exception) {
            LogUtil.logDebug("qrcode", e, "createQRCodeBitmap: ")
            BaseLogic.sendErrorReport("ccm_app_qrcode_service", "1048350009", "画码失败", e.message)
        }
        return null
    }


    /**
     * 生成随机字符串
     * @param length
     * @return String
     */
    @JvmStatic
    fun randomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = SecureRandom()
        val buf = StringBuffer()

        // The range 0..length-1 is empty for a length of zero or less, so those lengths return an
        // empty string.
        for (i in 0..length - 1) {
            // nextInt(62) yields 0 to 61, which covers exactly the 62 characters of str, so every
            // index is valid.
            val num = random.nextInt(62)
            buf.append(str[num])
        }

        return buf.toString()
    }

    /**
     * 构建二维码Url
     */
    @JvmStatic
    fun getQrCodePagePath(ykt: YktInfo): String {
        // Only ykt.yktId varies; noback=1 is always appended as a fixed query parameter.
        return "pages/qrcode/index?ykt_id=${ykt.yktId}&noback=1"
    }

    /**
     * 背景图片地址
     */
    @JvmStatic
    fun getBgImageUrl(ykt: YktInfo, cityInfo: CCMCityInfo): String {
        // For example, yktId "A1" and cityCode "100" give "<bgImgUrl>config/bg_img/v2/A1_100.png".
        return "${AppUrls.INSTANCE.bgImgUrl}config/bg_img/v2/${ykt.yktId}_${cityInfo.cityCode}.png"
    }

    /**
     * 获取欠费页pagePath
     */
    @JvmStatic
    fun getDebtPagePath(ykt: YktInfo, openId: String, cityCode: String?): String {
        // A null cityCode is interpolated as the literal text "null" in the city_code parameter.
        return "pages/order/AppDebt?city_code=${cityCode}&ykt_id=${ykt.yktId}&verify_source=ccm_app&extern_openid=${openId}&extern_appid=YOUR_WECHAT_APP_ID"
    }




    /**
     * Starts from station_status_common. It switches to station_status_first only for status 1 on
     * a "sub" card whose first-use flag is still unset. The Shanghai check runs afterwards and
     * overrides either result, so a status-1 card in shanghaiIds always ends as
     * station_station_sh. Because the && chain short-circuits, checkAndMarkFirstUse, and with it
     * the flag write, runs only when the first two conditions already hold.
     */
    private fun getStationStatus(station: StationInfo, ykt: YktInfo): String {
        //首次使用
        var status = "station_status_common"
        if (station.status == 1 && ykt.type == "sub" && checkAndMarkFirstUse()) {
            status = "station_status_first"
        }

        if (station.status == 1 && ServiceIdLists.INSTANCE.shanghaiIds.contains(ykt.yktId)) {
            status = "station_station_sh"
        }

        return status
    }


    /**
     * 检查是否首次使用，并记录为已使用
     */
    private fun checkAndMarkFirstUse(): Boolean {
        // A stored 0, or no stored value, means the flag was never marked. The flag is set to 1 on
        // every call, so this returns true at most once for the stored preferences.
        val appContext = CCMApplication.getInstance()
        val isFirstUse = PreferenceUtils.getInt(appContext, "common", "is_first_use", 0) == 0
        PreferenceUtils.putInt(appContext, "common", "is_first_use", 1)
        return isFirstUse
    }

    /**
     * XOR 异或
     */
    private fun xorBytes(data: ByteArray?): ByteArray? {
        // A null input passes through as null.
        if (data == null) {
            return null
        }
        // Walks from the last index down to 1, XORing each byte with its predecessor while that
        // predecessor is still unchanged. Byte 0 is then XORed with 0x12. For example, [a,b,c]
        // becomes [a^0x12, b^a, c^b]. The array is changed in place and the same array is
        // returned.
        var i = data.size - 1
        while (i > 0) {
            data[i] = (data[i].toInt() xor data[i - 1].toInt()).toByte()
            --i
        }
        data[0] = (0x12 xor data[0].toInt()).toByte()
        return data
    }

    /**
     * 对密码进行签名
     */
    @JvmStatic
    fun signPassword(pwd: String): String {
        // Hashes pwd followed by a suffix: the constant is Base64-decoded, transformed by xorBytes
        // and read as UTF-8. The result is whatever Sha256Util.getSHA256 returns for that combined
        // string.
        val keyPart1 = "cRJ/IANDcUFwSQ=="
        return Sha256Util.getSHA256(pwd + xorBytes(Base64.decode(keyPart1, Base64.NO_WRAP))!!.toString(Charsets.UTF_8))
    }

    /**
     * 给对象设置默认值,避免崩溃
     */
    @JvmStatic
    fun safeToString(value: Any?): String {
        // A null value becomes the four-character text "null", which checkNotEmpty also treats as
        // empty.
        if (value != null) {
            return value.toString()
        }
        return "null"
    }

    /**
     * 给StationInfo 获取子标题
     */
    fun getStationSubTitle(ykt: YktInfo?, station: StationInfo): String {
        // With a null ykt, the result is always the two-hour deduction text. In the common status,
        // home and service ids get the "swipe on boarding and alighting" hint. Beijing ids get no
        // text at all, so the result can be "". All other cards get the exit hint for station
        // status 1 or 4 and the "charged later" hint otherwise.
        val text = StringBuilder()
        if (ykt != null) {
            val status = getStationStatus(station, ykt)
            when (status) {
                "station_status_common" -> {
                    if (ServiceIdLists.INSTANCE.homeIds.contains(ykt.yktId) || ServiceIdLists.INSTANCE.serviceIds.contains(ykt.yktId)) {
                        text.append("温馨提示：上下车均需刷码")
                    } else if (!ServiceIdLists.INSTANCE.beijingIds.contains(ykt.yktId)) {
                        if (station.status == 1 || station.status == 4) {
                            text.append("出站时请再刷一次二维码")
                        } else {
                            text.append("车费将在稍后扣款")
                        }
                    }
                }

                "station_status_first" -> {
                    text.append("出站时请微信下拉打开小程序，刷码出站")
                }

                "station_station_sh" -> {
                    text.append("车费将在2小时后扣除")
                }
            }

        } else {
            text.append("车费将在2小时后扣除")
        }

        return text.toString()
    }


    /**
     * StationInfo 获取标题
     */
    fun getStationTitle(ykt: YktInfo?, station: StationInfo): String {
        // Builds the station title from the same status as getStationSubTitle. When the station
        // name is empty, the title falls back to the entered or exited text, based on isEntered or
        // the status branch.
        val title = StringBuilder()
        val prefix = "进站站点："
        val stationName = station.stationName
        val hasStationName = stationName.isNotEmpty()
        if (ykt != null) {
            val status = getStationStatus(station, ykt)
            when (status) {
                "station_status_common" -> {
                    if (hasStationName) {
                        // Beijing, home and service cards always use the ride action word,
                        // whatever the station status is.
                        val isStation = (ServiceIdLists.INSTANCE.beijingIds.contains(ykt.yktId)
                                || ServiceIdLists.INSTANCE.homeIds.contains(ykt.yktId)
                                || ServiceIdLists.INSTANCE.serviceIds.contains(ykt.yktId))
                        // For example, status 1 on an unlisted card with name "X" gives "进站站点：X",
                        // and status 4 gives "商务车厢核准站点：X".
                        val statusAction = when (station.status) {
                            1 -> "进站"
                            4 -> "商务车厢核准"
                            else -> "出站"

                        }
                        val text = "站点："
                        val actionName = if (isStation) "乘车" else statusAction
                        title.append(actionName + text + stationName)
                    } else {
                        if (station.isEntered) {
                            title.append("已进站")
                        } else {
                            title.append("已出站")
                        }
                    }
                }

                "station_status_first" -> {
                    if (hasStationName) {
                        title.append(prefix + stationName)
                    } else {
                        title.append("已进站")
                    }
                }

                "station_station_sh" -> {
                    if (hasStationName) {
                        val text = "行程线路："
                        title.append(text + stationName)
                    } else {
                        title.append("已进站")
                    }
                }
            }

        } else {
            // Without a card, the label depends only on station.isEntered, not on station.status.
            if (hasStationName) {
                val tip = if (station.isEntered) "进站站点：" else "出站站点："
                title.append(tip + stationName)
            } else {
                if (station.isEntered) {
                    title.append("已进站")
                } else {
                    title.append("已出站")
                }
            }
        }

        return title.toString()
    }

    /**
     *  获取图片地址
     */
    @JvmStatic
    fun getPicUrl(pic: String, ykt: YktInfo): String {
        // Yields AppConfig.getPicBaseUrl() followed by "<yktId>/<pic>"; no separator is inserted
        // between the base and yktId.
        return AppConfig.getPicBaseUrl() + "${ykt.yktId}/${pic}"
    }

    /*
    票种
     */
    @JvmStatic
    fun getTicketTypeName(ticketType: String, isRed: Boolean): String {
        // Only the codes "5", "6" and "3" have fixed names. Any other code, including unknown
        // ones, falls back to the red-packet or plain ticket name, chosen by isRed.
        return when (ticketType) {
            "5" -> {
                "周票"
            }
            "6" -> {
                "月票"
            }
            "3" -> {
                "免单"
            }
            else -> {
                if (isRed) {
                    "乘车红包"
                } else {
                    "车票"
                }
            }
        }
    }

    /*
    启动flutter页面
     */
    @JvmStatic
    fun startFlutterPage(activity: Activity, router: String?) {
        // The track is started before the launch, so the measured span includes starting
        // FlutterWrapActivity. The router may be null and is passed unchanged as extra_route.
        TimeTrackHelper.startTrack("Show_Flutter_First_Frame")
        val intent = Intent(activity, FlutterWrapActivity::class.java)
        intent.putExtra("extra_route", router)
        ActivityLauncher.startActivity(activity, intent)
    }

    /*
    打开小程序
     */
    @JvmStatic
    fun openMiniProgram(context: Context, minipro_path: String, minipro_username: String, minipro_version: Int) {
        // These extras form the contract WXJumpActivity reads. jump_type is always 2 for this
        // launch path.
        val extras = Bundle()
        extras.putString("minipro_path", minipro_path)
        extras.putString("minipro_username", minipro_username)
        extras.putInt("minipro_version", minipro_version)

        extras.putInt("jump_type", 2)

        ActivityLauncher.startActivity(context, WXJumpActivity::class.java, extras)
    }

    /*
    获取状态栏高度
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks up the platform's own status_bar_height dimension by name in the "android" package
        // and returns it in pixels.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /*
    eventbus注册
     */
    @JvmStatic
    fun registerEventBus(event: Any) {
        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(event)) EventBus.getDefault().register(event)
    }

    /**
     * 获取本地保存的openid，没有则返回空串
     */
    @JvmStatic
    fun getOpenId(context: Context?): String {
        // A null context and a null stored value both yield "".
        var openId = ""
        if (context != null) {
            val value = PreferenceUtils.getString(context, "user", "open_id", "")
            if (value != null) {
                openId = value
            }
        }
        return openId
    }

    /**
     * 日志
     */
    @JvmStatic
    fun logMessage(tag: String, msg: String) {
        // Always logs at error level, whatever the message is.
        LogUtil.logError(tag, msg)
    }

    /**
     * 校验手机号
     */
    fun isValidPhone(phoneNumber: String): Boolean {
        // Accepts an optional +86 or 86 prefix followed by exactly 11 digits, anchored at both
        // ends. For example, "+8612345678901" matches, but "123 4567 8901" does not.
        return !TextUtils.isEmpty(phoneNumber) && Regex("^((\\+86)|(86))?\\d{11}$").matches(phoneNumber)
    }

    /**
     * 校验密码的有效性
     *
     */
    fun isValidPassword(pwd: String?): Boolean {
        // Only the length is checked, 6 to 16 characters inclusive; the characters themselves are
        // not. A null password is invalid.
        if (null != pwd && (6 <= pwd.length) && (16 >= pwd.length)) {
            return true
        }
        return false
    }


    /**
     * resultCode处理
     */
    fun handleRetCode(activity: Activity?, obj: JSONObject?): Boolean {
        // Returns true when the retcode was handled here and false after showing a generic error
        // toast. A null obj yields a null retcode and therefore takes the else branch.
        return when (obj?.optString("retcode")) {
            "66220104" -> {
                //登录态过期
                PreferenceUtils.putString(CCMApplication.getInstance(), "user", "open_id", "")
                PreferenceUtils.putString(CCMApplication.getInstance(), "user", "app_skey", "")
                EventBus.getDefault().post(LoginSessionExpireEvent())
                true
            }


            "9123660002" -> {
                //微信号已经和其他手机号绑定
                if (activity is BusinessBaseActivity) {
                    // The dialog appears only for a BusinessBaseActivity; for any other activity
                    // the code is still treated as handled.
                    activity.showTipsDialog("微信号已经和其他手机号绑定\n请用绑定的手机号登录或者切换微信账号")
                }
                true
            }

            "9123660006",
            "9123659992" -> {
                // 跳转登录界面
                if (activity != null) {
                    // Credentials are cleared before LoginActivity starts, so the login screen
                    // starts with no stored credentials. The current screen is finished unless it
                    // is the login screen itself. With a null activity nothing happens here, but
                    // true is still returned.
                    clearLoginInfo(activity)
                    ActivityLauncher.startActivity(activity, LoginActivity::class.java)
                    if(activity !is LoginActivity) activity.finish()
                    EventBus.getDefault().post(PhoneSessionErrorEvent(1, obj))
                }
                true
            }

            else -> {
                showRetError(activity, obj)
                false
            }
        }

    }

    /**
     * 清除手机号和token缓存
     */
    fun clearLoginInfo(context: Context) {
        // Clears all three credential keys that isLoggedIn, hasAppSkey and hasPhoneLoginToken
        // read; is_first_use is left untouched.
        PreferenceUtils.putString(context, "common", "phone_login_token", "")
        PreferenceUtils.putString(context, "user", "app_skey", "")
        PreferenceUtils.putString(context, "user", "open_id", "")
    }

    fun showRetError(activity: Activity?, obj: JSONObject?) {
        // Formats the toast as "{retcode}retmsg". For example, retcode 123 with retmsg "fail"
        // shows "{123}fail".
        showToast(activity, "{${obj?.optString("retcode")}}${obj?.optString("retmsg")}")
    }

    private fun showToast(activity: Activity?, text: String) {
        // Skips activities that are finishing, and posts the toast through the application
        // context.
        if (null != activity && !activity.isFinishing) {
            ToastHelper.getInstance().showToast(activity.applicationContext, text)
        }
    }


    /**
     * 使用sm2公钥加密
     */
    private fun encryptWithSm2(text: String, keyId: Long): String? {
        return try {
            // The UTF-8 bytes of text are encrypted with the fixed public key for keyId and
            // returned as NO_WRAP Base64. Any exception is logged and turned into null.
            val jpubkeyHex = "040444652311507AF4D0240C85AD02DF4EF78DB56FBB4488DC51549A5475A5AF06E09B0C6079C095BEABC3DFECF8EAE008BA953D504B8BA02C55A1E512CF0138AD"
            val cBuffer = SMUtils.getInstance().SM2Encrypt(keyId, text.toByteArray(Charsets.UTF_8), jpubkeyHex)
            return Base64.encodeToString(cBuffer, Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtil.logDebug("MyTag", "loadPublicKey error " + e.message)
            return null
        }
    }

    /*
    校验参数非空
     */
    @JvmStatic
    fun checkNotEmpty(func: String, vararg args: String) {
        // Each empty argument, or each argument equal to the text "null", posts its own
        // ErrorReportEvent. When GlobalFlags.enabled is set, the first bad argument throws
        // AssertionError. Otherwise the error is only logged and the loop continues, so several
        // reports can be posted.
        for (arg in args) {
            if (TextUtils.isEmpty(arg) || arg == "null") {
                ErrorReportEvent.create("ccm_app_qrcode_service", "1048350014", "$func is null").apply {
                    EventBus.getDefault().post(this)
                }
                if (GlobalFlags.enabled) {
                    throw AssertionError("Assertion failed")
                } else {
                    LogUtil.logError("", "Assertion failed")
                }
            }

        }
    }

    /**
     * 用户当前是否处于登录状态。（仅判断本地是否存有凭据）
     */
    @JvmStatic
    fun isLoggedIn(context: Context): Boolean {
        // Only open_id and app_skey count; phone_login_token is not considered.
        val openId = PreferenceUtils.getString(context, "user", "open_id", "")!!
        val skey = PreferenceUtils.getString(context, "user", "app_skey", "")!!
        return openId.isNotEmpty() && skey.isNotEmpty()
    }

    fun getDeviceInfo(context: Context): String {
        // Produces "android|||MODEL,RELEASE,sdkN|||root_0|||uuid", for example
        // "android|||M1,13,sdk33|||root_0|||<uuid>". The root field is always the fixed text
        // root_0.
        val deviceName: String = Build.MODEL
        val sysVersionName: String = Build.VERSION.RELEASE
        val sdkInt = "sdk" + Build.VERSION.SDK_INT
        val appDeviceId: String = CommonUtils.getDeviceUuid(context)
        return "android|||$deviceName,$sysVersionName,$sdkInt|||root_0|||$appDeviceId"
    }

    fun hasAppSkey(context: Context): Boolean {
        val skey = PreferenceUtils.getString(context, "user", "app_skey", "")!!
        return skey.isNotEmpty()
    }


    fun hasPhoneLoginToken(context: Context): Boolean {
        val loginToken = PreferenceUtils.getString(context, "common", "phone_login_token", "")!!
        return loginToken.isNotEmpty()
    }


    /**
     * Scans up to 100 running tasks and moves the first task whose top activity belongs to this
     * package to the front. On newer Android versions getRunningTasks returns only a limited set
     * of tasks.
     */
    fun Context.bringAppToFront() {

        val am = getSystemService(Context.ACTIVITY_SERVICE) as (ActivityManager)
        for (info in am.getRunningTasks(100)) {
            val topActivity = info.topActivity
            if (topActivity.getPackageName() == this.getPackageName()) {
                am.moveTaskToFront(info.id, 0)
                break
            }
        }
    }


    /**
     * 构建请求公共参数
     *
     */
    @JvmStatic
    fun buildCommonParams(context: Context): JSONObject = with(context) {
        // Credentials are read fresh on each call, so the result reflects any earlier
        // clearLoginInfo or retcode handling. Missing values become "", ts is in seconds, and
        // svr_key_idx matches the value putEncryptedParams writes.
        val jsonObject = JSONObject()
        jsonObject.put("version", CommonUtils.getVersionCode(this).toString())
        jsonObject.put("platform", "android")
        jsonObject.put("ts", System.currentTimeMillis() / 1000)
        jsonObject.put("appid", "YOUR_WECHAT_APP_ID")
        jsonObject.put("device_id", CommonUtils.getDeviceUuid(this)) // 设备号
        jsonObject.put("device_info", getDeviceInfo(this)) // 设备信息
        jsonObject.put("app_skey", PreferenceUtils.getString(this, "user", "app_skey", ""))
        jsonObject.put("svr_key_idx", "1")
        jsonObject.put("phone_login_token", PreferenceUtils.getString(this, "common", "phone_login_token", ""))
        jsonObject.put("openid", PreferenceUtils.getString(this, "user", "open_id", ""))
        jsonObject
    }


    @JvmStatic
    fun putEncryptedParams(arg: String, key: String, jsonObject: JSONObject) {
        // A fresh AES key is generated on every call. The arg is AES-encrypted and stored Base64
        // under key, and the AES key itself is Base64'd, SM2-encrypted and stored as enc_key. The
        // receiver needs both fields to recover the value.
        val aesKey = AesUtil.generateAesKey()
        // 对数据进行AES加密
        val enPwd = Base64.encodeToString(AesUtil.encryptAesPkcs7(arg.toByteArray(Charsets.UTF_8), aesKey), Base64.NO_WRAP)

        // 使用Sm2公钥对对称密钥进行加密
        val text = Base64.encodeToString(aesKey, Base64.NO_WRAP)
        // If encryptWithSm2 returns null, org.json's put with a null value removes enc_key rather
        // than storing it.
        jsonObject.put("enc_key", encryptWithSm2(text, CCMApplication.getInstance().sm2KeyId))
        jsonObject.put("svr_key_idx", "1")
        // 添加AES加密的字段
        jsonObject.put(key, enPwd)
        // 生成随机字符串
        jsonObject.put("nonce_str", randomString(32))

        LogUtil.logDebug("test","")
    }

    /**
     * format 分 到 元
     */
    fun formatFareYuan(fare: String?): String? {
        // Null input and anything with a non-digit character, such as a minus sign or a dot,
        // return null. An empty string counts as digits only and becomes "0.00".
        if (null == fare || !TextUtils.isDigitsOnly(fare)) {
            return null
        }

        var fare = fare

        // Left-padding to at least three characters guarantees a digit before the point. For
        // example, "5" becomes "005" and then "0.05", and "1234" becomes "12.34"; leading zeros
        // beyond that are kept.
        while (fare!!.length < 3) {
            fare = "0$fare" // 补0
        }

        return fare.substring(0, fare.length - 2) + "." + fare.substring(fare.length - 2)
    }

    /**
     * format 分 到 ￥元
     */
    fun formatFareWithSymbol(fare: String?): String? {
        val fareYuan: String? =  formatFareYuan(fare)
        // Prefixes the fullwidth yen sign U+FFE5, so "150" becomes "￥1.50"; null from
        // formatFareYuan passes through.
        return if (fareYuan != null) {
            "\uffe5$fareYuan"
        } else {
            null
        }

    }



    fun parseAmountToInt(amount: String): Int {
        var money = 0
        try {
            // All dots are removed before parsing, so "12.34" gives 1234, but "12.3" gives 123 and
            // "12" gives 12. Unparseable input is logged and returns 0.
            money = Integer.parseInt(amount.replace(".", ""))
        } catch (e: java.lang.Exception) {
            LogUtil.logError("", e.message)
        }
        return money
    }

    // 判断是否是特殊设备
    fun isSpecialDevice(): Boolean {
        val brand = Build.BRAND
        val model = Build.MODEL

        // Both matches are case-insensitive substring checks, on the brand for SAMSUNG and on the
        // model for LYA-AL00.
        return (brand != null && brand.contains("SAMSUNG", true)) ||
                (model != null && model.contains("LYA-AL00", true))
    }


    /*
    处理json中的数组
     */
    @JvmStatic
    fun JSONArray?.toStringList(): List<String> {
        // A null array yields an empty list. Otherwise every index is read with optString, so
        // non-string elements come back as their string form.
        val result = mutableListOf<String>()
        if (this != null) {
            val length = length()
            for (i in 0 until length) {
                result.add(optString(i))
            }
        }
        return result
    }

    /**
     * 跳往Google play 或者 应用商店
     *
     * @param context
     * @param appPkg 应用包名
     */
    @JvmStatic
    fun openAppMarket(context: Context, appPkg: String) = with(context) {
        try {
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            ToastHelper.getInstance().showToast(this, "您的手机没有安装Android应用市场")
        }
    }

    /**
     * Parses the receiver as a JSON object and joins its pairs as key=value, each followed by &.
     * For example, {"a":1} gives "?a=1&". Empty input gives "", and text that is not a JSON object
     * makes the JSONObject constructor throw.
     */
    fun String.toQueryString(): String {
        LogUtil.logDebug("BusinessUtils","queryUrl: $this")
        if (this.isEmpty()) return ""
        val json = JSONObject(this)
        var queryUrl = "?"
        // 获取 JSONObject 对象的键的迭代器
        val keys = json.keys()
        while (keys.hasNext()) {
            // 获取下一个键
            val key = keys.next().toString()
            // 根据键获取值，并将键值对添加到 URL 字符串中
            queryUrl += key + "=" + json.getString(key) + "&"
        }
        LogUtil.logDebug("BusinessUtils","queryUrl: $queryUrl")
        return queryUrl
    }

    /**
     * 打开购票小程序页面
     */
    fun openTicketPurchase(context: Context?,yktId:String) {
        // Lists are checked in the order Shenzhen, Shanghai, Xi'an, Beijing, and the first match
        // wins. The chosen query is appended after "product?" in the mini program path.
        val businessId = when {
            ServiceIdLists.INSTANCE.shenzhenMetroIds.contains(yktId) -> "code=A4300&producttitle=深圳市地铁乘车码&scene_id=5959&transcode=A4092"
            ServiceIdLists.INSTANCE.shanghaiIds.contains(yktId) -> "code=A4322&producttitle=上海公共交通乘车码&scene_id=kf5964&transcode=A4092"
            ServiceIdLists.INSTANCE.xianMetroIds.contains(yktId) -> "code=A4460&producttitle=西安地铁乘车码&transcode=A4092"
            ServiceIdLists.INSTANCE.beijingIds.contains(yktId) -> "code=A4323&producttitle=北京一卡通电子卡&transcode=A4092"
            else -> "code=A4092&producttitle=腾讯乘车码&scene_id=kf5661"
        }

        // With a null context nothing is opened, but the log upload below still runs.
        context?.let {
            (openMiniProgram(it, "pages/product/productInfo/product?$businessId", "YOUR_MINI_PROGRAM_ID", 0))
        }
        LogUtil.uploadLog()
    }

    /*
    获取对应的h5链接
    url路径+appside+path
     */
    fun buildH5Url(appside: String?, path: String?): String {
        // Null appside or path values are interpolated as the literal text "null".
        return "${AppUrls.INSTANCE.uiConfUrl}$appside/$path"
    }

    fun buildApiUrl(h5Url: String?): String {
        // Uses the same base URL as getBgImageUrl.
        return "${AppUrls.INSTANCE.bgImgUrl}$h5Url"
    }
    /**
     * isJump only changes the string passed to AppInfoUtils.sign. Whatever sign returns becomes
     * the query of redirect_uri, and a missing open_id gives an empty extern_openid.
     */
    fun buildVerifyPagePath(context: Context, ykt: YktInfo, city: String?, isJump: Boolean): String {
        val openId = PreferenceUtils.getString(context, "user", "open_id", "")
        val jump = if (isJump) "&attach=ccmapp-android" else ""
        val sign = AppInfoUtils.sign("app_open=1&ykt_id=${ykt.yktId}$jump")
        return "pages/verify/index?city_code=$city&ykt_id=${ykt.yktId}&app_open=1&verify_source=ccm_app&extern_openid=$openId&extern_appid=YOUR_WECHAT_APP_ID&redirect_uri=/pages/qrcode/index?${sign}"
    }

    /**
     * Only a MainFragment with a non-null context gets colorPrimaryDark; every other case returns
     * white.
     */
    fun getPrimaryColor(context: Context?, fragment: Fragment?): Int {
        return if (context != null && fragment is MainFragment) {

            ContextCompat.getColor(context, R.color.colorPrimaryDark)
        } else { Color.WHITE }
    }

    /*
    动画
     */
    fun createSlideInRightAnim(): NavOptions.Builder {
        // Moving forward slides the new screen in from the right and the old one out to the left,
        // and popping reverses this.
        val builder = NavOptions.Builder()
        builder.setEnterAnim(R.anim.slide_in_right)
        builder.setExitAnim(R.anim.slide_out_left)
        builder.setPopEnterAnim(R.anim.slide_in_left)
        builder.setPopExitAnim(R.anim.slide_out_right)
        return builder
    }

    /**
     * Mirrors createSlideInRightAnim: moving forward enters from the left, and popping enters from
     * the right.
     */
    fun createSlideInLeftAnim(): NavOptions.Builder {
        val builder = NavOptions.Builder()
        builder.setEnterAnim(R.anim.slide_in_left)
        builder.setExitAnim(R.anim.slide_out_right)
        builder.setPopEnterAnim(R.anim.slide_in_right)
        builder.setPopExitAnim(R.anim.slide_out_left)
        return builder
    }

    /*
    获取glide缓存目录
     */
    @JvmStatic
    fun getGlideCacheDir(context: Context):String{
        // Only builds the path string under the storage cache directory; the glide folder is not
        // created here.
        val cacheDir: File = StorageUtils.getCacheDirectory(context)
        val folderName = "glide"
        return cacheDir.absolutePath +File.separator + folderName
    }
}

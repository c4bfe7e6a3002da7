/*
 * Runs the main QR-code screen: it picks the current ykt card in the activity-scoped
 * MainViewModel, shows its city, background, tabs, notices and ads, and fetches a code for it. A
 * fetch goes from fetchQrCode through the card cert check to fetchQRCodeInternal on the main
 * thread, then to FetchQrCodeCoroutine. mFetchCallback branches on a result code: it can show the
 * code, open the card-opening page, expire the login or show an error view. A shown code starts
 * mTimerJob, which fetches again after the refresh interval, and stopLoop cancels both that job
 * and the card loop. The EventBus subscription is only live between onResume and onPause, and
 * onAttach must run first because nearly every method reads mViewModel.
 */
package com.tencent.fit.ccm.business.main.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import com.tencent.beacon.event.UserAction
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.TimeTrackHelper
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel
import com.tencent.fit.ccm.business.main.event.BusinessEvent
import com.tencent.fit.ccm.business.main.event.DebtEvent
import com.tencent.fit.ccm.business.main.event.YktChangeEvent
import com.tencent.fit.ccm.business.main.event.LoginSessionExpireEvent
import com.tencent.fit.ccm.business.main.event.LoginSuccessEvent
import com.tencent.fit.ccm.business.main.event.ScreenShotEvent
import com.tencent.fit.ccm.business.main.event.XGEvent
import com.tencent.fit.ccm.ServiceIdLists
import com.tencent.fit.ccm.config.ADRepository
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.NoticeRepository
import com.tencent.fit.ccm.config.CardCertChecker
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.fit.ccm.data.model.ADBannerInfo
import com.tencent.fit.ccm.data.model.DebtJumpMiniInfo
import com.tencent.fit.ccm.data.model.NoticeInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.fit.ccm.widget.CCMBanner
import com.tencent.fit.ccm.widget.CCMBusiCommonChildView
import com.tencent.fit.ccm.widget.CCMBusiView
import com.tencent.fit.ccm.widget.CCMQRCodeView
import com.tencent.fit.ccm.widget.PaySuccessView
import app.config.ResultCallback
import app.qrcode.loop.CardLoopManager
import com.tencent.txccm.appsdk.business.logic.loop.model.PayInfo
import com.tencent.txccm.appsdk.business.logic.loop.model.StationInfo
import app.ccm.cert.ErrorReportEvent
import com.tencent.txccm.base.activity.SafeWebActivity
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.utils.GlobalFlags
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.MainHandler
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.widget.CCMCommonDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BusinessBaseFragment(), View.OnClickListener {

    /**
     * The flag lives in the companion, so one value is shared by every instance and outlives
     * fragment recreation; it starts as true.
     */
    companion object {
        private var sFlag = true
        fun setFlag(flag: Boolean) {
            sFlag = flag
        }

        fun getFlag(): Boolean {
            return sFlag
        }
    }

    /**
     * These are public lateinit properties, so they must be assigned before onCreateView; initData
     * already reads mCityListDataRepository there, and an unassigned one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCityListDataRepository: CityListDataRepository
    lateinit var mNoticeRepository: NoticeRepository
    lateinit var mCardCertChecker: CardCertChecker
    lateinit var mServerConfigManager: ServerConfigManager
    lateinit var mADRepository: ADRepository

    /**
     * Set by showRegisterPage when it navigates to the card-opening page; onResume uses it once,
     * together with the removed-city list, to restore a card, and then sets it back to false.
     */
    private var mFromOpenpage = false
    private lateinit var mBannerContainer: CCMBanner
    private lateinit var mCityText: TextView
    private lateinit var mSubWayLines: TextView
    /**
     * Nullable, and every use goes through ?., so the code calls become no-ops if the layout has
     * no busi_view.
     */
    private var mBusiView: CCMBusiView? = null
    private var mPaySuccessView: PaySuccessView? = null
    /**
     * The stub is inflated by getPaySuccessView only when a payment success is first shown.
     */
    private lateinit var mPaySuccessViewStub: ViewStub
    private var mDebuggerView: TextView? = null
    private lateinit var mBackgroundImageView: ImageView
    /**
     * Time of the last showQRCode call. fetchQRCodeInternal drops any call within 1000 ms of it;
     * for example, a code shown at t=5000 makes a fetch at 5600 return early, while one at 6000
     * goes ahead. initYkt resets it to 0 so that a card change fetches at once.
     */
    private var mLastFetchTime = 0L
    /**
     * The last code string received; showQRCode compares each new code with it to detect a
     * repeated code.
     */
    private var mLastCode: String = ""
    /**
     * Volatile, so a write is visible across threads; it is recomputed from
     * CCMApplication.mClientId in initData and on XGEvent.
     */
    @Volatile
    private var mIsXGRegistered = false

    /**
     * The pending refresh coroutine. processBusiAfterFetchCode cancels the old job before starting
     * a new one, so at most one refresh is waiting.
     */
    private var mTimerJob: Job? = null

    /**
     * The dialog is built on first use and reused after that. refreshYktByLocation puts the
     * proposed YktInfo in messageView.tag before each show, and onConfirm reads it back from
     * there, so the tag and text must be set before every show.
     */
    private val mChangeYktByLocationDialog: CCMCommonDialog by lazy {
        CCMCommonDialog(activity).also { dialog ->
            dialog.setContent(
                    "",
                    "",
                    getString(R.string.switch_txt),
                    getString(R.string.cancel),
                    object : CCMCommonDialog.ConfirmListener {
                        override fun onConfirm() {
                            // If the tag is not a YktInfo, the safe cast passes null to
                            // setYktInfo.
                            val ykt = dialog.messageView.tag as? YktInfo?
                            mViewModel.setYktInfo(ykt)
                            val locationInfo = mCityListDataRepository.getCurrentCity()
                            LogUtil.logDebug(TAG, "current cityInfo: $locationInfo")
                            // The located city is looked up again by its code so that the view
                            // model gets the repository's entry; a missing code is passed to
                            // findCityByCode as an empty string.
                            if (locationInfo != null) {
                                val code = locationInfo.cityCode ?: ""
                                val location = mCityListDataRepository.findCityByCode(code)
                                LogUtil.logDebug(TAG, "ccm cityInfo: $location")
                                mViewModel.setCityInfo(location)
                            }
                            // Navigates only when main is not already the current destination, so
                            // no duplicate main entry is pushed onto the back stack.
                            if (navController.currentDestination?.id != R.id.mainFragment) {
                                navController.navigate(R.id.mainFragment)
                            }
                        }

                        override fun onCancel() {}
                    })
            dialog.cancelButton.setTextColor(Color.parseColor("#9B9BA1"))
            dialog.confirmButton.setTextColor(Color.parseColor("#0bb15e"))
            dialog.confirmButton.paint.isFakeBoldText = true
        }
    }

    /**
     * Must run before anything reads the lateinit views; onCreateView calls it before initData
     * because refreshYktByLocation may pass mRadioGroup to the activity.
     */
    private fun initUI(view: View) {
        mBannerContainer = view.findViewById(R.id.banner)
        mCityText = view.findViewById(R.id.tv_city_name)
        mCardGuideLine = view.findViewById(R.id.card_guide_line)
        if (activity is MainActivity) {
            (activity as? MainActivity)?.setCardGuideView(mCardGuideLine)
        }
        mSubWayLines = view.findViewById(R.id.sub_way_lines)
        mBusiView = view.findViewById(R.id.busi_view)
        mPaySuccessViewStub = view.findViewById(R.id.pay_success_view)
        mCityText.setOnClickListener(this)
        // Returning true consumes the long press, so a long press on the city name does nothing
        // and no click follows.
        mCityText.setOnLongClickListener { true }
        mSubWayLines.setOnClickListener(this)
        mDebuggerView = view.findViewById(R.id.debugger_view)
        // The debugger view is always hidden here.
        mDebuggerView?.visibility = View.GONE
        mBackgroundImageView = view.findViewById(R.id.ykt_background)
        mRadioGroup = view.findViewById(R.id.card_tab_line)
    }

    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mCardGuideLine: ConstraintLayout
    private lateinit var mViewModel: MainViewModel

    /**
     * Built lazily on first access. A null result map is ignored entirely. Return code 0 shows the
     * code, 100001/200001 open the card-opening page, 100002 posts a DebtEvent, 200003 expires the
     * login, 100012 opens a mini program, and any other code shows the error view.
     */
    val mFetchCallback: ResultCallback by lazy {
        object : ResultCallback {
            override fun onResult(ret: Int, result: HashMap<String, Any>?) {
                result?.let {
                    val retMsg = BusinessHelper.safeToString(it["ret_msg"])
                    LogUtil.logDebug(TAG, "onReceiveResult retcode: $ret , retmsg : $retMsg")
                    when (ret) {
                        0 -> {
                            //成功
                            val qrcode = BusinessHelper.safeToString(it["qrcode"])
                            val qrcodeLen = BusinessHelper.safeToString(it["qrcode_len"])
                            val refreshInterval = BusinessHelper.safeToString(it["refresh_interval"])
                            BusinessHelper.checkNotEmpty("qrcode result", qrcode, qrcodeLen, refreshInterval)

                            // Only the code's length and refresh interval are logged; the code
                            // itself is not.
                            LogUtil.logDebug(TAG, "qrcode: <hidden>")
                            LogUtil.logDebug(TAG, "qrcodeLen: $qrcodeLen")
                            LogUtil.logDebug(TAG, "refreshInterval: $refreshInterval")
                            // If no card is selected when a result arrives, nothing is shown and
                            // the card's open state is not recorded.
                            mViewModel.getCurrYktInfo()?.let { yktInfo ->
                                showQRCode(qrcode, yktInfo, refreshInterval)
                                // The open-state map is keyed by ykt id; success marks that card
                                // as opened.
                                mViewModel.getCardOpenStates()[yktInfo.yktId] = true
                            }
                        }

                        100001, 200001 -> {
                            //需要开卡
                            val needNewOpen = it["needNewOpen"] == true
                            //打开开卡页面
                            showRegisterPage(needNewOpen)
                            mViewModel.getCurrYktInfo()?.let { yktInfo ->
                                mViewModel.getCardOpenStates()[yktInfo.yktId] = false
                            }
                        }
                        100002 -> {
                            //跳转小程序
                            val time = BusinessHelper.safeToString(it["acc_timestamp"])
                            val sign = BusinessHelper.safeToString(it["acc_sign"])
                            BusinessHelper.checkNotEmpty("debt acc", time, sign)
                            EventBus.getDefault().post(
                                    DebtEvent(extra = DebtJumpMiniInfo(time, sign)))
                        }
                        200003 -> {
                            //sk过期
                            EventBus.getDefault().post(LoginSessionExpireEvent())
                        }

                        100012 -> {
                            //跳转小程序
                            mViewModel.getCurrYktInfo()?.let { it1 ->
                                BusinessHelper.openMiniProgram(
                                        CCMApplication.getCCMApplicationContext(),
                                        BusinessHelper.getQrCodePagePath(it1),
                                        "YOUR_MINI_PROGRAM_ID",
                                        0
                                )
                            }
                        }
                        else -> {
                            //其他情况
                            val errorMsg = it["ret_msg"]?.toString() ?: getString(R.string.txccm_common_error)
                            showDefaultQRCodeError(errorMsg)
                        }
                    }
                }
            }
        }
    }

    private fun jumpToNoticeDetail(noticeInfo: NoticeInfo) {
        LogUtil.logDebug(TAG, "jumpToNoticeDetail: ")
        val args = Bundle().apply {
            putParcelable("extra_info", noticeInfo)
        }
        // The slide-in animation is combined with single-top, so repeated taps do not stack
        // several detail pages.
        val options = BusinessHelper.createSlideInRightAnim().apply { setLaunchSingleTop(true) }.build()
        navController.navigate(R.id.noticeDetailFragment, args, options)
    }

    private fun jumpToADDetail(adBannerInfo: ADBannerInfo) {
        LogUtil.logDebug(TAG, "jumpToADDetail")
        // The tap is reported with the card id before any jump, even when the jump type matches no
        // branch.
        UserAction.onUserAction("ad_banner_show", true, -1L, -1L, mapOf("ykt_id" to adBannerInfo.yktId), false, false)
        // Jump type "1" opens jumpUrl in SafeWebActivity and "10" opens a mini program using
        // appUserName; any other value only reports the tap.
        if (adBannerInfo.jumpType == "1") {
            val intent = Intent(CCMApplication.getCCMApplicationContext(), SafeWebActivity::class.java)
            intent.putExtra("web_url", adBannerInfo.jumpUrl)
            ActivityLauncher.startActivity(CCMApplication.getCCMApplicationContext(), intent)
        } else if (adBannerInfo.jumpType == "10") {
            BusinessHelper.openMiniProgram(
                    CCMApplication.getCCMApplicationContext(),
                    adBannerInfo.jumpUrl,
                    adBannerInfo.appUserName,
                    0
            )
        }
    }

    /**
     * Drops a repeated delivery: a PayInfo equal to the stored one returns at once. A new one is
     * stored first, so the next identical event is dropped. The loop is stopped and the view shown
     * only while a card is selected, and the second argument says whether the card id is in
     * allIds. The status bar mode is still switched when no card is selected.
     */
    private fun showPaySuccess(extra: PayInfo?) {
        if (extra == mViewModel.getPaySuccessYktInfo()) return
        if (extra != null) {
            mViewModel.updatePaySuccessYktInfo(extra)
            val currentUsed = extra
            mViewModel.getCurrYktInfo()?.let {
                stopLoop()
                getPaySuccessView().apply {
                    visibility = View.VISIBLE
                    setData(currentUsed, ServiceIdLists.INSTANCE.allIds.contains(it.yktId))
                }
            }
            (activity as? MainActivity)?.setStateBarMode(false)
        }
    }

    /**
     * Uses the same repeat check as showPaySuccess, but for StationInfo. An arrival selects busi
     * mode 2 and any other station mode 3; the title and subtitle are built from the current card
     * and the station.
     */
    private fun showStationInfo(extra: StationInfo?) {
        if (extra == mViewModel.getStationInfo()) return
        if (extra != null) {
            mViewModel.updateStationInfo(extra)
            stopLoop()
            val bundle = Bundle()
            val subWayNameFromStationInfo = BusinessHelper.getStationTitle(mViewModel.getCurrYktInfo(), extra)
            bundle.putString("title", subWayNameFromStationInfo)
            val descFromStationInfo = BusinessHelper.getStationSubTitle(mViewModel.getCurrYktInfo(), extra)
            bundle.putString("sub_title", descFromStationInfo)
            mBusiView?.setMode(if (extra.isArrival) 2 else 3, bundle)
        } else {
            BusinessHelper.logMessage(TAG, "event extra is not stationinfo")
        }
    }

    /**
     * A repeated code only posts an error report; the code is still shown. mLastFetchTime is
     * updated even on the error branch, so a retry within a second is also dropped.
     */
    private fun showQRCode(result: String, yktInfo: YktInfo, refreshInterval: String) {
        if (mLastCode == result) {
            LogUtil.logDebug(TAG, "qrcode is same")
            EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350015"))
        }
        mLastCode = result
        mLastFetchTime = System.currentTimeMillis()
        val bundle = Bundle()
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(yktInfo.yktId)) {
            val error = getString(R.string.txccm_common_error)
            showDefaultQRCodeError(error)
        } else {
            bundle.putString("title", yktInfo.name)
            // The style is changed in place on the config object from the view model: cards listed
            // in shenzhenMetroIds get an empty style, card "10000010" gets "default", and all
            // other cards keep the stored style.
            mViewModel.getUiConfigInfo()?.let { ui ->
                if (ServiceIdLists.INSTANCE.shenzhenMetroIds.contains(yktInfo.yktId)) {
                    ui.value?.style = ""
                } else if (yktInfo.yktId == "10000010") {
                    ui.value?.style = "default"
                }
                bundle.putParcelable("ui_config", ui)
            }
            bundle.putParcelable("ykt_info", yktInfo)
            bundle.putString("qrcode_content", result)
            mBusiView?.setMode(1, bundle)
            // The refresh timer is scheduled only on the success branch; the error branch leaves
            // the user to retry with the error view's button.
            processBusiAfterFetchCode(refreshInterval)
        }
    }

    /**
     * Error screen: busi mode 6 with button type 1, the fixed error title and the given message as
     * subtitle.
     */
    private fun showDefaultQRCodeError(errorMsg: String) {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.qrcode_error))
        bundle.putString("sub_title", errorMsg)
        bundle.putInt("button_type", 1)
        mBusiView?.setMode(6, bundle)
    }

    /**
     * A ViewStub can be inflated only once, and a second inflate throws, so the inflated view is
     * cached and reused.
     */
    private fun getPaySuccessView(): PaySuccessView {
        if (mPaySuccessView == null) {
            mPaySuccessView = mPaySuccessViewStub.inflate() as PaySuccessView
        }
        return mPaySuccessView!!
    }

    /**
     * Destination id passed in "extra_from" (the city list or its search page); it is 0 when no
     * argument is given.
     */
    private var mFromPage = 0

    private fun initData() {
        // 从城市列表或搜索页传参。
        mFromPage = arguments?.getInt("extra_from") ?: 0
        // Registered means a client id is already present when the view is created; XGEvent
        // recomputes it later.
        mIsXGRegistered = !TextUtils.isEmpty(CCMApplication.mClientId)
        refreshYktByLocation()
    }

    private fun jumpToCityList() {
        (activity as? MainActivity)?.showCityList()
    }

    /**
     * Does nothing when no card is selected. The card's city is written into the view model and
     * read back, and the background, name, push tags and tabs are updated only if the view model
     * then holds a city.
     */
    private fun refreshCityName() {
        val selectedYktInfo = mViewModel.getCurrYktInfo()
        selectedYktInfo?.let { it1 ->
            val cityLat = mCityListDataRepository.findCityByYktId(it1.yktId)
            mViewModel.setCityInfo(cityLat)
            val cityLatVal = mViewModel.getCityInfoVal()
            cityLatVal?.let {
                //设置二维码背景
                GlideHelper.with(CCMApplication.getCCMApplicationContext())
                        .load(BusinessHelper.getBgImageUrl(it1, it))
                        .placeholder(R.drawable.img_default_ykt_bg)
                        .into(mBackgroundImageView)

                mCityText.text = it.cityName
                (activity as? MainActivity)?.getThemeData()
                //推送标签
                setXGTags(it.cityCode, it1.yktId)
                // Tabs are rebuilt only when the city has tab cards, with the current card
                // selected.
                if (it.tabYktList.isNotEmpty()) {
                    (activity as? MainActivity)?.setCardFragmentTabs(context, it.tabYktList, it1.yktId, mRadioGroup, 1)
                }
            }
        }
    }

    /**
     * Returns without marking the location as checked when there is no located city. With no card,
     * it picks one: for example, tabYktList [A, B] with a non-empty yktList looks up A and builds
     * tabs with A selected; an empty tab list with yktList [C] picks C; an empty yktList opens the
     * city list. With a card already set, it may offer a switch instead.
     */
    private fun refreshYktByLocation() {
        val locationInfo = mCityListDataRepository.getCurrentCity() ?: return
        if (mViewModel.getCurrYktInfo() == null) {
            LogUtil.logDebug(TAG, "location:$locationInfo")
            // The tab branch needs both lists to be non-empty; findYktInfo may still return null,
            // which leads to the city list.
            val yktInfo: YktInfo? = if (locationInfo.yktList.isNotEmpty() && locationInfo.tabYktList.isNotEmpty()) {
                val found = mCityListDataRepository.findYktInfo(locationInfo.tabYktList[0].yktId)
                (activity as? MainActivity)?.setCardFragmentTabs(context, locationInfo.tabYktList,
                        locationInfo.tabYktList[0].yktId, mRadioGroup, 1)
                found
            } else if (locationInfo.yktList.isNotEmpty()) {
                locationInfo.yktList[0]
            } else {
                null
            }
            if (yktInfo == null) {
                jumpToCityList()
            } else {
                mViewModel.setYktInfo(yktInfo)
            }
        } else if (!mViewModel.isLocationChecked()
                && mFromPage != R.id.cityListSearchFragment
                && mFromPage != R.id.cityListFragment) {
            // 定位城市与当前卡所在城市不同时，提示切换到定位城市支持的卡
            val currentCity = mCityListDataRepository.findCityByYktId(mViewModel.getCurrYktInfo()?.yktId)
            // The dialog is offered only when the located city has a code that differs from the
            // current card's city; if the current card has no known city, no dialog is shown.
            if (!TextUtils.isEmpty(locationInfo.cityCode) && currentCity != null
                    && currentCity.cityCode != locationInfo.cityCode
                    && locationInfo.yktList.isNotEmpty()) {
                // Only the first card of the located city that the server config enables is
                // offered; if none is enabled, no dialog is shown.
                locationInfo.yktList.firstOrNull { mServerConfigManager.isYktEnable(it) }?.let { ykt ->
                    mChangeYktByLocationDialog.messageView.tag = ykt
                    mChangeYktByLocationDialog.messageView.text =
                            getString(R.string.switch_ykt_msg_by_location, locationInfo.cityName, ykt.name)
                    showDialog(mChangeYktByLocationDialog)
                }
            }
        }
        // Set after either branch, so later calls skip the switch prompt.
        mViewModel.updateLocationChecked(true)
    }

    /**
     * The subway-lines entry is shown only for cards of type "sub", including when no card is
     * selected.
     */
    private fun setLineTabAfterSetYkt() {
        when (mViewModel.getCurrYktInfo()?.type) {
            "sub" -> mSubWayLines.visibility = View.VISIBLE
            else -> mSubWayLines.visibility = View.GONE
        }
    }

    /**
     * Runs only when registered and both the city code and ykt id are non-empty. The old pair, if
     * both parts are stored, is passed as "yktid_"/"citycode_" tags to g_2.a. The new pair is then
     * stored, so the next call treats it as old, and passed to g_2.b.
     */
    private fun setXGTags(cityCode: String?, yktId: String) {
        if (mIsXGRegistered && !cityCode.isNullOrEmpty() && yktId.isNotEmpty()) {
            com.tencent.android.tpush.f_2.a(CCMApplication.getCCMApplicationContext(), false)

            if (mViewModel.getOldCityCode().isNotEmpty() && mViewModel.getOldYktId().isNotEmpty()) {
                com.tencent.android.tpush.g_2.a(CCMApplication.getCCMApplicationContext(), "yktid_${mViewModel.getOldYktId()}")
                com.tencent.android.tpush.g_2.a(CCMApplication.getCCMApplicationContext(), "citycode_${mViewModel.getOldCityCode()}")
                LogUtil.logDebug(TAG, "deal with tag 删除 per yktid_$yktId，citycode_$cityCode")
            }
            mViewModel.updateOldCityCode(cityCode)
            mViewModel.updateOldYktId(yktId)
            LogUtil.logDebug(TAG, "deal with tag 设置 yktid_$yktId，citycode_$cityCode")
            com.tencent.android.tpush.g_2.b(CCMApplication.getCCMApplicationContext(), "yktid_$yktId")
            com.tencent.android.tpush.g_2.b(CCMApplication.getCCMApplicationContext(), "citycode_$cityCode")
        }
    }

    /**
     * A notice is shown only while a card is selected, and only if it has no card id or its id
     * matches the current card. A null info passes this check, so showNotice(null) clears the
     * banner; the close path relies on this.
     */
    private fun showNotice(info: NoticeInfo?) {
        LogUtil.logDebug(TAG, "showNotice: ")
        if (mViewModel.getCurrYktInfo() != null &&
                (info?.yktId.isNullOrEmpty() || mViewModel.getCurrYktInfo()!!.yktId == info?.yktId)) {
            mBannerContainer.setData(info)
        }
    }

    private fun fetchQrCode(forceUpdate: Boolean) {
        // With no card selected, nothing is fetched.
        val yktInfo = mViewModel.getCurrYktInfo()
        yktInfo?.let {
            // The risk check runs first and calls fetchQRCodeInternal with the same forceUpdate
            // value.
            // The check may answer on a network thread, and the fetch touches the page: it runs on the main thread.
            mCardCertChecker.checkCardCert(CCMApplication.getCCMApplicationContext(), it.yktId, forceUpdate) { force ->
                MainHandler.getHandler().post { fetchQRCodeInternal(force) }
            }
        }
    }

    /**
     * Public entry point that the cert check reaches. It drops calls made while detached or within
     * 1000 ms of the last shown code, and posts login expiry when logged out. The city code comes
     * from the repository by card id, or from the view model as a fallback. A missing code or a
     * disabled card opens the city list, and a missing code also posts an error report.
     */
    fun fetchQRCodeInternal(forceUpdate: Boolean) {
        if (activity == null || System.currentTimeMillis() - mLastFetchTime < 1000) {
            LogUtil.logError(TAG, "fetch qrcode too fast")
            return
        }
        val yktInfo = mViewModel.getCurrYktInfo()
        yktInfo?.let {
            if (!BusinessHelper.isLoggedIn(CCMApplication.getCCMApplicationContext())) {
                EventBus.getDefault().post(LoginSessionExpireEvent())
                return
            }
            val info = mCityListDataRepository.findCityByYktId(yktInfo.yktId)
            var cityCode = info?.cityCode
            if (cityCode == null) {
                cityCode = mViewModel.getCityInfoVal()?.cityCode
            }

            if (cityCode.isNullOrEmpty() || !mServerConfigManager.isYktEnable(yktInfo)) {
                jumpToCityList()
                if (cityCode.isNullOrEmpty()) {
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350013"))
                }
                return
            }
            TimeTrackHelper.startTrack("Qrcode_Gen")
            val params = HashMap<String, Any?>().apply {
                // cityCode cannot be empty here after the check above; the elvis only satisfies
                // the nullable type.
                put("city_code", cityCode ?: "")
                put("wxapi", (activity as? BusinessBaseActivity)?.requireWxApi())
                put("wx_app_id", "YOUR_WECHAT_APP_ID")
                put("ykt_id", yktInfo.yktId)
                put("ykt_union_id", BusinessHelper.getOpenId(context))
                put("ccm_open_id", PreferenceUtils.getString(
                        CCMApplication.getCCMApplicationContext(), "user", "open_id", ""))
                put("timestamp", System.currentTimeMillis())
                put("time_offset", 10000)
                put("force_refresh", if (forceUpdate) 1 else 0)
                put("common_param", BusinessHelper.buildCommonParams(CCMApplication.getCCMApplicationContext()))
            }

            // launchWhenCreated suspends the coroutine while the lifecycle is below CREATED, and
            // the coroutine is cancelled when the lifecycle is destroyed.
            lifecycleScope.launchWhenCreated {
                FetchQrCodeCoroutine(params, this@MainFragment, forceUpdate).invoke()
            }
        }
    }

    /**
     * The interval is in seconds, and zero or a negative value becomes 60. For example, "30" waits
     * 30000 ms and then fetches with forceUpdate false, which passes through the cert check again.
     * Nothing is scheduled once the fragment is detached.
     */
    private fun processBusiAfterFetchCode(refreshInterval: String) {
        if (context == null) {
            return
        }
        var interval = Integer.parseInt(refreshInterval)
        if (interval <= 0) {
            interval = 60
        }

        // The previous refresh is cancelled first, so overlapping codes do not start parallel
        // timers.
        mTimerJob?.apply { cancel() }
        // 到期后重新拉取二维码
        mTimerJob = lifecycleScope.launchWhenCreated {
            delay(interval * 1000L)
            fetchQrCode(false)
        }
    }

    /**
     * Drops the last removed city, then chooses where to pop to. For example, [X, Y] becomes [X],
     * which is non-empty, so it pops to main; [X] becomes [], so it pops to the city list.
     * mFromOpenpage lets onResume restore a card from what remains.
     */
    private fun showRegisterPage(needNewOpen: Boolean) {
        val args = Bundle().apply {
            putBoolean("needNewOpen", needNewOpen)
        }
        mFromOpenpage = true
        LogUtil.logDebug(TAG, "showRegisterPage: $needNewOpen")
        val removedCities: MutableList<String> = mViewModel.getRemovedCities()
        if (!removedCities.isEmpty()) {
            removedCities.removeAt(removedCities.size - 1)
        }
        LogUtil.logDebug(TAG, "mFromOpenpage" + removedCities)
        val popToId = if (removedCities.isEmpty()) R.id.cityListFragment else R.id.mainFragment
        navController.navigate(R.id.openFragment, args,
                NavOptions.Builder()
                        .setPopUpTo(popToId, false)
                        .setLaunchSingleTop(true)
                        .build()
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity's ViewModelStore, so the card, city and flags are shared with the
        // activity's other fragments and survive this fragment's recreation.
        mViewModel = ViewModelProvider(activity!!.viewModelStore, ViewModelFactory.getInstance()).get(MainViewModel::class.java)
    }

    /**
     * The line page is opened even when the card or city is null; the check happens after the
     * jump. In that case an error report is posted, and the app then throws AssertionError when
     * GlobalFlags.enabled is set, or only logs otherwise.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sub_way_lines -> {
                val mainActivity = (activity as? MainActivity)
                mainActivity?.jumpToLinePage(mViewModel.getCityInfoVal()?.cityCode, mViewModel.getCityInfoVal()?.cityName,
                        mViewModel.getCurrYktInfo()?.yktId)
                val notNull = mViewModel.getCurrYktInfo() != null && mViewModel.getCityInfoVal() != null
                if (!notNull) {
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_other_service", "1048350016"))
                    if (GlobalFlags.enabled) {
                        throw AssertionError("jump line page param error")
                    } else {
                        LogUtil.logError("", "jump line page param error")
                    }
                }
            }
            R.id.tv_city_name -> {
                //扫码页面城市点击
                jumpToCityList()
            }
        }
    }

    /**
     * The view from super is discarded. initUI must run before initData because initData may use
     * mRadioGroup and the dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_main, container, false)
        initUI(rootView)
        initData()
        return rootView
    }

    /**
     * Delivered on the main thread, and only while registered between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        when (event) {
            is CCMQRCodeView.QRCodeEvent -> {
                fetchQrCode(true)
            }
            is CCMBusiCommonChildView.BusiChildEvent -> {
                // Any child event type other than 1 first resets the busi view to mode 1 with no
                // bundle; every child event then fetches without forcing.
                if (event.type != 1) {
                    mBusiView?.setMode(1, null)
                }
                fetchQrCode(false)
            }
            is CCMBanner.BannerEvent -> {
                // Type 1 closes the banner: it clears the notice or ad and tells the matching
                // repository to close it for the current card. Type 2 opens the notice or ad
                // detail.
                if (event.type == 1) {
                    val extra = event.extra
                    if (extra is NoticeInfo) {
                        showNotice(null)
                        mNoticeRepository.close(mViewModel.getCurrYktInfo()?.yktId)
                    } else if (extra is ADBannerInfo) {
                        mBannerContainer.setData(null as ADBannerInfo?)
                        mADRepository.close(mViewModel.getCurrYktInfo()?.yktId)
                    }
                } else if (event.type == 2) {
                    val extra = event.extra
                    if (extra is NoticeInfo) {
                        jumpToNoticeDetail(extra)
                    } else if (extra is ADBannerInfo) {
                        jumpToADDetail(extra)
                    }
                }
            }
            is NoticeRepository.Event -> {
                LogUtil.logDebug(TAG, "notice info load finish")
                showNotice(event.extra)
            }
            is ADRepository.Event -> {
                // An ad is shown only if it belongs to the current card, so a late result for a
                // previous card is ignored.
                if (event.extra.yktId == mViewModel.getCurrYktInfo()?.yktId) {
                    mBannerContainer.setData(event.extra)
                }
            }
            is CardLoopManager.LoopEvent -> {
                // Loop event types: 1 shows station info, 2 forces a new code, 3 shows payment
                // success and 4 expires the login; any other type is ignored.
                when (event.type) {
                    1 -> {
                        showStationInfo(event.extra as? StationInfo)
                    }
                    2 -> {
                        fetchQrCode(true)
                    }
                    3 -> {
                        showPaySuccess(event.extra as? PayInfo)
                    }
                    4 -> {
                        EventBus.getDefault().post(LoginSessionExpireEvent())
                    }
                }
            }
            is CityListDataRepository.CityListChangedEvent -> {
                // Type 1 reruns the location logic; type 2 refreshes the city name only while the
                // city text is still empty.
                when (event.type) {
                    1 -> {
                        refreshYktByLocation()
                    }
                    2 -> {
                        if (mCityText.text.isNullOrEmpty()) {
                            refreshCityName()
                        }
                    }
                }
            }
            is PaySuccessView.Event -> {
                // Closing the payment screen hides it, restores the bar mode and fetches a fresh
                // code, because the loop was stopped when the screen appeared.
                getPaySuccessView().visibility = View.GONE
                (activity as? MainActivity)?.setStateBarMode(true)
                fetchQrCode(false)
            }
            is LoginSuccessEvent -> {
                fetchQrCode(false)
            }
            is ScreenShotEvent -> {
                // The refresh timer and card loop are stopped, the code is replaced by the warning
                // (busi mode 5, button type 2), and the screenshot is reported.
                stopLoop()
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.capture_warning_title))
                bundle.putString("sub_title", getString(R.string.capture_warning_hint))
                bundle.putInt("button_type", 2)
                mBusiView?.setMode(5, bundle)
                UserAction.onUserAction("Screen_Shot", true, -1L, -1L, null, false, false)
            }
            is YktChangeEvent -> {
                initYkt("YktChangeEvent")
            }
            is XGEvent -> {
                // The registered flag is recomputed, and tags are set only if both a card and a
                // city are already known.
                mIsXGRegistered = !TextUtils.isEmpty(CCMApplication.mClientId)
                mViewModel.getCurrYktInfo()?.let {
                    LogUtil.logDebug(TAG, "cityinfo: ${mViewModel.getCityInfoVal()}")
                    mViewModel.getCityInfoVal()?.let { cityInfo ->
                        setXGTags(cityInfo.cityCode, it.yktId)
                    }
                }
            }
            is BusinessEvent -> {
                // This branch only changes the selected card; it does not fetch or refresh the
                // city or banners itself.
                if (event.type == 1 && event.extra is YktInfo) {
                    mViewModel.setYktInfo(event.extra as? YktInfo?)
                    LogUtil.logDebug(TAG, "ykttabs yktinfo: ${mViewModel.getCurrYktInfo()}")
                }
            }
        }
    }

    /**
     * Resets the throttle, then fetches if the user is logged in and the card is enabled;
     * otherwise it opens the city list or posts login expiry. The city name and line tab are
     * refreshed in every case. Notices and ads are then requested for the card, with the city info
     * filled in first if it is missing.
     */
    private fun initYkt(from: String) {
        LogUtil.logDebug(TAG, "initYkt From $from")
        mLastFetchTime = 0
        val loginSuccess = BusinessHelper.isLoggedIn(CCMApplication.getCCMApplicationContext())
        if (loginSuccess) {
            if (mServerConfigManager.isYktEnable(mViewModel.getCurrYktInfo())) {
                fetchQrCode(false)
            } else {
                jumpToCityList()
            }
        } else {
            //link to login
            EventBus.getDefault().post(LoginSessionExpireEvent())
        }
        refreshCityName()
        setLineTabAfterSetYkt()
        mViewModel.getCurrYktInfo()?.let {
            //更新公告和广告信息
            if (mViewModel.getCityInfoVal() == null) {
                mViewModel.setCityInfo(mCityListDataRepository.findCityByYktId(it.yktId))
            }
            mNoticeRepository.loadData(CCMApplication.getCCMApplicationContext(),
                    it.yktId, mViewModel.getCityInfoVal()?.cityCode)
            mADRepository.loadData(CCMApplication.getCCMApplicationContext(), it.yktId, mViewModel.getCityInfoVal()?.cityCode)
        }
    }

    /**
     * Unregisters before stopping the loop, so no event can restart a fetch after the pause;
     * screen brightness is also restored.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        stopLoop()
        (activity as? MainActivity)?.resetScreenBright()
    }

    /**
     * After returning from the card-opening page with removed cities, the card is restored from
     * the last entry and the flag and list are reset before initYkt runs. The status bar mode is
     * true unless the payment success view is visible; it is also true when that view was never
     * inflated.
     */
    override fun onResume() {
        super.onResume()
        BusinessHelper.registerEventBus(this)
        (activity as? MainActivity)?.setScreenBrightMax()
        BarStyleUtils.setBarStyle(activity, null)
        val removedCities = mViewModel.getRemovedCities()
        if (mFromOpenpage && removedCities.isNotEmpty()) {
            mViewModel.setYktInfo(mCityListDataRepository.findYktInfo(removedCities.last()))
            mFromOpenpage = false
            removedCities.clear()
        }
        initYkt("onResume")
        (activity as? MainActivity)?.setStateBarMode(mPaySuccessView?.visibility != View.VISIBLE, R.id.mainFragment)
    }

    /**
     * Cancels the refresh timer and stops the shared CardLoopManager loop; on a repeated call the
     * null check skips the cancel and only the loop is stopped again.
     */
    private fun stopLoop() {
        if (mTimerJob != null) {
            mTimerJob?.apply { cancel() }
            mTimerJob = null
        }
        CardLoopManager.getInstance().stopLoop()
    }
}

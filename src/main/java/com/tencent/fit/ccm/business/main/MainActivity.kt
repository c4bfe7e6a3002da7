/*
 * Main screen activity. Its lateinit repositories and managers are read right after
 * super.onCreate, so they must be set by then, and the base class's injectWrapper is what runs
 * before. It creates MainViewModel in its own ViewModelStore, so hosted fragments asking through
 * the activity get the same instance. It starts the city and config loads, inflates the layout,
 * and subscribes to EventBus until onDestroy. Fragments call its public methods for card tabs,
 * status bar, brightness and mini program pages. Incoming events switch pages through the
 * navigation controller, which waits until the activity is resumed.
 */
package com.tencent.fit.ccm.business.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.business.line.LineActivity
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.business.main.event.BusinessEvent
import com.tencent.fit.ccm.business.main.event.YktChangeEvent
import com.tencent.fit.ccm.business.main.event.ChangePageEvent
import com.tencent.fit.ccm.business.main.event.DebtEvent
import com.tencent.fit.ccm.business.main.event.LoginSessionExpireEvent
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel
import com.tencent.fit.ccm.business.wx.event.WxEvent
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.CityRepository
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.fit.ccm.config.UiConfigManager
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.utils.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: hosts the main navigation graph (code page, open page, city list, notices, debt, account pages),
 * owns the MainViewModel its fragments share, and does what the fragments ask of the screen (card tabs, status bar,
 * brightness, line page, opening a card or paying a debt through the mini program, login).
 */
class MainActivity : BusinessBaseActivity() {
    lateinit var cityListDataRepository: CityListDataRepository
    lateinit var cityRepository: CityRepository
    lateinit var serverConfigManager: ServerConfigManager
    lateinit var uiConfigManager: UiConfigManager

    private lateinit var mViewModel: MainViewModel
    private var mCardGuideView: ConstraintLayout? = null
    /**
     * Number of card tabs last built. setCardGuideView and setCardFragmentTabs may run in either
     * order, so both apply the same more-than-one rule using this count.
     */
    private var mTabCount = 0

    /**
     * Looked up on every read, and the cast throws if nav_host_fragment is missing, so use it only
     * after setContentView.
     */
    private val mNavController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keyed to this activity's store, so any fragment asking with the activity gets this same
        // MainViewModel.
        mViewModel = ViewModelProvider(viewModelStore, ViewModelFactory.getInstance()).get(MainViewModel::class.java)
        // The cities (cached ones at once) and the server config the pages check cards against.
        cityListDataRepository.init(this)
        serverConfigManager.loadConfig(this)
        setContentView(R.layout.activity_main)
        // Registered last, once the view model and layout exist, because onEvent uses both.
        BusinessHelper.registerEventBus(this)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate. Without it, EventBus would keep a reference to
        // the destroyed activity and keep delivering to it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The guide line holds the card tabs; it shows once a city has more than one card. */
    fun setCardGuideView(view: ConstraintLayout) {
        mCardGuideView = view
        // With a count of 1 the line is hidden, and with 2 it is shown. Before any tabs are built
        // the count is 0, so it starts hidden.
        view.visibility = if (mTabCount > 1) View.VISIBLE else View.GONE
    }

    /** One tab per card; checking one posts BusinessEvent(type, card) for the page that set the tabs up. */
    fun setCardFragmentTabs(context: Context?, yktList: List<YktInfo>, selectedYktId: String, radioGroup: RadioGroup, type: Int) {
        if (context == null) return
        // The listener is dropped first so that clearing and re-checking tabs below posts no
        // BusinessEvent for a card the user did not pick.
        radioGroup.setOnCheckedChangeListener(null)
        radioGroup.removeAllViews()
        for (ykt in yktList) {
            val tab = RadioButton(context)
            // A generated id lets check and findViewById tell the tabs apart, since a new
            // RadioButton has no id.
            tab.id = View.generateViewId()
            tab.text = ykt.name
            tab.tag = ykt
            radioGroup.addView(tab)
            // When no card matches selectedYktId, no tab ends up checked. With duplicate ids, the
            // last matching tab stays checked.
            if (ykt.yktId == selectedYktId) {
                radioGroup.check(tab.id)
            }
        }
        // The tag carries the card, so no index lookup is needed. BusinessEvent is posted first,
        // then YktChangeEvent for listeners of any card change.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            (group.findViewById<View>(checkedId)?.tag as? YktInfo)?.let {
                EventBus.getDefault().post(BusinessEvent(type, it))
                EventBus.getDefault().post(YktChangeEvent())
            }
        }
        mTabCount = yktList.size
        mCardGuideView?.visibility = if (mTabCount > 1) View.VISIBLE else View.GONE
    }

    fun jumpToLinePage(cityCode: String?, cityName: String?, yktId: String?) {
        // Any of the three extras may be null, and the keys must match what the line page reads.
        val intent = Intent(this, LineActivity::class.java)
        intent.putExtra("city_code", cityCode)
        intent.putExtra("city_name", cityName)
        intent.putExtra("ykt_id", yktId)
        ActivityLauncher.startActivity(this, intent)
    }

    /**
     * Normal mode colours the status bar for the shown page (the primary colour on the code page), otherwise dark
     * under the pay result; a page id given applies it only while that page is shown.
     */
    @JvmOverloads
    fun setStateBarMode(normal: Boolean, destinationId: Int = 0) {
        // Example: setStateBarMode(true, R.id.mainFragment) while the city list is shown returns
        // without touching the bar. With 0, the colour is always applied.
        if (destinationId != 0 && mNavController.currentDestination?.id != destinationId) return
        // The shown page is the nav host's primary navigation fragment. It can be null and is
        // passed to getPrimaryColor as is.
        val page = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
        val color = if (normal) BusinessHelper.getPrimaryColor(this, page) else Color.BLACK
        BarStyleUtils.setStatusBarColor(this, color)
    }

    /** Loads the current card's UI config into the view model (from cache; a stale one is refreshed for later). */
    fun getThemeData() {
        // Without a current card nothing happens, and the previous UI config stays in the view
        // model.
        mViewModel.getCurrYktInfo()?.let {
            mViewModel.setUiConfigInfo(uiConfigManager.getUiConfigInfo(this, it))
        }
    }

    fun setScreenBrightMax() {
        // FULL forces this window to maximum brightness. NONE, in resetScreenBright, hands control
        // back to the system setting, and only this window is ever affected.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)
    }

    fun resetScreenBright() {
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    private fun setScreenBrightness(brightness: Float) {
        val params = window.attributes
        params.screenBrightness = brightness
        // Assigning the attributes back is what applies the change; editing the returned params
        // alone has no effect.
        window.attributes = params
    }

    fun showCityList() {
        // The destination check plus launchSingleTop keeps repeated taps from stacking a second
        // city list.
        if (mNavController.currentDestination?.id != R.id.cityListFragment) {
            mNavController.navigate(R.id.cityListFragment, null,
                    BusinessHelper.createSlideInRightAnim().setLaunchSingleTop(true).build())
        }
    }

    /** Opens the open-card (verify) page of the mini program for the current card. */
    fun openCard(needNewOpen: Boolean) {
        // Without a current card nothing opens. A missing city passes a null city code to the path
        // builder.
        val ykt = mViewModel.getCurrYktInfo() ?: return
        val path = BusinessHelper.buildVerifyPagePath(this, ykt, mViewModel.getCityInfoVal()?.cityCode, needNewOpen)
        BusinessHelper.openMiniProgram(this, path, "YOUR_MINI_PROGRAM_ID", 0)
    }

    /** Opens the debt page of the mini program for the current card. */
    fun payDebt() {
        val ykt = mViewModel.getCurrYktInfo() ?: return
        // The open id from preferences goes into the path as well. As in openCard, there is no
        // action without a current card.
        val path = BusinessHelper.getDebtPagePath(ykt, BusinessHelper.getOpenId(this), mViewModel.getCityInfoVal()?.cityCode)
        BusinessHelper.openMiniProgram(this, path, "YOUR_MINI_PROGRAM_ID", 0)
    }

    fun showLoginPage() {
        ActivityLauncher.startActivity(this, LoginActivity::class.java)
        // The main screen is finished so it is not left underneath the login page.
        finish()
    }

    private fun showMainPage() {
        // popUpTo mainFragment, non-inclusive, drops every page above it. The user lands on the
        // existing main page instead of a new copy stacked on top.
        if (mNavController.currentDestination?.id != R.id.mainFragment) {
            mNavController.navigate(R.id.mainFragment, null,
                    NavOptions.Builder().setPopUpTo(R.id.mainFragment, false).setLaunchSingleTop(true).build())
        }
    }

    /**
     * Runs on the main thread whatever thread posted. With EventBus's default event inheritance
     * every BaseEvent subclass arrives here, and types not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        when (event) {
            is ChangePageEvent -> {
                // Without a Bundle extra the whole event is dropped, page switch included.
                val params = event.extra as? Bundle ?: return
                // A missing ykt_id is searched as an empty id. If no card is found, the current
                // card and city stay, but the main page is still shown.
                cityListDataRepository.findYktInfo(params.getString("ykt_id") ?: "")?.let {
                    mViewModel.setYktInfo(it)
                    mViewModel.setCityInfo(cityListDataRepository.findCityByYktId(it.yktId))
                }
                // launchWhenResumed holds the navigation until the activity is resumed, since
                // events can arrive while it is in the background.
                lifecycleScope.launchWhenResumed { showMainPage() }
            }
            is DebtEvent -> {
                // A non-Parcelable extra puts null under mini_pro_param.
                val args = Bundle().apply { putParcelable("mini_pro_param", event.extra as? Parcelable) }
                lifecycleScope.launchWhenResumed {
                    // Skipped when the debt page is already shown, so that page keeps its original
                    // arguments.
                    if (mNavController.currentDestination?.id != R.id.debtFragment) {
                        mNavController.navigate(R.id.debtFragment, args)
                    }
                }
            }
            is LoginSessionExpireEvent -> {
                // Login info is cleared before leaving, so the login page starts without the
                // expired session.
                BusinessHelper.clearLoginInfo(this)
                showLoginPage()
            }
            is WxEvent -> {
                // 2 trust-pay result, 3 back from WeChat without a result, 4 the mini program's answer: the main page
                // fetches the card's state again.
                LogUtil.logDebug(logTag, "WxEvent ${event.type}")
                // Example: type 1 or 5 is only logged and changes no page.
                if (event.type in 2..4) {
                    lifecycleScope.launchWhenResumed { showMainPage() }
                }
            }
        }
    }
}

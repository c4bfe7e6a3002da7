/*
 * Shows a selectable list of cities and their transit cards, built by merging the repository's
 * cities with a server config in JSON. initUI builds the header and listeners, then initData
 * starts the repository and calls refreshCityList. That applies the cached config first, then
 * requests a fresh copy whose callback merges again. Each merge rebuilds compatCityInfoList, sorts
 * it and hands it to refreshUI, which updates the views on the main thread. The list is shared
 * with the HTTP callback and the search click under the fragment's own monitor. EventBus events,
 * received only between onResume and onPause, retrigger refreshes or handle card taps.
 */
package com.tencent.fit.ccm.business.city.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tencent.fit.ccm.AppUrls
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.PinyinHelper
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.city.adapter.CardViewHolder
import com.tencent.fit.ccm.city.adapter.CityCardAdapter
import com.tencent.fit.ccm.city.adapter.CityListAdapter
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.CityRepository
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.fit.ccm.data.model.CCMCityInfo
import com.tencent.fit.ccm.data.model.CityConfigInfo
import com.tencent.fit.ccm.data.model.CompatCityInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.fit.ccm.widget.CCMNoNetworkView
import com.tencent.fit.ccm.widget.SearchHeaderView
import com.tencent.fit.ccm.widget.indexablelistview.IndexableExpandableListView
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.DisplayUtils
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.MainHandler
import com.tencent.txccm.base.utils.PreferenceUtils
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class CityListFragment : TitleBarFragment() {

    private lateinit var cityListView: IndexableExpandableListView

    private lateinit var currentCityName: TextView

    private lateinit var noDataView: View

    private lateinit var adapter: CityListAdapter

    private lateinit var currentCityContainer: View

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private var compatCityInfoList: ArrayList<CompatCityInfo>? = null

    private lateinit var viewModel: MainViewModel

    @Inject
    lateinit var mServerConfigManager: ServerConfigManager
    @Inject
    lateinit var mCityListDataRepository: CityListDataRepository

    /**
     * Created once and reused for every config request. The raw response is cached only after
     * compatConfig returns, so the next refreshCityList can show it before the network answers.
     */
    private val locationConfigCallBack by lazy {
        object : HttpEngine.TextCallback {
            override fun onSuccess(requestId: Int, result: String) {
                LogUtil.logDebug(logTag, "location config onBLCallbackSuccess: $result")
                // Runs on the callback's thread; refreshUI posts the view work to the main
                // handler.
                compatConfig(JSONObject(result))
                PreferenceUtils.putString(context, "cache", "location_config", result)
            }

            override fun onError(requestId: Int, errCode: Int, errMsg: String) {
                LogUtil.logError(logTag, "location config onBLCallbackFailure: $errMsg")
                // Blocks the callback thread until the main thread has updated the view. The spinner
                // stops, and the empty view shows when no merged list exists or it is empty.
                runBlocking(Dispatchers.Main) {
                    swipeRefreshLayout.isRefreshing = false
                    if (compatCityInfoList.isNullOrEmpty()) {
                        noDataView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun initSearchHeader(context: Context) {
        // Inflated without a parent, because addHeaderView attaches it to the list.
        currentCityContainer = View.inflate(context, R.layout.city_list_type_header, null)
        currentCityName = currentCityContainer.findViewById(R.id.city_name)
        // Needs currentCityContainer and currentCityName assigned first, since refreshLocation
        // reads both.
        refreshLocation()
        cityListView.addHeaderView(currentCityContainer)
    }

    /**
     * Merges the server config of each card into the city list; a card without
     * a matching entry gets an empty config.
     */
    @Synchronized
    private fun compatConfig(rawConfig: JSONObject?) {
        // If the repository has no cities, the old list is kept and is only re-sorted and re-shown
        // below.
        getCityListDataRepository().getCities()?.let { cities ->
            LogUtil.logDebug(logTag, "getCityList: $cities")
            compatCityInfoList?.clear()
            // A missing config or missing "data" array leaves this new list empty, so the UI shows
            // no cities.
            compatCityInfoList = arrayListOf()
            rawConfig?.optJSONArray("data")?.let { dataArray ->
                for (city in cities) {
                    val configList = arrayListOf<CityConfigInfo>()
                    for (yktInfo in city.yktList) {
                        var hasCityConfig = false
                        // Every entry of the data array is checked. If two entries both hold
                        // cityCode then yktId, the card gets two configs.
                        for (i in 0 until dataArray.length()) {
                            val item = dataArray.optJSONObject(i) ?: continue
                            val cityConfig = item.optJSONObject(city.cityCode) ?: continue
                            val serverItem = cityConfig.optJSONObject(yktInfo.yktId) ?: continue
                            configList.add(CityConfigInfo.parse(serverItem, yktInfo.yktId))
                            hasCityConfig = true
                        }
                        if (!hasCityConfig) {
                            // A card with no server entry still gets one config, parsed from an
                            // empty object, so each card keeps a configuration.
                            configList.add(CityConfigInfo.parse(JSONObject(), yktInfo.yktId))
                        }
                    }
                    compatCityInfoList?.add(CompatCityInfo(city, configList))
                }
            }
        }
        compatCityInfoList?.let {
            LogUtil.logDebug(logTag, "mCompatCityInfoList$it")
            // Nulls come first, then pinyin order, before the list reaches the adapter.
            it.sortWith(CompatCityComparator())
            refreshUI(it)
        }
    }

    private fun getCityListDataRepository(): CityRepository {
        return mCityListDataRepository
    }

    /**
     * Returns the first merged entry whose city name matches the repository's current city. It
     * returns null when there is no current city, no list or no match.
     */
    private val locationCompatCityInfo: CompatCityInfo?
        @Synchronized get() {
            getCityListDataRepository().getCurrentCity()?.let { current ->
                compatCityInfoList?.let { l ->
                    var locationResult: CompatCityInfo? = null
                    for (compatCityInfo in l) {
                        if (compatCityInfo.ccmCityInfo.cityName == current.cityName) {
                            locationResult = compatCityInfo
                            break
                        }
                    }
                    return locationResult
                }
            }
            return null
        }

    private fun initData() {
        // The spinner stays on until refreshUI or the callback's onError turns it off.
        swipeRefreshLayout.isRefreshing = true
        // Requires the fragment to be attached, because context is force-unwrapped.
        this@CityListFragment.getCityListDataRepository().init(context!!)
        refreshCityList()
    }

    private fun refreshCityList() {
        // When the repository has no cities yet, nothing is requested. A later type-2
        // CityListChangedEvent retries.
        this@CityListFragment.getCityListDataRepository().getCities()?.let {
            noDataView.visibility = View.GONE
            // The cached config is merged first, so a list appears before the network request
            // returns.
            val raw = PreferenceUtils.getString(context, "cache", "location_config", "")
            if (raw.isNotEmpty()) {
                LogUtil.logDebug(logTag, "isNotEmpty")
                compatConfig(JSONObject(raw))
            }
            requestLocationConfig()
        }
    }

    private fun refreshHeader() {
        // Each call gives the header's RecyclerView a new layout manager and adapter. It returns
        // early if the fragment has no activity.
        val recyclerView = currentCityContainer.findViewById<RecyclerView>(R.id.rv_card_list)
        val hostingActivity = activity ?: return
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = CityCardAdapter(hostingActivity)
        recyclerView.adapter = adapter
        // May pass null when the current city is not in the merged list.
        adapter.setCityInfo(locationCompatCityInfo)
    }

    private fun refreshLocation() {
        // Starts from the empty-name text with the notice visible, then refines both only if the
        // repository knows a current city.
        currentCityName.text = getString(R.string.location_city, "")
        val notice = currentCityContainer.findViewById<TextView>(R.id.tv_notice)
        notice.visibility = View.VISIBLE
        getCityListDataRepository().getCurrentCity()?.let { current ->
            if (!TextUtils.isEmpty(current.cityName)) {
                currentCityName.text = getString(R.string.location_city, current.cityName)
                notice.setText(R.string.current_city_not_support)
                // The notice hides only when name, code and at least one card are present. A city
                // named but with an empty code keeps showing current_city_not_support.
                if (!TextUtils.isEmpty(current.cityCode) && current.yktList.isNotEmpty()) {
                    notice.visibility = View.GONE
                }
            } else {
                notice.setText(R.string.cannot_get_location)
            }
        }
    }

    private fun requestLocationConfig() {
        LogUtil.logDebug(logTag, "requestLocationConfig: ")
        val url = AppUrls.INSTANCE.confUrl
        // The only query parameter sent with the config URL.
        val builder = StringBuilder().append("max_age=1000")
        HttpEngine.getInstance(context).getTextWithQuery(url, builder.toString(), locationConfigCallBack)
    }

    private fun setListener() {
        // Expanding one group collapses all the others, so at most one group stays open.
        cityListView.setOnGroupExpandListener { groupPosition ->
            for (i in 0 until adapter.groupCount) {
                if (groupPosition != i) {
                    cityListView.collapseGroup(i)
                }
            }
        }

        currentCityContainer.findViewById<SearchHeaderView>(R.id.shv_city_list)?.run {
            setTextViewOnClickListener {
                // Takes the same lock as compatConfig, so the list is not rebuilt while it is
                // packed into the arguments.
                synchronized(this@CityListFragment) {
                    val args = Bundle()
                    compatCityInfoList?.let { city ->
                        args.putParcelableArrayList("extra_list", city)
                    }
                    // Navigates even when no list exists yet, just without the "extra_list"
                    // argument.
                    navController.navigate(R.id.cityListSearchFragment, args)
                }
            }
        }
    }

    private fun showUpdateDialog() {
        // Guards against showing the same dialog twice.
        if (!updateDialog.isShowing) {
            showDialog(updateDialog)
        }
    }

    override fun initUI(rootView: View) {
        mTitleBar.centerTitle()
        mTitleBar.title.setTextColor(this@CityListFragment.resources.getColor(R.color.main_content_color))
        cityListView = rootView.findViewById(R.id.city_list_view)
        noDataView = rootView.findViewById(R.id.emptyview)
        val context = rootView.context
        adapter = CityListAdapter(context, cityListView)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        // Pull-to-refresh is disabled; the layout is used only for its spinner.
        swipeRefreshLayout.isEnabled = false
        val screenWidth = DisplayUtils.getScreenWidth(rootView.context)
        // Puts the group indicator in a 30-pixel band near the right edge. A width of 1080 gives
        // 1040 to 1070.
        cityListView.setIndicatorBounds(
            screenWidth - 40,
            screenWidth - 10
        )
        // Order matters: the header must exist before setListener looks up its search view, and
        // initData runs last so its callbacks find every view ready.
        initSearchHeader(rootView.context)
        setListener()
        initData()
    }

    override fun getTitle(): String {
        return getString(R.string.change_card)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_city_list
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity's store, so other fragments of the same activity share this
        // MainViewModel. It fails if there is no activity.
        viewModel = ViewModelProvider(activity!!.viewModelStore, ViewModelFactory.getInstance())
                .get(MainViewModel::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        // A no-network event refreshes by default; its branch below may cancel that.
        var refreshData = event is CCMNoNetworkView.Event
        when (event) {
            is CityListDataRepository.CityListChangedEvent -> {
                when (event.type) {
                    // city list update finished
                    2 -> {
                        // The update ended without cities, so the empty view shows; otherwise the
                        // list is re-merged below.
                        if (this@CityListFragment.getCityListDataRepository().getCities() == null) {
                            noDataView.visibility = View.VISIBLE
                        } else {
                            refreshData = true
                        }
                    }
                    // location changed
                    1 -> {
                        refreshLocation()
                    }
                }
            }
            is CardViewHolder.Event -> {
                (event.extra as? Bundle)?.run {
                    val yktId: String = this.getString("ykt_id")
                    val cityInfo: CCMCityInfo = this.getParcelable("city_info")
                    getCityListDataRepository().findYktInfo(yktId)?.let { yktInfo ->
                        if (yktInfo.status == "1") {
                            mServerConfigManager.let { manager ->
                                val configInfo = manager.getConfigInfo()
                                // With no config, or a card id not listed in cityCodes, the card
                                // is stored in the shared view model and the main screen opens. A
                                // missing config also triggers loadConfig first.
                                if (configInfo == null || !configInfo.cityCodes.contains(yktInfo.yktId)) {
                                    if (configInfo == null) {
                                        manager.loadConfig(CCMApplication.getCCMApplicationContext())
                                    }
                                    viewModel.setYktInfo(yktInfo)
                                    viewModel.setCityInfo(cityInfo)
                                    navController.navigate(
                                        R.id.mainFragment,
                                        Bundle().apply {
                                            putInt("extra_from", R.id.cityListFragment)
                                        }, BusinessHelper.createSlideInRightAnim().build()
                                    )
                                    // Returning here also skips the refresh at the end of onEvent.
                                    return
                                }
                                // With a version code of 100 and a minVersion of "120", the update
                                // dialog shows instead of any navigation.
                                if (CommonUtils.getVersionCode(this@CityListFragment.context) < Integer.parseInt(
                                        configInfo.minVersion
                                    )
                                ) {
                                    showUpdateDialog()
                                    return
                                }
                            }
                        }
                        // Reached when the card is not enabled, or when the enabled card is listed
                        // and the version check did not stop it.
                        showJumpMiniProDialog(yktInfo)
                    }
                }
            }
            is CCMNoNetworkView.Event -> getCityListDataRepository().getCurrentCity() ?: run {
                swipeRefreshLayout.isRefreshing = true
                getCityListDataRepository().init(CCMApplication.getCCMApplicationContext())
                refreshData = false
            }
        }
        if (refreshData) {
            refreshCityList()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        BusinessHelper.registerEventBus(this)
    }

    private fun showJumpMiniProDialog(yktInfo: YktInfo) {
        if (!cityNotSupportDialog.isShowing) {
            // The tag carries the tapped card to whatever handles the dialog.
            cityNotSupportDialog.messageView.tag = yktInfo
            showDialog(cityNotSupportDialog)
        }
    }

    private fun refreshUI(list: List<CompatCityInfo>?) {
        // The current city is left out of the main list because the header shows it.
        val currentLocationCity = this.locationCompatCityInfo
        val showList = list?.filter { it.ccmCityInfo.cityName != currentLocationCity?.ccmCityInfo?.cityName }
        // Posted to the main handler because compatConfig may run on the HTTP callback's thread.
        MainHandler.getHandler().post(Runnable {
            swipeRefreshLayout.isRefreshing = false
            adapter.setData(showList,
                    getCityListDataRepository().getCityNames())
            cityListView.setIndexableAdapter(adapter)
            refreshHeader()
        })
    }

    class CompatCityComparator : Comparator<CompatCityInfo> {
        override fun compare(lhs: CompatCityInfo?, rhs: CompatCityInfo?): Int {
            when {
                // Uses equals, so equal entries compare as 0 before the null checks; null city
                // names sort as empty strings.
                lhs == rhs -> return 0
                lhs == null -> return -1
                rhs == null -> return 1
                else -> {
                    val l = PinyinHelper.toPinyin(lhs.ccmCityInfo.cityName ?: "")
                    val r = PinyinHelper.toPinyin(rhs.ccmCityInfo.cityName ?: "")
                    return l.compareTo(r)
                }
            }
        }
    }
}

/*
 * Lets the user search a list of cities, handed in through the fragment arguments, by Chinese
 * name, pinyin or pinyin initials, and by the names of each city's ykt configs. The results are
 * shown in a RecyclerView. initUI binds the views, reads the list and wires text changes to
 * search. search filters on a background coroutine and posts the result back to the UI thread.
 * Card clicks arrive as EventBus events only between onResume and onPause. onEvent then stores the
 * choice in the activity-scoped MainViewModel and navigates, or shows an update dialog or a
 * mini-program dialog.
 */
package com.tencent.fit.ccm.business.city.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.city.adapter.CardViewHolder
import com.tencent.fit.ccm.city.adapter.CityListSearchAdapter
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.fit.ccm.data.model.CCMCityInfo
import com.tencent.fit.ccm.data.model.CityConfigInfo
import com.tencent.fit.ccm.data.model.CompatCityInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.PinyinHelper
import com.tencent.fit.ccm.widget.SearchHeaderView
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.widget.NoResultView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CityListSearchFragment : TitleBarFragment() {

    private lateinit var cityListRecyclerView: RecyclerView
    private lateinit var searchAdapter: CityListSearchAdapter
    private lateinit var searchHeaderView: SearchHeaderView
    private lateinit var noResultView: NoResultView

    /**
     * Must be assigned before onEvent runs, since it is lateinit and read there without a check.
     */
    public lateinit var serverConfigManager: ServerConfigManager

    /**
     * Stays null until initData reads "extra_list"; while it is null, search returns without
     * touching the views.
     */
    private var cityInfoList: ArrayList<CompatCityInfo>? = null
    private lateinit var viewModel: MainViewModel

    /**
     * Must be assigned before any non-empty search or event, since both filtering and onEvent look
     * up ykt entries through it.
     */
    public lateinit var cityListDataRepository: CityListDataRepository

    /**
     * Used only to clear the adapter on an empty key; background searches build their own list, so
     * the UI-thread copy is never shared with a coroutine.
     */
    private val filterResult = ArrayList<CompatCityInfo>()

    /**
     * Appends matches to filterResult and returns that same list. A city whose name matches keeps
     * all its configs. Otherwise it is added as a new CompatCityInfo holding only the configs
     * whose ykt name matches. For example, a city with two configs where one ykt name contains the
     * key yields an entry with that one config. A city with no match is dropped.
     */
    private fun filterSearchResult(
        cityInfoList: List<CompatCityInfo>,
        filterResult: ArrayList<CompatCityInfo>,
        search: String,
    ): List<CompatCityInfo> {
        cityInfoList.forEach {
            val name = it.ccmCityInfo.cityName
            // The direct check is a case-sensitive substring test; a null name fails it and also
            // fails the pinyin check.
            if (name?.contains(search) ?: false || isContainsPYKeyWord(name, search)) {
                filterResult.add(it)
            } else {
                var list = ArrayList<CityConfigInfo>()
                for (cityConfigInfo in it.configList) {
                    val ykt = cityListDataRepository.findYktInfo(cityConfigInfo.yktId)
                    val yktName = ykt?.name
                    if (yktName?.contains(search) ?: false ||
                        isContainsPYKeyWord(yktName, search)
                    ) {
                        list.add(cityConfigInfo)
                    }
                }
                if (list.isNotEmpty()) {
                    filterResult.add(CompatCityInfo(it.ccmCityInfo, list))
                }
            }
        }
        return filterResult
    }

    // `visible` refers to the search results; the no-result view is shown only when they are hidden
    private fun updateNoResultVisibility(visible: Boolean) {
        if (visible) {
            noResultView.visibility = View.GONE
        } else {
            noResultView.visibility = View.VISIBLE
        }
    }

    /**
     * Both sides are lowercased, so "BJ" and "bj" match alike; a hit on either the full pinyin or
     * the initials string counts.
     */
    private fun isContainsPYKeyWord(name: String?, searchKeyword: String): Boolean {
        if (name == null) return false
        val searchKeywordLowerCase = searchKeyword.toLowerCase()
        val namePinyin = PinyinHelper.toPinyin(name).toLowerCase()
        val nameInitials = PinyinHelper.getPinyinInitials(name).toLowerCase()
        return namePinyin.contains(searchKeywordLowerCase) ||
                nameInitials.contains(searchKeywordLowerCase)
    }

    private fun showJumpMiniProDialog(ykt: YktInfo) {
        // Skipped while the dialog is already up, so repeated card taps do not stack dialogs; the
        // ykt rides on the message view's tag for the dialog to read.
        if (!cityNotSupportDialog.isShowing) {
            cityNotSupportDialog.messageView.tag = ykt
            showDialog(cityNotSupportDialog)
        }
    }

    private fun search(searchKey: String) {
        // Before initData has supplied a list, typing does nothing.
        val cityInfoList = this.cityInfoList ?: return
        filterResult.clear()
        if (TextUtils.isEmpty(searchKey)) {  //输入为空
            searchAdapter.updateData(filterResult)
            updateNoResultVisibility(true)
        } else {
            // Filtering runs off the main thread into a list of its own. The adapter and views are
            // updated only through runOnUiThread, and the update is skipped when the fragment has
            // no activity or the key is no longer the one in the search box.
            GlobalScope.launch {
                val result = async {
                    filterSearchResult(
                        cityInfoList,
                        ArrayList(),
                        searchKey
                    )
                }.await()
                activity?.runOnUiThread {
                    // Drops stale results: if "a" is still filtering when the user has typed "ab",
                    // the "a" result arrives, fails this check and is discarded.
                    if (searchKey != searchHeaderView.getText()) return@runOnUiThread
                    val visible = if (result.isNotEmpty()) {
                        searchAdapter.updateData(result)
                        true
                    } else {
                        if (result is ArrayList<*>) {
                            result.clear()
                        }
                        searchAdapter.updateData(result)
                        false
                    }
                    updateNoResultVisibility(visible)
                }
            }
        }
    }

    private fun showUpdateDialog() {
        if (!updateDialog.isShowing) {
            showDialog(updateDialog)
        }
    }

    /**
     * The adapter and layout manager are attached before setListener, so the first text change
     * already finds the views bound.
     */
    override fun initUI(rootView: View) {
        cityListRecyclerView = rootView.findViewById(R.id.recycler_view)
        noResultView = rootView.findViewById(R.id.nsv_city_search)
        searchAdapter = CityListSearchAdapter(rootView.context)
        cityListRecyclerView.layoutManager = LinearLayoutManager(rootView.context)
        searchHeaderView = rootView.findViewById(R.id.shv_city_search)
        cityListRecyclerView.adapter = searchAdapter
        initData()
        setListener()
    }

    private fun initData() {
        cityInfoList = arguments?.getParcelableArrayList("extra_list")
    }

    private fun setListener() {
        searchHeaderView.setCancelBtnOnClickListener {
            navController.navigateUp()
        }
        // Reads the header's current text rather than the callback value, the same text that the
        // stale check compares against.
        searchHeaderView.addEditTextChangedListener { search(searchHeaderView.getText()) }
    }

    override fun getLayoutId(): Int = R.layout.fragment_city_search

    override fun getTitle(): String {
        // Each call to getTitle also recolours the title text, besides returning the string.
        mTitleBar.title.setTextColor(
            ContextCompat.getColor(
                mTitleBar.context,
                R.color.main_content_color
            )
        )
        return getString(R.string.search_city)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses the activity's store, so every fragment of that activity gets this same
        // MainViewModel; activity!! throws if there is no activity.
        viewModel = ViewModelProvider(
            activity!!.viewModelStore,
            ViewModelFactory.getInstance()
        )
            .get(MainViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Events whose extra is not a Bundle are ignored. For status "1", there are three cases. If `yktId`
     * is missing from the config's cityCodes, the ykt and city go to the shared ViewModel and
     * navigation moves to mainFragment. If the installed version is below minVersion, the update
     * dialog is shown. Otherwise, and for every other status, the mini-program dialog is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CardViewHolder.Event) {
        LogUtil.logDebug(logTag, "onEvent: $event")
        val argument = event.extra as? Bundle ?: return
        argument.run {
            val yktId: String = getString("ykt_id")
            // Both "ykt_id" and "city_info" must be present; a missing id ends up as null assigned
            // to a non-null String, which throws.
            val cityInfo: CCMCityInfo = getParcelable<CCMCityInfo>("city_info")

            // An id the repository does not know ends the handling silently, with no dialog.
            cityListDataRepository.findYktInfo(yktId)?.run {
                if (status == "1") {
                    // Without a server config, status "1" returns without navigating or showing
                    // any dialog.
                    val configInfo = serverConfigManager.getConfigInfo() ?: return
                    if (!configInfo.cityCodes.contains(yktId)) {
                        viewModel.setYktInfo(this)
                        viewModel.setCityInfo(cityInfo)
                        with(Bundle()) {
                            // Passes this fragment's destination id so mainFragment can tell where
                            // it was opened from.
                            putInt("extra_from", R.id.cityListSearchFragment)
                            navController.navigate(
                                R.id.mainFragment,
                                this,
                                BusinessHelper.createSlideInRightAnim()
                                    .build()
                            )
                        }
                        return
                    }
                    // minVersion must parse as an integer. For example, an installed version 100
                    // against minVersion "120" shows the update dialog.
                    if (CommonUtils.getVersionCode(context) < configInfo.minVersion.toInt()) {
                        showUpdateDialog()
                        return
                    }
                }
                showJumpMiniProDialog(this)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refreshes the search header whenever the fragment becomes visible again.
        if (!hidden) {
            searchHeaderView.run {
                refresh()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        BusinessHelper.registerEventBus(this)
    }

    companion object
}

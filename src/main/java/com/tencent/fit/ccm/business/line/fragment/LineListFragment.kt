/*
 * Shows the lines of one card scheme as tabs, one scrolling list per group key, with an optional
 * selector that either switches city or filters by region. onCreateView runs initUI, setListener
 * and initData in that order: the views are found first, the LiveData observers are registered
 * next, and only then do the launch extras feed the view model and start the load. Each lineData
 * update rebuilds the parallel tab and page lists and installs a new pager adapter. mCityName, the
 * city code and yktId travel from the extras into the view model and adapters, and city selection
 * changes them and reloads.
 */
package com.tencent.fit.ccm.business.line.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.business.line.LineActivity
import com.tencent.fit.ccm.business.line.adapter.LineAdapter
import com.tencent.fit.ccm.business.line.adapter.TabPagerAdapter
import com.tencent.fit.ccm.business.line.parser.LineCgiParser
import com.tencent.fit.ccm.business.line.viewmodel.LineListViewModel
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.widget.RegionSelectView
import com.tencent.fit.ccm.widget.SearchHeaderView
import com.tencent.txccm.base.utils.DisplayUtils
import com.tencent.txccm.base.utils.ToastHelper
import org.json.JSONObject

/**
 * 线路列表页
 */
class LineListFragment : BusinessBaseFragment() {

    /**
     * Read by initData, isCityType and updateCityRegion but never assigned here, so the owner must
     * set it before the view is created or initData fails with
     * UninitializedPropertyAccessException.
     */
    lateinit var mCityListDataRepository: CityListDataRepository
    private lateinit var mLayoutInflater: LayoutInflater
    /**
     * Kept index-aligned with mTabList: page i shows the lines of the tab titled mTabList[i]; both
     * are cleared and refilled together in updateUI.
     */
    private lateinit var mViewList: ArrayList<View>
    private lateinit var mTabList: ArrayList<String>
    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout
    private lateinit var mSearchHeaderView: SearchHeaderView
    private lateinit var mRegionSelectView: RegionSelectView
    /**
     * Key of the selected tab, used to pick the lines handed to the search page; stays empty until
     * a tab is selected, so a search before that passes null.
     */
    private var mCurVehicleType : String = ""

    /**
     * Starts as the launch city, changes when another city is chosen, and is handed to every
     * LineAdapter created afterwards.
     */
    private var mCityName: String = ""


    private val mViewModel: LineListViewModel by viewModels { ViewModelFactory.getInstance() }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_line_list, container, false)
        initUI(view)
        setListener()
        initData()
        return view
    }

    private fun initUI(rootView: View) {
        mLayoutInflater = LayoutInflater.from(context)
        mTabLayout = rootView.findViewById(R.id.tl_line)
        mViewPager = rootView.findViewById(R.id.vp_line)
        mSearchHeaderView = rootView.findViewById(R.id.shv_line_list)
        mRegionSelectView = rootView.findViewById(R.id.rsv_line)
        mTabLayout.tabMode = TabLayout.MODE_FIXED
    }

    /**
     * Builds one white RecyclerView per map entry, so tab order is the HashMap's iteration order;
     * mode is passed through to each LineAdapter, as lineMode from the loader or 1 for a region
     * filter.
     */
    private fun updateUI(map: HashMap<String, ArrayList<HashMap<String, String>>>, mode:Int) {
        activity?.runOnUiThread {
            mTabList.clear()
            mViewList.clear()
            for (entry in map.entries) {
                mTabList.add(entry.key)
                val recycleView = RecyclerView(activity!!)
                val layoutManager = LinearLayoutManager(activity!!)
                recycleView.setBackgroundColor(Color.WHITE)
                recycleView.layoutManager = layoutManager

                val adapter = LineAdapter(mode, mCityName, entry.key)
                recycleView.adapter = adapter
                adapter.setData(entry.value)
                mViewList.add(recycleView)
            }

            // With zero or one vehicle type the tab bar is hidden, since there is nothing to
            // switch between; with more it is shown again.
            if (mTabList.size <= 1) {
                mTabLayout.visibility = View.GONE
            } else {
                mTabLayout.visibility = View.VISIBLE
            }

            // A new adapter replaces the old one so the pager drops the previous pages;
            // setupWithViewPager then recreates the tabs from the adapter's titles.
            val adapter = TabPagerAdapter(activity!!, mViewList, mTabList)
            mViewPager.adapter = adapter
            mTabLayout.setupWithViewPager(mViewPager)
        }
    }

    /**
     * Fills the selector with city names whose positions match the repository's list; the city
     * list is fetched once here and searched by name on each selection.
     */
    private fun updateCityRegion(list: List<String>?) {
        activity?.runOnUiThread {
            mRegionSelectView.visibility = View.VISIBLE
            mRegionSelectView.setData(list, false)
            mSearchHeaderView.setSelectBtnOnClickListener {
                //添加选中
                mRegionSelectView.selectRegion(mCityName)
            }

            mSearchHeaderView.setSelectBtnText(mCityName)
            val cities = mCityListDataRepository.getCities(mViewModel.yktId)
            mRegionSelectView.setSelectListener(object :RegionSelectView.SelectListener{
                override fun onSelected(pos: Int, name: String) {
                    mSearchHeaderView.setSelectBtnText(name)
                    // If no city has the chosen name, the city code and mCityName keep their old
                    // values, yet the button text changes and the reload still happens.
                    val info = cities?.firstOrNull { name == it.cityName }
                    info?.cityCode?.let { mViewModel.cityCode = it }
                    info?.cityName?.let { mCityName = it }
                    // Shows the loading view before reloading the lines for the newly chosen
                    // city.
                    startLoading("")
                    mViewModel.loadData()
                }

            })
        }
    }


    /**
     * 更新区域信息和过滤显示条目
     */
    private fun updateRegion(data: JSONObject) {
        // Region mode filters lines already loaded instead of reloading; the filtered copy is
        // always shown with mode 1.
        activity?.runOnUiThread {
            mRegionSelectView.visibility = View.VISIBLE
            mRegionSelectView.setSelectListener(object : RegionSelectView.SelectListener{
                override fun onSelected(pos: Int, name: String) {
                    val map: HashMap<String, ArrayList<HashMap<String, String>>>
                    // Position 0 is the "全部线路" entry added below and shows the full data; with no
                    // data loaded yet the selection does nothing.
                    if (pos == 0) {
                        map = mViewModel.lineData.value ?: return
                    } else {
                        map = HashMap()
                        val ld = mViewModel.lineData.value
                        if (ld != null) {
                            // Type为1的条目为区域标题，只保留所选区域下的条目
                            var key = false
                            for (entry in ld.entries) {
                                val list = ArrayList<HashMap<String, String>>()
                                for (item in entry.value) {
                                    // Example: in an entry [title A, x, y, title B, z], choosing A
                                    // keeps [title A, x, y], because a later title with another
                                    // name turns the flag off.
                                    if (item["Type"] == "1" && item["Name"] == name) {
                                        key = true
                                        list.add(item)
                                    } else if (item["Type"] == "1") {
                                        key = false
                                    } else if (key) {
                                        list.add(item)
                                    }
                                }
                                map[entry.key] = list
                            }
                        }
                    }
                    updateUI(map, 1)
                }

            })

            val regions = ArrayList<String>()
            regions.add("全部线路")
            // Parsed names follow the "全部线路" entry, so selector position n is parsed name n-1.
            regions.addAll(LineCgiParser.parseNames(data))
            mRegionSelectView.setData(regions)

            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            // Pushes the pager down 40dp after the region selector has been made visible.
            params.topMargin = DisplayUtils.dpToPx(context, 40f)
            mViewPager.layoutParams = params
        }
    }

    /**
     * The lists are created here, after setListener, before any update can reach updateUI; nothing
     * is loaded unless the activity was started with extras.
     */
    private fun initData() {
        mTabList = ArrayList()
        mViewList = ArrayList()
        val hint = getContext()!!.getResources()!!.getString(R.string.search_line_hint)
        mSearchHeaderView.setHint(hint)
        val intent = getActivity()?.intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // A missing extra becomes an empty string rather than null.
                mViewModel.cityCode = bundle.getString("city_code") ?: ""
                mCityName = bundle.getString("city_name") ?: ""
                mViewModel.yktId = bundle.getString("ykt_id") ?: ""
                if (isCityType()) {
                    var names: ArrayList<String>? = null
                    val cities = mCityListDataRepository.getCities(mViewModel.yktId)
                    if (cities != null) {
                        names = ArrayList<String>(10)
                        for (info in cities) {
                            // A null city name is kept as an empty entry so selector positions
                            // still match the repository's cities.
                            names.add(info.cityName ?: "")
                        }
                    }
                    updateCityRegion(names);
                }

                startLoading("")
                mViewModel.loadData()
            }
        }
    }

    /**
     * 是否为城市分区
     */
    private fun isCityType(): Boolean {
        val cities = mCityListDataRepository.getCities(mViewModel.yktId)
        return cities != null && cities.size > 1
    }

    /**
     * 线路数据返回（或出错）后结束加载提示
     */
    private fun stopLoading() {
        // Called by every observer that delivers a load result (error, picture or lines), but not
        // by the region observer.
        hideLoading()
    }

    /**
     * 重新加载线路前显示加载提示，key为提示文字
     */
    private fun startLoading(key: String) {
        showLoading(key)
    }

    private fun setListener() {
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // A null tab falls back to position 0; the same index selects both the pager page and
            // the vehicle key in mTabList.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: 0
                mViewPager.currentItem = position
                mCurVehicleType = mTabList[position]
            }
        })

        mSearchHeaderView.setTextViewOnClickListener {
             val lineActivity = getContext() as? LineActivity
            lineActivity?.run {
                // Null when no tab has been selected yet or the key is not in the current data.
                val lines = mViewModel.lineData.value?.get(mCurVehicleType)
                showSearchPage(lines)
            }
        }

        // Every error code is handled the same way: stop loading and show the no-message toast.
        mViewModel.errorCode.observe(this, Observer { code: Int ->
            stopLoading()
            ToastHelper.getInstance()
                    .showToast(CCMApplication.getCCMApplicationContext(), R.string.no_message)
        })

        // A picture result stops loading and opens the picture page in LineActivity instead of
        // showing lists.
        mViewModel.picData.observe(this, Observer { value: HashMap<String, String> ->
            stopLoading()
            val activity = getActivity() as? LineActivity
            activity?.showPicturePage(value)
        })

        mViewModel.lineData.observe(this, Observer { value: HashMap<String, ArrayList<HashMap<String, String>>>? ->
            stopLoading()
            // A null value only stops the loading and leaves the current tabs as they are.
            value?.run {
                updateUI(this, mViewModel.lineMode)
            }
        })

        // Region data only sets up the filter selector; the lists themselves arrive through
        // lineData.
        mViewModel.regionData.observe(this, Observer { data: JSONObject ->
            updateRegion(data);
        })

    }

    companion object {
        /**
         * Simple class name, usable as a log tag.
         */
        val TAG = LineListFragment::class.simpleName
    }

}

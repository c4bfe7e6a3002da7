/*
 * Shows the screen for opening the currently selected city card. It binds views from the inflated
 * layout, fills them from the activity-scoped MainViewModel, and passes city-picker and
 * open-button clicks to MainActivity. onAttach must obtain the view model before onCreateView runs
 * initUI, which reads it through initData. While resumed, the fragment listens on the event bus. A
 * type 2 BusinessEvent carrying a YktInfo switches the current card, then either redraws this
 * screen or navigates to the main fragment.
 */
package com.tencent.fit.ccm.business.main.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel
import com.tencent.fit.ccm.business.main.event.BusinessEvent
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.event.BaseEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OpenFragment : BusinessBaseFragment(), View.OnClickListener {

    //一卡通标题
    private lateinit var mYktTitle: TextView
    //中间图片
    private lateinit var mImgBg: ImageView

    private lateinit var mCityName: TextView

    private lateinit var mCardGuideLine: ConstraintLayout
    private lateinit var mRadioGroup: RadioGroup

    //城市配置
    lateinit var mCityListDataRepository: CityListDataRepository
    lateinit var mServerConfigManager: ServerConfigManager

    /**
     * Taken from the activity's ViewModelStore in onAttach, so the card and city state read here
     * are shared with MainActivity.
     */
    private lateinit var mViewModel: MainViewModel

    private fun initUI(rootView: View) {
        mYktTitle = rootView.findViewById(R.id.ykt_name)
        val openHint: TextView = rootView.findViewById(R.id.open_hint)



        mImgBg = rootView.findViewById(R.id.open_bg)
        mCityName = rootView.findViewById<TextView>(R.id.tv_city_name)
        mCardGuideLine = rootView.findViewById(R.id.card_guide_line)
        mRadioGroup = rootView.findViewById(R.id.card_tab_line)

        // Both clickable views route to onClick, which tells them apart by view id.
        mCityName.setOnClickListener(this)

        rootView.findViewById<View>(R.id.btn_open).setOnClickListener(this)

        // Runs last because it writes into mCityName and mRadioGroup, which must already be
        // assigned above.
        initData()
    }

    private fun refreshUI(yktInfo: YktInfo) {
        var imgRes: Int
        // Only the exact type "bus" selects the bus artwork; any other value falls back to the
        // subway image.
        if (yktInfo.type == "bus") {
            imgRes = R.drawable.img_bus_open_bg
        } else {
            imgRes = R.drawable.img_subway_open_bg
        }
        mImgBg.setImageResource(imgRes)

        // Outside MainActivity, the city name and guide view are left as they are, while the image
        // and title below still update.
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            mCityName.text = mViewModel.getCityInfoVal()?.cityName
            mainActivity.setCardGuideView(mCardGuideLine)
        }

        mYktTitle.text = yktInfo.name

    }

    /**
     * Does nothing when there is no current card. Without city info, it skips the city name and
     * tabs but still refreshes the image and title. Tabs are built only when the city lists at
     * least one card.
     */
    private fun initData() {
        val yktInfo = mViewModel.getCurrYktInfo()
        if (yktInfo != null) {
            val cityInfo = mViewModel.getCityInfoVal()
            if (cityInfo != null) {
                mCityName.text = cityInfo.cityName
                if (cityInfo.yktList.isNotEmpty()) {
                    val mainActivity = activity as? MainActivity
                    if (mainActivity != null) {
                        mainActivity.setCardFragmentTabs(context, cityInfo.yktList, yktInfo.yktId, mRadioGroup, 2)
                    }
                }
            }
            refreshUI(yktInfo)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val factory = ViewModelFactory.getInstance()
        // activity!! throws if the fragment has no host activity at this point.
        mViewModel = ViewModelProvider(activity!!.viewModelStore, factory).get(MainViewModel::class.java)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_city_name -> {
                val mainActivity = activity as? MainActivity
                if (mainActivity != null) {
                    mainActivity.showCityList()
                }
            }
            R.id.btn_open -> {
                // A missing argument bundle or a missing key both count as false.
                val needNewOpen: Boolean = arguments?.getBoolean("needNewOpen") ?: false
                val mainActivity = activity as? MainActivity
                if (mainActivity != null) {
                    mainActivity.openCard(needNewOpen)
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_open, container, false)
        initUI(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(baseEvent: BaseEvent) {
        if (baseEvent is BusinessEvent) {
            when (baseEvent.type) {
                2 -> {
                    if (baseEvent.extra is YktInfo) {
                        // The view model must hold the new card before initData or the open-state
                        // lookup below reads it.
                        mViewModel.setYktInfo(baseEvent.extra as YktInfo)
                        val openMap = mViewModel.getCardOpenStates()
                        // Throws if the view model has no current card right after setYktInfo.
                        val info = mViewModel.getCurrYktInfo()!!
                        // Comparing with false means a card absent from the map (null) is treated
                        // like an opened card and leads to navigation.
                        val stillToOpen : Boolean = openMap.get(info.yktId) == false
                        if (stillToOpen) {
                            initData()
                        } else {
                            // Leaves this screen once the selected card no longer needs opening.
                            navController.navigate(R.id.mainFragment)
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so events reach this fragment only while it is
        // in the foreground.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        BarStyleUtils.setBarStyle(activity, null)
        // Re-registers on every resume because onPause always unregisters.
        BusinessHelper.registerEventBus(this)
    }

}

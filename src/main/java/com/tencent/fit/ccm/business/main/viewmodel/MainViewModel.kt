/*
 * In-memory state of the main page, shared by MainActivity's fragments through one ViewModel
 * instance. Only the current card is persisted. It is read back from preferences when the model is
 * created and written on every setYktInfo, so it outlives the process while everything else starts
 * empty. The card-state map and removed-city list are handed out directly, so callers change the
 * model's own collections.
 */
package com.tencent.fit.ccm.business.main.viewmodel

import androidx.lifecycle.ViewModel
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.data.model.CCMCityInfo
import com.tencent.fit.ccm.data.model.UiConfigInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.appsdk.business.logic.loop.model.PayInfo
import com.tencent.txccm.appsdk.business.logic.loop.model.StationInfo
import com.tencent.txccm.base.utils.PreferenceUtils
import org.json.JSONObject

/**
 * State of the main page shared by MainActivity's fragments: the current card (kept in pref common/current_ykt_info,
 * which the error report and logout read) and city, per-card open states, the last station and payment shown,
 * the card's UI config and the push tags last set.
 */
class MainViewModel : ViewModel() {
    /**
     * An empty preference means no card. A stored text that is not valid JSON makes JSONObject
     * throw while the view model is being created.
     */
    private var mYktInfo: YktInfo? = PreferenceUtils.getString(
            CCMApplication.getCCMApplicationContext(), "common", "current_ykt_info", "")
            .takeIf { it.isNotEmpty() }?.let { YktInfo.fromJson(JSONObject(it)) }
    private var mCityInfo: CCMCityInfo? = null
    private val mCardOpenStates = HashMap<String, Boolean>()
    private var mPaySuccessYktInfo: PayInfo? = null
    private var mStationInfo: StationInfo? = null
    private var mUiConfigInfo: UiConfigInfo? = null
    private val mRemovedCities = ArrayList<String>()
    private var mLocationChecked = false
    private var mOldCityCode = ""
    private var mOldYktId = ""

    fun getCurrYktInfo(): YktInfo? = mYktInfo

    fun setYktInfo(yktInfo: YktInfo?) {
        mYktInfo = yktInfo
        // Null stores an empty string, which the initializer above reads back as no card. Example:
        // setYktInfo(null), then a new process, gives getCurrYktInfo() == null.
        PreferenceUtils.putString(CCMApplication.getCCMApplicationContext(), "common", "current_ykt_info",
                yktInfo?.toJson()?.toString() ?: "")
    }

    fun getCityInfoVal(): CCMCityInfo? = mCityInfo

    fun setCityInfo(cityInfo: CCMCityInfo?) {
        // Not persisted, so after a restart the card is restored but the city stays null until set
        // again.
        mCityInfo = cityInfo
    }

    /** Per card id: true once a code was shown, false while the card still has to be opened. */
    fun getCardOpenStates(): MutableMap<String, Boolean> = mCardOpenStates

    fun getPaySuccessYktInfo(): PayInfo? = mPaySuccessYktInfo

    fun updatePaySuccessYktInfo(payInfo: PayInfo) {
        mPaySuccessYktInfo = payInfo
    }

    fun getStationInfo(): StationInfo? = mStationInfo

    fun updateStationInfo(stationInfo: StationInfo) {
        mStationInfo = stationInfo
    }

    fun getUiConfigInfo(): UiConfigInfo? = mUiConfigInfo

    fun setUiConfigInfo(uiConfigInfo: UiConfigInfo?) {
        mUiConfigInfo = uiConfigInfo
    }

    fun getRemovedCities(): MutableList<String> = mRemovedCities

    fun isLocationChecked(): Boolean = mLocationChecked

    fun updateLocationChecked(checked: Boolean) {
        mLocationChecked = checked
    }

    fun getOldCityCode(): String = mOldCityCode

    fun getOldYktId(): String = mOldYktId

    fun updateOldCityCode(cityCode: String?) {
        // Null becomes an empty string, so getOldCityCode never returns null.
        mOldCityCode = cityCode ?: ""
    }

    fun updateOldYktId(yktId: String) {
        mOldYktId = yktId
    }
}

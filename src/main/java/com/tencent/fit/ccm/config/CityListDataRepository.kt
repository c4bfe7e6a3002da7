/*
 * Holds the city list in memory for the lookups below, filling it first from the cache and then
 * from the server. init parses the cached reply when nothing is loaded yet, then posts the
 * request. Its callback replaces the fields, rewrites the cache and posts the events, so callers
 * read the old values until a reply arrives. Every lookup only reads the two fields, and gets null
 * or an empty list before any list exists.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.data.model.CCMCityInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.PreferenceUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The cities with their cards and the city the server locates the user in, from the city list cgi (POST, common
 * params; reply `city_list` and `location_city`, each city as CCMCityInfo.fromJson reads it). The last reply is kept
 * in prefs cache/city_list, so a restart has the cities before the network answers. Posts CityListChangedEvent 2
 * when a request ends and 1 when the located city changed.
 */
class CityListDataRepository : CityRepository {

    @Volatile
    private var cities: List<CCMCityInfo>? = null

    @Volatile
    private var currentCity: CCMCityInfo? = null

    private fun parse(json: JSONObject) {
        // A reply without city_list keeps the cities already held, but a reply without
        // location_city clears the located city.
        json.optJSONArray("city_list")?.let { array ->
            cities = (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { CCMCityInfo.fromJson(it) }
        }
        currentCity = json.optJSONObject("location_city")?.let { CCMCityInfo.fromJson(it) }
    }

    override fun init(context: Context) {
        // The cache is read only when memory holds no list, so a second init skips it and keeps
        // the list already parsed.
        if (cities == null) {
            val cache = PreferenceUtils.getString(context, "cache", "city_list", "")
            if (cache.isNotEmpty()) parse(JSONObject(cache))
        }
        val params = BusinessHelper.buildCommonParams(context)
        HttpEngine.getInstance(context).postJson(AppConfig.cityListUrl, params.toString(), object : HttpEngine.JsonCallback {
            override fun onSuccess(seq: Int, rsp: JSONObject) {
                val before = currentCity
                parse(rsp)
                PreferenceUtils.putString(context, "cache", "city_list", rsp.toString())
                EventBus.getDefault().post(CityListChangedEvent(2))
                // Uses data class equality over all four fields. The same city sent again
                // unchanged posts no type 1, while a first located city after none (null before)
                // does post it.
                if (currentCity != before) EventBus.getDefault().post(CityListChangedEvent(1))
            }

            override fun onError(seq: Int, rsp: JSONObject?) {
                LogUtil.logError("CityListDataRepository", "city list failed: $rsp")
                // Type 2 is posted on failure too, so listeners hear that the request ended
                // whether it succeeded or not.
                EventBus.getDefault().post(CityListChangedEvent(2))
            }
        })
    }

    override fun getCities(): List<CCMCityInfo>? = cities

    /** The cities where the card is used; null before any list arrived. */
    fun getCities(yktId: String): List<CCMCityInfo>? = cities?.filter { city -> city.yktList.any { it.yktId == yktId } }

    /**
     * Unlike getCities, this gives an empty list rather than null before any list has arrived.
     */
    override fun getCityNames(): List<String> = cities?.map { it.cityName } ?: emptyList()

    override fun findCityByName(cityName: String?): CCMCityInfo? = cities?.firstOrNull { it.cityName == cityName }

    override fun findCityByCode(newCityCode: String?): CCMCityInfo? = cities?.firstOrNull { it.cityCode == newCityCode }

    fun findCityByYktId(yktId: String?): CCMCityInfo? = cities?.firstOrNull { city -> city.yktList.any { it.yktId == yktId } }

    /** The located city; null while the server has not named one. */
    override fun getCurrentCity(): CCMCityInfo? = currentCity

    /**
     * Searches the cards of all cities in list order and stops at the first card with that id.
     */
    override fun findYktInfo(systemId: String?): YktInfo? =
        cities?.asSequence()?.flatMap { it.yktList.asSequence() }?.firstOrNull { it.yktId == systemId }

    /** type 1: the located city changed; type 2: a city list request ended. */
    class CityListChangedEvent(override val type: Int) : BaseEvent(type)
}

/*
 * Shows an introduction screen for a transit card line: a banner, a service title and subtitle,
 * and three intro rows, each with a title, a hint and an icon. initUI binds the views, fills them
 * with defaults and then calls initData. initData reads the YktInfo from the fragment arguments
 * and, when a city code is set, requests a text resource through HttpEngine. The callback parses
 * that text as JSON, stores the titles and posts a runnable to the UI thread that calls refreshUI.
 * refreshUI applies the titles, picks a banner by line type and may replace the intro rows.
 */
package com.tencent.fit.ccm.business.city.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.fit.ccm.AppUrls
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.ServiceIdLists
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.business.line.LineActivity
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * The view fields are lateinit and are only valid after initUI has run, so no method that touches
 * them may run before it.
 */
class CityIntroFragment : TitleBarFragment() {

    private lateinit var cityCode: String
    private lateinit var yktInfo: YktInfo

    private lateinit var intro1: View
    private lateinit var intro2: View
    private lateinit var intro3: View

    private lateinit var bannerImg: ImageView
    private lateinit var serviceTitleTv: TextView
    private lateinit var serviceSubTitleTv: TextView

    /**
     * These two are set only in the network callback. refreshUI reads them, so it must run after
     * setServiceTitle and setServiceSubTitle, or reading a lateinit field throws.
     */
    private lateinit var serviceTitle: String
    private lateinit var serviceSubTitle: String

    private var barTitle: String? = null

    /**
     * Lazy creation means every request from this fragment shares the same callback instance.
     */
    private val commonListener: CityIntroCallback by lazy { CityIntroCallback() }

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_city_intro
    }

    override fun initUI(rootView: View) {
        bannerImg = rootView.findViewById(R.id.img_banner_bg)
        serviceSubTitleTv = rootView.findViewById(R.id.tv_service_sub_title)
        serviceTitleTv = rootView.findViewById(R.id.tv_service_title)
        intro1 = rootView.findViewById(R.id.intro_1)
        intro1.findViewById<TextView>(R.id.intro).text = getString(R.string.intro_gblq_title)
        intro1.findViewById<TextView>(R.id.intro_hint).text = getString(R.string.intro_gblq_hint)
        intro1.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ico_gblq)
        intro2 = rootView.findViewById(R.id.intro_2)
        intro2.findViewById<TextView>(R.id.intro).text = getString(R.string.intro_wxdk_title)
        intro2.findViewById<TextView>(R.id.intro_hint).text = getString(R.string.intro_wxdk_hint)
        intro2.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ico_wxdk)
        intro3 = rootView.findViewById(R.id.intro_3)
        intro3.findViewById<TextView>(R.id.intro).text = getString(R.string.intro_xchf_title)
        intro3.findViewById<TextView>(R.id.intro_hint).text = getString(R.string.intro_xchf_hint)
        intro3.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ico_safe)
        serviceTitleTv.text = resources.getString(R.string.ccm_server)
        serviceSubTitleTv.text = resources.getString(R.string.ccm_server_desc)
        GlideHelper.with(this).load(R.drawable.bus_banner).into(bannerImg)

        // This runs last so the views and their defaults exist before any response can lead to
        // refreshUI.
        initData()
    }

    override fun getTitle(): String {
        return getString(R.string.server_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun initData() {
        var args = arguments

        // The !! makes the argument a precondition: if the bundle or its ykt_info entry is
        // missing, a NullPointerException is thrown here.
        yktInfo = args?.getParcelable<YktInfo>("ykt_info")!!

        cityCode = ""

        // The city-specific intro is only requested when a city code is set
        if (!TextUtils.isEmpty(cityCode)) {
            // The file name is the line id and the city code joined by an underscore. For example,
            // lineId 12 and city code 440300 give lineUrl followed by 12_440300.js.
            val url = AppUrls.INSTANCE.lineUrl + "" + yktInfo.lineId + "_" + cityCode + ".js"
            HttpEngine.getInstance(context).getText(url, commonListener)
        }
    }

    private fun refreshUI() {
        serviceTitleTv.text = serviceTitle
        serviceSubTitleTv.text = serviceSubTitle

        // Only the exact strings sub and cableway get their own banners. Any other type, including
        // null, falls back to the bus banner.
        val resid = when (yktInfo.type) {
            "sub" -> R.drawable.sub_banner
            "cableway" -> R.drawable.cableway_banner
            else -> R.drawable.bus_banner
        }

        GlideHelper.with(this).load(resid).into(bannerImg)

        // Lines whose id is in shenzhenMetroIds keep the three rows set in initUI. Every other
        // line gets a safety row first, then a lockage or offline row, then a no-deposit row.
        if (!ServiceIdLists.INSTANCE.shenzhenMetroIds.contains(yktInfo.lineId)) {
            intro1.findViewById<TextView>(R.id.intro).text = getString(R.string.intro_xchf_title)
            intro1.findViewById<TextView>(R.id.intro_hint).text = getString(R.string.intro_xchf_hint)
            intro1.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ico_safe)

            val offline_title = intro2.findViewById<TextView>(R.id.intro)
            val offline_hint = intro2.findViewById<TextView>(R.id.intro_hint)
            val offline_icon = intro2.findViewById<ImageView>(R.id.icon)

            // Only the second row depends on the type: sub gets the lockage text and icon, and
            // every other type gets the offline ones.
            if (yktInfo.type == "sub") {
                offline_title.text = getString(R.string.intro_lockage_title)
                offline_hint.text = getString(R.string.intro_lockage_hint)
                offline_icon.setImageResource(R.drawable.ico_lockage)
            } else {
                offline_title.text = getString(R.string.intro_offline_title)
                offline_hint.text = getString(R.string.intro_offline_hint)
                offline_icon.setImageResource(R.drawable.ico_offline)
            }
            intro3.findViewById<TextView>(R.id.intro).text = getString(R.string.intro_deposit_title)
            intro3.findViewById<TextView>(R.id.intro_hint).text = getString(R.string.intro_deposit_hint)
            intro3.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_no_deposit)
        }
    }

    private fun setBarTitle(title: String) {
        barTitle = title
    }

    private fun setServiceSubTitle(serviceSubTitle: String) {
        this.serviceSubTitle = serviceSubTitle;
    }

    private fun setServiceTitle(serviceTitle: String) {
        this.serviceTitle = serviceTitle;
    }

    private inner class CityIntroCallback : HttpEngine.TextCallback {
        override fun onError(requestId: Int, errCode: Int, errMsg: String?) {
            LogUtil.logError(LineActivity.TAG, "line call back failed data : $errMsg")
        }

        override fun onSuccess(requestId: Int, result: String?) {
            LogUtil.logDebug(LineActivity.TAG, "line call back success data : $result")

            try {
                // The activity is null once the fragment is detached. In that case the response is
                // dropped, because there is no resources access and no UI thread handle.
                val activity = this@CityIntroFragment.activity

                if (activity != null) {
                    // Each optString falls back to the same string resource that initUI shows, so
                    // a missing key leaves that text unchanged.
                    val jsonObject = JSONObject(result)

                    setBarTitle(jsonObject.optString("bar_title", resources.getString(R.string.server_title)))

                    setServiceTitle(jsonObject.optString("service_title", resources.getString(R.string.ccm_server)))

                    setServiceSubTitle(jsonObject.optString("service_subtitle", resources.getString(R.string.ccm_server_desc)))

                    // HttpEngine may deliver the response off the main thread, and Android views
                    // must only be changed on the UI thread, so the refresh is posted there.
                    activity.runOnUiThread(RefreshRunnable())
                }
            } catch (e: JSONException) {
                LogUtil.logError(e.message)
            }

        }

        /**
         * As an inner class of the callback, it reaches the fragment's refreshUI through the
         * enclosing instance.
         */
        private inner class RefreshRunnable : Runnable {

            override fun run() {
                refreshUI()
            }

        }
    }

}

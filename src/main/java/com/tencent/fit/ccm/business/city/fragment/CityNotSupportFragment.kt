/*
 * Shows a not-supported-city screen in a title-bar fragment. Both the city-name text and the
 * support-city button call the same handler, which steps back up the navigation graph instead of
 * opening a new page.
 */
package com.tencent.fit.ccm.business.city.fragment

import android.view.View
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.data.model.YktInfo

class CityNotSupportFragment : TitleBarFragment() {
    companion object

    /**
     * navigateUp pops one destination, so the user returns to whichever screen opened this one.
     */
    private fun jumpToCityList() {
        navController.navigateUp()
    }

    override fun initUI(rootView: View) {
        val hasYktInfo = arguments?.getParcelable<YktInfo>("ykt_info") is YktInfo
        val cityNameTx = rootView.findViewById<TextView>(R.id.city_name)
        cityNameTx.text = ""
        // Both clickable views share this handler, so jumpToCityList alone decides where a tap
        // goes.
        cityNameTx.setOnClickListener { jumpToCityList() }
        rootView.findViewById<View>(R.id.btn_support_city).setOnClickListener {
            jumpToCityList()
        }
    }

    override fun getLayoutId() = R.layout.fragment_city_not_support

    override fun getTitle() = ""

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

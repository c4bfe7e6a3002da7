/*
 * Shows one switch that reflects the personalized recommendation setting, read through AppSettings
 * when the view is built, and writes each later toggle back to preferences as an int.
 */
package com.tencent.fit.ccm.business.my.fragment

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.config.AppSettings
import com.tencent.txccm.base.utils.PreferenceUtils

class PersonalizedRecommendationFragment : TitleBarFragment() {
    private lateinit var mBtnSwitch: SwitchCompat

    override fun getLayoutId(): Int {
        return R.layout.fragment_personalized_recommendation
    }

    override fun getTitle(): String {
        return getString(R.string.personalized_recommendation_settings)
    }

    override fun initUI(rootView: View) {
        mBtnSwitch = rootView.findViewById(R.id.btn_switch)
        val currentIsOpen = AppSettings.isPersonalizedRecommendationEnabled(CCMApplication.getCCMApplicationContext())
        // The switch is set before its listener is attached, so this initial assignment does not
        // write the value back to preferences.
        mBtnSwitch.isChecked = currentIsOpen

        // Persist the switch state as 1 (on) or 0 (off)
        mBtnSwitch.setOnCheckedChangeListener { _, isChecked ->
            PreferenceUtils.putInt(context, "txccm_app", "personalized_recommendation", if (isChecked) 1 else 0)
        }

        // Only the title text color changes here, and it is resolved through the application
        // context rather than the fragment's own.
        mTitleBar.title.setTextColor(ContextCompat.getColor(CCMApplication.getCCMApplicationContext(), R.color.main_content_color))
    }
}

package com.tencent.fit.ccm.config

import android.content.Context
import com.tencent.txccm.base.utils.PreferenceUtils

/**
 * The app's own settings kept in prefs txccm_app.
 */
object AppSettings {
    /** The personalized recommendation switch (1 on, 0 off), on until the user turns it off. */
    @JvmStatic
    fun isPersonalizedRecommendationEnabled(context: Context): Boolean =
        PreferenceUtils.getInt(context, "txccm_app", "personalized_recommendation", 1) == 1
}

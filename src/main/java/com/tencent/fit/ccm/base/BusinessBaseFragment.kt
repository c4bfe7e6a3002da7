package com.tencent.fit.ccm.base

import android.app.Dialog
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import base.controller.CountdownController
import com.tencent.txccm.base.activity.BaseFragment

/**
 * Base of the app's fragments: injection, navigation, dialogs, loading and the SMS countdown, most of them through
 * the hosting BusinessBaseActivity.
 */
open class BusinessBaseFragment : BaseFragment() {
    open val logTag: String
        get() = javaClass.simpleName

    val TAG: String
        get() = logTag

    val navController: NavController
        get() = NavHostFragment.findNavController(this)

    val countdownController: CountdownController by lazy { CountdownController() }

    override fun onCreate(savedInstanceState: Bundle?) {
        requireActivity().application.injectWrapper(this)
        super.onCreate(savedInstanceState)
    }

    private val baseActivity: BusinessBaseActivity?
        get() = activity as? BusinessBaseActivity

    fun showDialog(dialog: Dialog) {
        baseActivity?.showDialog(dialog)
    }

    fun showTipsDialog(msg: String) {
        baseActivity?.showTipsDialog(msg)
    }

    fun showLoading(msg: String = "") {
        baseActivity?.showLoading(msg)
    }

    fun hideLoading() {
        baseActivity?.hideLoading()
    }

    /** Leaves this page: back in the graph, or closes the activity at the graph's start. */
    fun navigateBack() {
        if (!navController.popBackStack()) {
            activity?.finish()
        }
    }

    fun finish() {
        activity?.finish()
    }

    open fun onLeftIconClick() {
        navigateBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countdownController.stopCountDown()
    }
}

/*
 * Fragment counterpart of BusinessBaseActivity. It injects through the activity's application
 * before super.onCreate. Its dialog and loading helpers forward to the host and do nothing when
 * the host is not a BusinessBaseActivity, while loadingDialog casts directly and throws instead.
 * Leaving a page pops the navigation back stack and closes the activity when nothing is left to
 * pop. The two dialogs are built on first use and reused, and the countdown stops whenever the
 * view is destroyed.
 */
package com.tencent.fit.ccm.base

import android.app.Dialog
import android.os.Bundle
import androidx.navigation.NavController
import app.ui.progress.LoadingDialog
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

    /**
     * Same value as logTag, so overriding logTag changes both.
     */
    val TAG: String
        get() = logTag

    val navController: NavController
        get() = NavHostFragment.findNavController(this)

    /**
     * Created on first access and kept for the fragment's whole life, across view recreations.
     */
    val countdownController: CountdownController by lazy { CountdownController() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requireActivity throws if the fragment is detached, but onCreate runs while attached.
        requireActivity().application.injectWrapper(this)
        super.onCreate(savedInstanceState)
    }

    private val baseActivity: BusinessBaseActivity?
        get() = activity as? BusinessBaseActivity

    val loadingDialog: LoadingDialog
        get() = (requireActivity() as BusinessBaseActivity).loadingDialog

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
        // popBackStack returns false when there is nothing to pop, as on the graph's start page,
        // so the activity is closed instead.
        if (!navController.popBackStack()) {
            activity?.finish()
        }
    }

    /** Leaves this page as navigateBack does, on the main thread (it is called from request callbacks too). */
    fun finish() {
        // runOnUiThread runs at once when already on the main thread. A detached fragment, whose
        // activity is null, does nothing.
        activity?.runOnUiThread { navigateBack() }
    }

    open fun onLeftIconClick() {
        navigateBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the timer with the view so its ticks never reach views that are gone. If the
        // controller was never used, reading it here creates one just to stop it.
        countdownController.stopCountDown()
    }

    /** Offers the app market when a card needs a newer app version than this one (server config minVersion). */
    val updateDialog: com.tencent.txccm.base.widget.CCMCommonDialog by lazy {
        com.tencent.txccm.base.widget.CCMCommonDialog(requireActivity()).apply {
            setContent("", getString(com.tencent.fit.ccm.R.string.city_update_msg),
                getString(com.tencent.fit.ccm.R.string.city_update_now), getString(com.tencent.fit.ccm.R.string.city_cancel),
                object : com.tencent.txccm.base.widget.CCMCommonDialog.ConfirmListener {
                    override fun onConfirm() {
                        // Opens the market entry for this app's own package name.
                        com.tencent.fit.ccm.auth.BusinessHelper.openAppMarket(requireActivity(), requireActivity().packageName)
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * Tells that the tapped card can't be used in the app and offers its code in the mini program; the card
     * (YktInfo) rides on messageView.tag.
     */
    val cityNotSupportDialog: com.tencent.txccm.base.widget.CCMCommonDialog by lazy {
        com.tencent.txccm.base.widget.CCMCommonDialog(requireActivity()).also { dialog ->
            dialog.setContent("", getString(com.tencent.fit.ccm.R.string.city_not_support_msg),
                getString(com.tencent.fit.ccm.R.string.city_go_mini_program), getString(com.tencent.fit.ccm.R.string.city_cancel),
                object : com.tencent.txccm.base.widget.CCMCommonDialog.ConfirmListener {
                    // Whoever shows the dialog must first put the card on the message view's tag.
                    // Without a YktInfo there, confirming does nothing.
                    override fun onConfirm() {
                        (dialog.messageView.tag as? com.tencent.fit.ccm.data.model.YktInfo)?.let {
                            com.tencent.fit.ccm.auth.BusinessHelper.openMiniProgram(requireActivity(),
                                com.tencent.fit.ccm.auth.BusinessHelper.getQrCodePagePath(it), "YOUR_MINI_PROGRAM_ID", 0)
                        }
                    }

                    override fun onCancel() {}
                })
        }
    }
}

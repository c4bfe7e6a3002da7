/*
 * Injects through the application's injectWrapper before super.onCreate, so injected fields are
 * set before BaseActivity.onCreate runs. The loading dialog is built only on the first showLoading
 * and is dismissed by hideLoading and onDestroy only if it was ever built. titleBar and
 * navController look up the layout on every read. navController throws NoSuchElementException when
 * no NavHostFragment is attached.
 */
package com.tencent.fit.ccm.base

import android.app.Dialog
import android.os.Bundle
import app.ui.progress.LoadingDialog
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.txccm.base.activity.BaseActivity
import com.tencent.txccm.base.widget.CCMCommonDialog

/**
 * Base of the app's activities: injection through the application's component, dialogs and the loading dialog.
 */
open class BusinessBaseActivity : BaseActivity() {
    open val logTag: String
        get() = javaClass.simpleName

    /**
     * Holding the Lazy itself lets hideLoading check isInitialized rather than build a dialog just
     * to dismiss it.
     */
    private val loadingDialogLazy = lazy { LoadingDialog(this, 0) }
    val loadingDialog: LoadingDialog by loadingDialogLazy

    fun tag(): String = logTag

    override fun onCreate(savedInstanceState: Bundle?) {
        application.injectWrapper(this)
        super.onCreate(savedInstanceState)
    }

    fun showDialog(dialog: Dialog) {
        // Skips when the activity is finishing or the dialog is already up, so repeated calls
        // never show it twice.
        if (!isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }

    fun showTipsDialog(msg: String) {
        CCMCommonDialog.showDialog(this, "", msg, getString(R.string.confirm), null, null)
    }

    @JvmOverloads
    fun showLoading(msg: String = "") {
        loadingDialog.setMessage(msg)
        showDialog(loadingDialog)
    }

    fun hideLoading() {
        if (loadingDialogLazy.isInitialized()) loadingDialog.dismiss()
    }

    /**
     * The cast assumes the application class is CCMApplication; any other application class throws
     * ClassCastException.
     */
    fun requireWxApi(): IWXAPI? = (application as CCMApplication).getWXApi()

    override fun onDestroy() {
        // Dismisses a visible loading dialog before the activity is destroyed, so its window is
        // not left attached to a dead activity.
        hideLoading()
        super.onDestroy()
    }

    /** The TitleBar (id title_bar) of the activity's layout. */
    val titleBar: com.tencent.fit.ccm.widget.TitleBar
        get() = findViewById(R.id.title_bar)

    fun enableTitleBar() {
        titleBar.visibility = android.view.View.VISIBLE
    }

    /** The controller of the NavHostFragment in the activity's layout. */
    val navController: androidx.navigation.NavController
        get() = supportFragmentManager.fragments.filterIsInstance<androidx.navigation.fragment.NavHostFragment>().first().navController
}

/*
 * Shows exactly one payment-code child view at a time, chosen by an integer mode, and fills it
 * from a Bundle. setMode first calls preProcessMode to swap which child is visible, then pushes
 * bundle values into that child. Mode 1 uses the QR code view from the layout. Mode 4 uses an open
 * view that is built and added only on first use. Modes 2, 3, 5 and 6 share one view inflated from
 * a ViewStub. The current mode is the only state that carries over between calls.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.data.model.UiConfigInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.fit.ccm.auth.BusinessHelper.logMessage
import com.tencent.txccm.base.utils.LogUtil

/**
 * 付款码主界面
 */
class CCMBusiView : FrameLayout {

    /**
     * Starts at 0, which no branch maps to, so the first setMode call with any value counts as a
     * mode change.
     */
    private var currentMode: Int = 0

    private val logTag: String
        get() = CCMBusiView::class.java.simpleName

    /**
     * Stays null until the ViewStub is inflated, because a ViewStub can be inflated only once.
     */
    private var commonChildView: CCMBusiCommonChildView? = null

    private val commonChildViewStub: ViewStub

    private val qrCodeView: CCMQRCodeView

    /**
     * Built and added as a child only when first read, so modes other than 4 never create it.
     */
    private val openView: CCMOpenView by lazy {
        CCMOpenView(context).also { addView(it) }
    }

    val mode: Int
        get() {
            return currentMode
        }

    /**
     * Inflates the stub on the first call and returns the cached view after that. Callers must go
     * through this method rather than read the field directly.
     */
    private fun getCommonChildView(): CCMBusiCommonChildView {
        if (commonChildView == null) {
            commonChildView = commonChildViewStub.inflate() as CCMBusiCommonChildView
        }
        return commonChildView!!
    }

    /**
     * Modes 2 and 3 get the right-mark image. Every other mode, in practice 5 and 6, gets the
     * warning image.
     */
    private fun getModeImg(mode: Int) =
        if (mode == 2 || mode == 3) {
            R.drawable.img_right
        } else {
            R.drawable.img_warning
        }

    /**
     * Looking up a common-view mode inflates the stub as a side effect. An unknown mode is logged
     * on every lookup and falls back to the QR view.
     */
    private fun getModeView(mode: Int) =
        when (mode) {
            1 -> qrCodeView
            2 -> getCommonChildView()
            3 -> getCommonChildView()
            4 -> openView
            5 -> getCommonChildView()
            6 -> getCommonChildView()
            else -> {
                logMessage(logTag, "mode is wrong: $mode")
                qrCodeView
            }
        }

    /**
     * Compares with the cached field. This works because getModeView has just inflated that field
     * for modes 2, 3, 5 and 6.
     */
    private fun isCommonChildView(mode: Int): Boolean = getModeView(mode) == commonChildView

    /**
     * The layout must be inflated before the findViewById calls, or the stub and the QR view would
     * not be found.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_ccm_busi_view, this)
        setBackgroundResource(R.drawable.bg_busi_view)
        commonChildViewStub = findViewById(R.id.common_view)
        qrCodeView = findViewById(R.id.qrcode_view)
    }

    /**
     * Example: the first setMode(4) hides the QR view, inflates and hides the common view, then
     * creates openView and shows it. A later setMode(1) also hides openView, because currentMode
     * was 4, and then shows the QR view.
     */
    private fun preProcessMode(mode: Int) {
        LogUtil.logDebug(logTag, "preProcessMode: $mode")
        if (currentMode != mode) {
            qrCodeView.visibility = View.GONE
            getCommonChildView().visibility = View.GONE
            // The check stops the lazy openView from being created just to hide it.
            if (currentMode == 4) openView.visibility = View.GONE
            getModeView(mode).visibility = View.VISIBLE
        }
        currentMode = mode
    }

    /**
     * With a null bundle, this call only switches the visible child.
     */
    fun setMode(mode: Int, bundle: Bundle?) {
        LogUtil.logDebug(logTag, "setMode: $mode")
        preProcessMode(mode)
        if (isCommonChildView(mode)) {
            bundle?.let {
                it.getString("title")?.let { title ->
                    getCommonChildView().let { view ->
                        view.setTitle(title)
                    }
                }
                it.getString("sub_title")?.let { subTitle ->
                    getCommonChildView().let { view ->
                        view.setSubTitle(subTitle)
                    }
                }
                // The button type falls back to 0 when the bundle has no "button_type" entry. The
                // image always follows the mode.
                getCommonChildView().let { view ->
                    view.setButtonType(it.getInt("button_type"))
                    view.setImgResource(getModeImg(mode))
                }
            }
        } else if (mode == 1) {
            // Missing QR content or title leaves the old value unchanged, but setUiConfig is
            // always called, possibly with nulls.
            bundle?.let {
                it.getString("qrcode_content")?.let { content ->
                    qrCodeView.setQRCode(content)
                }
                it.getString("title")?.let { title ->
                    qrCodeView.setTitle(title)
                }
                qrCodeView.setUiConfig(
                    it.getParcelable<UiConfigInfo>("ui_config"),
                    it.getParcelable<YktInfo>("ykt_info")
                )
            }
        }
    }
}

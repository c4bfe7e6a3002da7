/*
 * Shows a ride code: setQRCode draws the given string as a bitmap, setTitle fills the title, and
 * setUiConfig stores the card and its config. The children are found lazily and the tap listener
 * is attached in onFinishInflate, so the view must be inflated from its layout.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.data.model.UiConfigInfo
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.event.BaseEvent
import org.greenrobot.eventbus.EventBus

/**
 * The ride code: the card's title over the code string drawn as a QR image. A tap on the image posts QRCodeEvent
 * (the page fetches a new code).
 */
class CCMQRCodeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class QRCodeEvent(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)

    private val mTitle by lazy { findViewById<TextView>(R.id.qrcode_title) }
    private val mImage by lazy { findViewById<ImageView>(R.id.qrcode_img) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Every tap posts QRCodeEvent with its default type -1 and no extra.
        mImage.setOnClickListener { EventBus.getDefault().post(QRCodeEvent()) }
    }

    fun setQRCode(content: String) {
        // A new bitmap is made on each call, sized by the qrcode_size dimension converted to
        // pixels for the screen.
        mImage.setImageBitmap(BusinessHelper.createQrCodeBitmap(content, resources.getDimensionPixelSize(R.dimen.qrcode_size)))
    }

    fun setTitle(title: String) {
        mTitle.text = title
    }

    /** The card's UI config (its style names the panel's look; this view draws the default one) and the card. */
    private var mUiConfig: UiConfigInfo? = null
    private var mYktInfo: YktInfo? = null

    fun setUiConfig(uiConfig: UiConfigInfo?, yktInfo: YktInfo?) {
        mUiConfig = uiConfig
        mYktInfo = yktInfo
    }
}

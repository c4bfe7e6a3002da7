/*
 * Wraps the status view's four children behind setters. The children are looked up lazily on first
 * use, so the setters work only once the layout has been inflated into this view. The button's
 * click listener is attached in onFinishInflate and posts whatever mButtonType holds at click
 * time.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.txccm.base.event.BaseEvent
import org.greenrobot.eventbus.EventBus

/**
 * The code panel's status view (station entered or left, screenshot warning, code error): an image, a title, a
 * subtitle and a button. Button type 1 retries, 2 goes back to the code, anything else hides the button; a click
 * posts BusiChildEvent with the button type.
 */
class CCMBusiCommonChildView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class BusiChildEvent(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)

    private val mImage by lazy { findViewById<ImageView>(R.id.busi_child_img) }
    private val mTitle by lazy { findViewById<TextView>(R.id.busi_child_title) }
    private val mSubTitle by lazy { findViewById<TextView>(R.id.busi_child_sub_title) }
    private val mButton by lazy { findViewById<Button>(R.id.busi_child_btn) }
    /**
     * Stays 0 until setButtonType is called, so a click before that posts BusiChildEvent(0).
     */
    private var mButtonType = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        mButton.setOnClickListener { EventBus.getDefault().post(BusiChildEvent(mButtonType)) }
    }

    fun setTitle(title: String) {
        mTitle.text = title
    }

    fun setSubTitle(subTitle: String) {
        mSubTitle.text = subTitle
    }

    fun setButtonType(type: Int) {
        mButtonType = type
        // Other types leave the button text unchanged and only hide it. Example: setButtonType(3)
        // hides the button, and a later setButtonType(1) shows it again with the retry text.
        when (type) {
            1 -> mButton.setText(R.string.busi_retry)
            2 -> mButton.setText(R.string.busi_back_to_code)
        }
        mButton.visibility = if (type == 1 || type == 2) View.VISIBLE else View.GONE
    }

    fun setImgResource(resId: Int) {
        mImage.setImageResource(resId)
    }
}

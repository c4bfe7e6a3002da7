/*
 * Base fragment that places a subclass layout under a shared title bar. onCreateView inflates the
 * title-bar frame and fills the content container with the subclass layout. It then sets the title
 * bar from getTitle, getTitleBarBgColor and the left-icon handler before calling initUI, so
 * subclasses can use mTitleBar there. onResume applies bar styling to the host activity based on
 * the title bar.
 */
package com.tencent.fit.ccm.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.widget.TitleBar
import com.tencent.txccm.base.utils.BarStyleUtils

abstract class TitleBarFragment : BusinessBaseFragment() {
    protected lateinit var mTitleBar: TitleBar
    private lateinit var mContentContainer: FrameLayout

    abstract fun getTitle(): String

    /**
     * 页面布局id
     */
    abstract fun getLayoutId(): Int

    @ColorInt
    open fun getTitleBarBgColor(): Int {
        return Color.WHITE
    }

    /**
     * 页面UI初始化
     */
    abstract fun initUI(rootView: View)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_title_bar, container, false)
        mContentContainer = rootView.findViewById(R.id.content_container)
        // Inflated with the outer container only for layout params and not attached; it is added
        // to the content container next.
        val contentView = inflater.inflate(getLayoutId(), container, false)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        contentView.layoutParams = params
        mContentContainer.addView(contentView)

        initTitleBar(rootView)
        // initUI receives the whole root, title bar included, not just the content view.
        initUI(rootView)
        return rootView
    }

    private fun initTitleBar(rootView: View) {
        mTitleBar = rootView.findViewById(R.id.title_bar)
        mTitleBar.setTitle(getTitle())
        mTitleBar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onLeftIconClick()
            }
        })
        mTitleBar.setBackgroundColor(getTitleBarBgColor())

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // mTitleBar is assigned in onCreateView, so this relies on the view having been created
        // first.
        BarStyleUtils.setBarStyle(activity, mTitleBar)
    }
}

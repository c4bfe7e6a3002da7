/*
 * A full-width dialog that cannot be cancelled and shows a text message, a progress bar and an
 * image. The constructor inflates the layout and binds the three views, so callers only pick what
 * is visible with setType and change the text with setMessage.
 */
package com.tencent.fit.ccm.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.tencent.fit.ccm.R

class ToastDialog(context: Context, theme: Int) : Dialog(context, theme) {
    private val mLoadingText: TextView
    private val mProgressBar: ProgressBar
    private val mImg: ImageView

    init {
        setContentView(R.layout.widget_toast_dialog)
        // The window exists only after setContentView, so this width-to-screen stretch must follow
        // it.
        window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mLoadingText = findViewById(R.id.tenpay_progress_txt)
        mProgressBar = findViewById(R.id.tenpay_loading_bar)
        mImg = findViewById(R.id.img)
        setCancelable(false)
        // The listener object consumes a search-key press only when its repeat count is 0, so
        // repeated presses still reach the dialog.
        setOnKeyListener(SearchKeyBlocker)
    }

    // 1: loading, 2: progress hidden and image shown, 3: both hidden
    fun setType(type: Int) {
        // Any value other than 1, 2 or 3 leaves both views as they were.
        when (type) {
            1 -> {
                mProgressBar.setVisibility(View.VISIBLE)
                mImg.setVisibility(View.GONE)
            }
            3 -> {
                mProgressBar.setVisibility(View.GONE)
                mImg.setVisibility(View.GONE)
            }
            2 -> {
                mProgressBar.setVisibility(View.GONE)
                mImg.setVisibility(View.VISIBLE)
            }
        }
    }

    fun setMessage(str: String) {
        mLoadingText.setText(str)
    }
}

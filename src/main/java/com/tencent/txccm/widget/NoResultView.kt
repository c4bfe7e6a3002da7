/*
 * Placeholder view that inflates widget_no_result into itself and shows one image and one text.
 * Every constructor runs initLayout, which reads the NoResultView styleable, falls back to the
 * search_no_result drawable and string, and applies them once. After that, the setters write
 * straight to the child views.
 */
package com.tencent.txccm.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.fit.ccm.R

class NoResultView : LinearLayout {

    private var image: Int? = null
    private var text: String? = null

    private lateinit var textView: TextView
    private lateinit var imageView: ImageView

    constructor(context: Context) : super(context) {
        initLayout(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context, attrs)
    }

    private fun updateViews() {
        image?.let {
            imageView.setImageResource(it)
        }

        text?.let {
            textView.text = it
        }
    }

    private fun initLayout(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoResultView)
        // Indexes 0 and 1 are positions in R.styleable.NoResultView, so they depend on the order
        // in which its attributes are declared.
        image = typedArray.getResourceId(0, R.drawable.search_no_result)
        text = typedArray.getString(1) ?: context.resources.getString(R.string.search_no_result)
        typedArray.recycle()

        (LayoutInflater.from(context).inflate(R.layout.widget_no_result, this, true) as ViewGroup).let {
            textView = it.findViewById(R.id.text)
            imageView = it.findViewById(R.id.img)
        }

        updateViews()
    }

    /**
     * The setters do not update the image and text fields, which are read only once during
     * initLayout.
     */
    fun setImage(drawable: Int) {
        imageView.setImageResource(drawable)
    }

    fun setImage(bitmap: Bitmap?) {
        // A null bitmap leaves the current image unchanged, whereas setText(null) clears the text.
        bitmap?.let {
            imageView.setImageBitmap(it)
        }
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun setText(text: String?) {
        textView.text = text
    }
}

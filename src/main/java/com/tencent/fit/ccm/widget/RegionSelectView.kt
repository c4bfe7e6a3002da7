/*
 * Shows a horizontally scrolling row of TextViews, one per name, where the text colour marks the
 * chosen one. setData rebuilds the row and sets folding, which every tap handler reads later, so a
 * row built with unfolded=false hides itself again after each tap. selectRegion only shows the row
 * and colours the matching name. choose recolours every child, so at most one name carries the
 * chosen colour.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.fit.ccm.R
import com.tencent.txccm.base.utils.DisplayUtils

/**
 * A row of region (or city) names above the line pages. setData(names) shows the row with the first name chosen;
 * setData(names, false) keeps it folded until selectRegion(name) opens it with that name chosen. Tapping a name
 * chooses it, folds a row opened by selectRegion, and reports the position and name to the SelectListener.
 */
class RegionSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface SelectListener {
        fun onSelected(pos: Int, name: String)
    }

    private val row = LinearLayout(context).also { addView(it) }
    private var listener: SelectListener? = null
    /**
     * True after setData(names, false). From then on a tap hides the row again once it has chosen
     * and before it reports.
     */
    private var folding = false

    fun setSelectListener(listener: SelectListener) {
        this.listener = listener
    }

    fun setData(names: List<String>?, unfolded: Boolean = true) {
        row.removeAllViews()
        // A null list leaves the row empty. Each handler captures pos and name, so the listener
        // gets positions within the list passed to this call.
        names?.forEachIndexed { pos, name ->
            row.addView(TextView(context).apply {
                text = name
                val padding = DisplayUtils.dpToPx(context, 10f)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    choose(pos)
                    if (folding) row.visibility = GONE
                    listener?.onSelected(pos, name)
                }
            })
        }
        folding = !unfolded
        row.visibility = if (unfolded) VISIBLE else GONE
        // -1 matches no child, so a folded row starts with every name in the normal colour.
        choose(if (unfolded) 0 else -1)
    }

    fun selectRegion(name: String) {
        row.visibility = VISIBLE
        // Compares the shown text with name exactly. With no match, -1 shows the row with nothing
        // chosen. The cast holds because setData adds only TextViews.
        choose((0 until row.childCount).firstOrNull { (row.getChildAt(it) as TextView).text == name } ?: -1)
    }

    private fun choose(pos: Int) {
        for (i in 0 until row.childCount) {
            val color = if (i == pos) R.color.line_region_chosen else R.color.line_region_normal
            (row.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(context, color))
        }
    }
}

/*
 * Feeds a ViewPager from two parallel lists: mViewList holds one prebuilt page view per position,
 * and mTabList holds a matching key. getPageTitle turns the bus, brt and ferry keys into localized
 * strings and shows any other key as it is. Views are attached when instantiated and detached when
 * destroyed, and isViewFromObject compares by identity because each page object is the view
 * itself.
 */
package com.tencent.fit.ccm.business.line.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.tencent.fit.ccm.R

class TabPagerAdapter(private val context: Context, private val mViewList: ArrayList<View>, private val mTabList: ArrayList<String>) : PagerAdapter() {
    override fun getCount() = mViewList.size

    /**
     * mTabList must be at least as long as mViewList, or the index here throws.
     */
    override fun getPageTitle(position: Int) = when (mTabList[position]) {
        "bus" -> context.resources.getString(R.string.bus)
        "brt" -> context.resources.getString(R.string.brt)
        "ferry" -> context.resources.getString(R.string.ferry)
        else -> mTabList[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return if (position < mViewList.size) {
            container.addView(mViewList[position])
            mViewList[position]
        } else {
            // An out-of-range position returns the first view without attaching it again.
            mViewList[0]
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The page given, not the list entry: the fragment refills the shared list before replacing the adapter.
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}

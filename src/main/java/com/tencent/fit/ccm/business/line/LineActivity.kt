/*
 * Hosts the route screens. onCreate sets the layout and title bar. The two show methods move to
 * the search-result or line-picture fragment, pass their data as a Gson JSON string under
 * "line_data", and retitle the bar. Both show methods post their work with runOnUiThread, so
 * callers on other threads can use them.
 */
package com.tencent.fit.ccm.business.line

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.BusinessBaseActivity

class LineActivity : BusinessBaseActivity() {
    companion object {
        val TAG = LineActivity::class.simpleName
    }

    private fun initData() {

    }

    private fun initUI() {
        enableTitleBar()
        // Colours the title text once; the later setTitle calls change only the text.
        titleBar.title.setTextColor(ContextCompat.getColor(this, R.color.main_content_color))
        titleBar.setTitle(R.string.available_route)
    }

    /**
     * 显示查询结果页面
     */
    fun showSearchPage(data: ArrayList<HashMap<String, String>>?) {
        runOnUiThread {
            val bundle = Bundle()
            // Gson serializes a null list as the JSON literal null, so the destination gets that
            // string rather than a missing key.
            bundle.putString("line_data", Gson().toJson(data))
            navController.navigate(R.id.lineSearchFragment, bundle)
            titleBar.setTitle(R.string.available_route)
        }
    }

    fun showPicturePage(data: HashMap<String, String>?) {
        runOnUiThread {
            val bundle = Bundle()
            bundle.putString("line_data", Gson().toJson(data))
            navController.navigate(R.id.linePictureFragment, bundle)
            titleBar.setTitle(R.string.sub_way_line)
        }
    }

    /**
     * Back finishes the activity without calling super, so pages are never popped one at a time.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line)
        initUI()
        initData()
    }
}

/*
 * Shows a searchable list of lines: the list arrives as a JSON string in the fragment arguments
 * and is parsed into maps of string fields. onCreateView must run findViews first, then initUI,
 * init and setListener in that order, because the later steps use the lateinit views, the adapter
 * and lineResultData. Each change in the search box either restores the full list or filters it on
 * a background coroutine. It then hands the matches to the adapter on the main thread. When
 * nothing matches, the list is swapped for the no-result view.
 */
package com.tencent.fit.ccm.business.line.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.PinyinHelper
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.business.line.adapter.LineAdapter
import com.tencent.fit.ccm.widget.SearchHeaderView
import com.tencent.txccm.widget.NoResultView
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LineSearchFragment : BusinessBaseFragment() {

    /** 搜索框布局 */
    private lateinit var searchHeaderView: SearchHeaderView

    /** 搜索结果列表 */
    private lateinit var recyclerView: RecyclerView


    private lateinit var adapter: LineAdapter

    /**
     * 线路数据
     */
    private var lineData: ArrayList<HashMap<String, String>>? = null

    /**
     * 线路搜索的结果数据
     */
    private lateinit var lineResultData: ArrayList<HashMap<String, String>>

    /**
     * 无搜索结果的布局
     */
    private lateinit var noResultView: NoResultView


    /**
     * The TypeToken subclass keeps the generic type at runtime, so Gson can build a list of string
     * maps rather than untyped maps.
     */
    class LineSearchListType : TypeToken<ArrayList<HashMap<String, String>>>()

    /**
     * 根据关键字搜索数据
     */
    private fun filterSearchResult(
        data: ArrayList<HashMap<String, String>>?,
        result: ArrayList<HashMap<String, String>>,
        key: String
    ): ArrayList<HashMap<String, String>> {
        /**
         * A null data list adds nothing, so the caller gets back the result list it passed in.
         */
        if (data != null) {
            for (hashMap in data) {
                // An entry with no Name or Detail field cannot match on that field, and only Name
                // is checked as pinyin.
                val name = hashMap["Name"]
                val detail = hashMap["Detail"]
                //下面一行是普通的汉字搜索
                if (name?.contains(key) == true || detail?.contains(key) == true
                    //下面一行是拼音搜索
                    || (name?.let { isContainsPYKeyWord(it, key) } == true)
                ) {
                    result.add(hashMap)
                }
            }
        }
        return result
    }

    private fun findViews(root: View) {
        searchHeaderView = root.findViewById(R.id.shv_line_search)
        recyclerView = root.findViewById(R.id.rv_line_search)
        noResultView = root.findViewById(R.id.nrv_line_search)
    }

    /**
     * The list and the no-result view are never visible together; true shows the list.
     */
    private fun setSearchPageVisible(isShowSearch: Boolean) {
        if (isShowSearch) {
            recyclerView.visibility = View.VISIBLE
            noResultView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            noResultView.visibility = View.VISIBLE
        }
    }

    /**
     * 查询拼音方法
     *
     * @param text 完整的文本，此处为名称
     * @param textKey 待查的拼音
     */
    private fun isContainsPYKeyWord(text: String, textKey: String): Boolean {
        // Both sides use the default locale, so a key like "ABC" is compared as "abc" against the
        // lowercased string that PinyinHelper.toPinyin returns.
        val pinyin = PinyinHelper.toPinyin(text).lowercase(Locale.getDefault())
        val key = textKey.lowercase(Locale.getDefault())
        return pinyin.contains(key)
    }

    /**
     * 初始化线路数据
     */
    private fun init() {
        searchHeaderView.setHint(context!!.resources!!.getString(R.string.search_line_hint))

        lineResultData = arrayListOf()
        // When the argument is absent, lineData stays null and the no-result view is shown from
        // the start.
        val lineListJsonData = arguments?.getString(KEY_LINE_DATA)
        try {
            if (lineListJsonData != null) {
                val gson = Gson()
                lineData = gson.fromJson(lineListJsonData, LineSearchListType().type)
            } else {
                setSearchPageVisible(false)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * 初始化界面
     */
    private fun initUI() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // The adapter is created here, before setListener, because both listeners call setData on
        // it.
        this.adapter = LineAdapter(2)
        recyclerView.adapter = adapter
    }

    /**
     * 设置搜索框的文本变化监听、取消按钮的点击事件
     */
    private fun setListener() {
        searchHeaderView.setCancelBtnOnClickListener {
            lineResultData.clear()
            // The full list is put back before leaving, so the adapter no longer shows a filtered
            // subset.
            adapter.setData(lineData)
            navController.navigateUp()
        }
        searchHeaderView.addEditTextChangedListener {
            lineResultData.clear()
            val searchText = searchHeaderView.getText()
            // An emptied search box skips filtering and shows every line again, including after a
            // search that had no result.
            if (searchText == "") {
                lineResultData.clear()
                adapter.setData(lineData)
                setSearchPageVisible(true)
            } else {
                GlobalScope.launch {
                    val result = async {
                        // Filtering runs off the main thread into a list of its own, so entries
                        // from an earlier keyword are not carried over.
                        filterSearchResult(lineData, ArrayList(), searchText.toString())

                    }.await()
                    // Adapter and view visibility are only touched on the main thread, and only
                    // while the search box still holds this keyword.
                    withContext(Dispatchers.Main) {
                        // For example, if "a" is typed and then "ab", and the filter for "a"
                        // finishes later, its result is dropped here.
                        if (searchText != searchHeaderView.getText()) return@withContext
                        // A non-empty result replaces the adapter data; an empty one leaves the
                        // old data in place behind the no-result view.
                        if (result.size > 0) {
                            adapter.setData(result)
                            setSearchPageVisible(true)
                        } else {
                            setSearchPageVisible(false)
                        }
                    }
                }
            }
        }
    }

    companion object {

        private val TAG = LineSearchFragment::class.simpleName

        internal const val KEY_LINE_DATA = "line_data"

    }


    /**
     * The layout is inflated without attaching it to the container, and the fragment manager adds
     * the returned root.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_line_search, container, false)
        findViews(root)
        initUI()
        init()
        setListener()
        return root
    }

    /**
     * The search header is refreshed each time the fragment becomes visible again after being
     * hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            searchHeaderView.refresh()
        }
    }
}

/*
 * Backs an indexable, expandable city list. setData builds a flat list of groups, with the hot
 * cities first and then every city. It also builds a map from each section key (the hot label or
 * an uppercase pinyin initial) to that section's cities. getSections derives the ordered section
 * labels from the map and caches them; scrollToSection and getGroupView read that cache, so
 * getSections must run before them. Each group is a city whose children are its config entries,
 * drawn with CardViewHolder, and a group header shows the section label only on the first city of
 * each section.
 */
package com.tencent.fit.ccm.city.adapter

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.PinyinHelper
import com.tencent.fit.ccm.data.model.CityConfigInfo
import com.tencent.fit.ccm.data.model.CompatCityInfo
import com.tencent.fit.ccm.widget.indexablelistview.IndexableListAdapter

class CityListAdapter(private val context: Context, private val listView: ExpandableListView) :
    IndexableListAdapter() {
    private var cityList: List<CompatCityInfo>? = null
    /**
     * Cities whose code appears in the top-city list, kept in cityInfoList order; its size marks
     * how many leading groups belong to the hot section.
     */
    private var topList: List<CompatCityInfo>? = null

    private lateinit var sectionArray: Array<String>
    /**
     * Map key and section label for hot cities; getSections always places it first.
     */
    private val hotCityString = "热门"

    private val map by lazy {
        hashMapOf<String, List<CompatCityInfo>>()
    }
    /**
     * Flat group order used by every group and child lookup; a hot city appears here twice, once
     * in the hot block and once under its initial.
     */
    private val showDataList: MutableList<CompatCityInfo> by lazy {
        mutableListOf()
    }

    /**
     * Maps a section index to the group position of the header drawn for that section, filled in
     * as group views are rendered.
     */
    private val sparseIntArray: SparseIntArray by lazy {
        SparseIntArray()
    }

    /**
     * Maps an index-bar section to the first group of that section. For example, with sections
     * [hot, B, S], index 1 looks up map["B"][0], finds its position in showDataList and selects
     * that group. Indexes outside the range are clamped against groupCount, and any exception is
     * swallowed by runCatching.
     */
    override fun scrollToSection(sectionIndex: Int) {
        runCatching {
            if (sectionIndex < 0) {
                listView.setSelectedGroup(0)
                return@runCatching
            }
            if (sectionIndex >= groupCount) {
                listView.setSelectedGroup(groupCount - 1)
                return@runCatching
            }
            val array = sectionArray
            val sectionCount = array.size
            if (sectionIndex < 0 || sectionCount <= sectionIndex) {
                return@runCatching
            }
            val item = map[array[sectionIndex]] ?: return@runCatching

            if (item.isNullOrEmpty()) return@runCatching
            val listViewPosition = showDataList.indexOf(item[0])
            // 防止角标越界
            if (listViewPosition < 0) {
                return@runCatching
            }
            if (groupCount > listViewPosition) {
                listView.setSelectedGroup(listViewPosition)
            }
        }
    }

    /**
     * Rebuilds all derived state from scratch; map and showDataList are cleared first so repeated
     * calls do not pile up entries, and a null city list yields no groups.
     */
    fun setData(cityInfoList: List<CompatCityInfo>?, topCityList: List<String>?) {
        showDataList.clear()
        map.clear()
        cityList = cityInfoList
        // 设置热门城市
        topList = cityInfoList?.filter {
            topCityList?.contains(it.ccmCityInfo.cityCode) == true
        }
        topList?.let { list ->
            map[hotCityString] = list
            showDataList.addAll(list)
        }
        // 设置其他数据
        cityList?.forEach {
            val cityName = it.ccmCityInfo.cityName ?: ""
            // Section key is the first character of the name's pinyin initials, uppercased.
            val key = PinyinHelper.getPinyinInitials(cityName)[0].toString().uppercase()
            // Appends to the existing list for this key or starts a new one, so cities keep their
            // input order within a section.
            map[key] = ((map[key] ?: mutableListOf()) as ArrayList<CompatCityInfo>).apply {
                add(it)
            }
            showDataList.add(it)
        }
        notifyDataSetChanged()
    }

    override fun getSections(): Array<String> {
        // Sorts the keys, then moves the hot label to index 0. The label is inserted even when no
        // hot cities were set, and any failure yields an empty array.
        sectionArray = kotlin.runCatching {
            val list = map.keys.sorted().toMutableList().apply {
                remove(hotCityString)
                add(0, hotCityString)
            }
            list.toTypedArray()
        }.getOrElse {
            arrayOf()
        }
        return sectionArray
    }

    override fun getChild(groupPosition: Int, childPosition: Int): CityConfigInfo {
        val item = getGroup(groupPosition)
        return item.configList[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view = convertView
        var holder: CardViewHolder
        // A fresh view gets a new CardViewHolder; a recycled view reuses the holder stored in its
        // tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_card_info, parent, false)
            holder = CardViewHolder(view)
        } else {
            holder = view.tag as CardViewHolder
        }
        val configInfo = getChild(groupPosition, childPosition)
        val parentItem = getGroup(groupPosition)
        holder.render(parentItem.ccmCityInfo, configInfo)
        view.tag = holder
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return getGroup(groupPosition).configList.size
    }

    override fun getGroup(groupPosition: Int): CompatCityInfo {
        return showDataList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return showDataList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        var holder: GroupHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_city_list_group, parent, false)
            val cityTxt = view.findViewById<TextView>(R.id.city_name)
            val arrow = view.findViewById<ImageView>(R.id.arrow)
            val category = view.findViewById<TextView>(R.id.category)
            val dividerLine = view.findViewById<View>(R.id.divider_line)
            holder = GroupHolder(cityTxt, arrow, category, dividerLine)
        } else {
            holder = convertView?.tag as GroupHolder
        }
        val cityInfo = getGroup(groupPosition)
        val cityName = cityInfo.ccmCityInfo.cityName ?: ""
        holder.cityTxt.text = cityName
        holder.arrow.setImageResource(if (isExpanded) R.drawable.arrow_up else R.drawable.arrow_down)
        val topCityNum = topList?.size ?: 0
        // Groups below topList.size belong to the hot block, so only the first hot city shows the
        // hot-city header.
        if (groupPosition < topCityNum) { // 热门
            val firstCityInHotList = map[hotCityString]?.get(0)?.ccmCityInfo?.cityCode
            val cityCode = cityInfo.ccmCityInfo.cityCode
            if (firstCityInHotList == cityCode) {
                holder.category.visibility = View.VISIBLE
                holder.category.text = "热门城市"
                sparseIntArray.put(0, groupPosition)
            } else {
                holder.category.visibility = View.GONE
            }
        } else {
            // Other groups show their initial as a header only when they are the first city stored
            // under that key.
            val key = PinyinHelper.getPinyinInitials(cityName)[0].toString()
            val firstCityInList = map[key]?.get(0)?.ccmCityInfo?.cityCode
            val cityCode = cityInfo.ccmCityInfo.cityCode
            if (firstCityInList == cityCode) {
                holder.category.visibility = View.VISIBLE
                holder.category.text = key
                // Records which group carries this section's header, keyed by the section's index
                // in the cached labels.
                sparseIntArray.put(sectionArray.indexOf(key), groupPosition)
            } else {
                holder.category.visibility = View.GONE
            }
        }
        view.tag = holder
        return view
    }

    /**
     * Ids are plain positions, so an id refers to the same city only until setData changes the
     * list.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    inner class GroupHolder(
        var cityTxt: TextView,
        var arrow: ImageView,
        var category: TextView,
        dividerLine: View
    )

}

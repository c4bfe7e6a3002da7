/*
 * Flattens a list of cities into one row list so a single RecyclerView shows both kinds of row:
 * each city becomes a title row followed by one card row per config. updateData rebuilds that list
 * and refreshes everything. getItemViewType tells rows apart by their class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the same row.
 */
package com.tencent.fit.ccm.city.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.data.model.CityConfigInfo
import com.tencent.fit.ccm.data.model.CompatCityInfo

/**
 * Search results: each found city's name followed by its matching cards, which post the same
 * CardViewHolder.Event as the city list.
 */
class CityListSearchAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A CompatCityInfo is a city row, a Pair of the city and one config is a card row. */
    private val rows = ArrayList<Any>()

    /**
     * Example: city A with two configs and city B with none give rows [A, (A,c1), (A,c2), B], so
     * four items, and B shows only its title.
     */
    fun updateData(list: List<CompatCityInfo>) {
        rows.clear()
        for (city in list) {
            rows.add(city)
            city.configList.forEach { rows.add(Pair(city, it)) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is CompatCityInfo) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_city_search_title, parent, false)) {}
        } else {
            CardViewHolder(inflater.inflate(R.layout.item_card_info, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // The title layout's root must be a TextView, because its itemView is cast to one here.
        if (row is CompatCityInfo) {
            (holder.itemView as TextView).text = row.ccmCityInfo.cityName
        } else if (holder is CardViewHolder) {
            @Suppress("UNCHECKED_CAST")
            val card = row as Pair<CompatCityInfo, CityConfigInfo>
            holder.render(card.first.ccmCityInfo, card.second)
        }
    }
}

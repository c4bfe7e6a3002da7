/*
 * Shows one city's configuration list as cards in a RecyclerView. setCityInfo stores the city and
 * triggers a full rebind. getItemCount reports one item per config entry, or zero while no city is
 * set. Each bound CardViewHolder receives the shared city data plus the config entry at its
 * position.
 */
package com.tencent.fit.ccm.city.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.data.model.CompatCityInfo

class CityCardAdapter(private val context: Context) : RecyclerView.Adapter<CardViewHolder>() {

    private var cityInfo: CompatCityInfo? = null

    fun setCityInfo(cityInfo: CompatCityInfo?) {
        this.cityInfo = cityInfo
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.render(cityInfo!!.ccmCityInfo, cityInfo!!.configList[position])
    }

    override fun getItemCount(): Int {
        return cityInfo?.configList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_card_info, parent, false)
        return CardViewHolder(view)
    }
}

/*
 * Binds one card row: it finds the city's card entry whose id matches the config, fills the name,
 * usage text, logo and background, then loads the card image into the container background.
 * Tapping the row posts an Event on the default EventBus carrying the card id and the city from
 * the latest render.
 */
package com.tencent.fit.ccm.city.adapter

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.ImageUtil
import com.tencent.fit.ccm.data.model.CCMCityInfo
import com.tencent.fit.ccm.data.model.CityConfigInfo
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.fit.ccm.glide.RoundedCornersTransformation
import com.tencent.txccm.base.event.BaseEvent
import org.greenrobot.eventbus.EventBus

class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val container = view.findViewById<View>(R.id.fl_card_container)
    private val useDescTv: TextView = container.findViewById(R.id.tv_use_desc)
    private val yktNameTv: TextView = container.findViewById(R.id.tv_ykt_name)
    private val logoImg: ImageView = container.findViewById(R.id.img_logo)
    /**
     * Kept so the click listener sends the city from the latest render, because RecyclerView
     * reuses holders across rows.
     */
    private var cityInfo: CCMCityInfo? = null
    val cardContainer: ViewGroup = view.findViewById(R.id.ll_card_container)


    fun render(cityInfo: CCMCityInfo?, configInfo: CityConfigInfo?) {
        this.cityInfo = cityInfo
        val yktList = cityInfo?.yktList
        // If no entry matches, ykt is null, so the name is set to null and an empty URL is passed
        // for the logo.
        val ykt = yktList?.find {
            it.yktId == configInfo?.yktId
        }
        yktNameTv.text = ykt?.name
        useDescTv.text = configInfo?.useDesc
        ImageUtil.loadImage(logoImg,
                if (ykt == null) "" else BusinessHelper.getPicUrl(configInfo?.logo ?: "", ykt), RoundedCornersTransformation(logoImg.context))
        // View.setBackground exists only from API 16 (JELLY_BEAN); older devices fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            container.background = ImageUtil.createBackground(cardContainer.context, configInfo?.cardBackground)
        } else {
            container.setBackgroundDrawable(ImageUtil.createBackground(cardContainer.context, configInfo?.cardBackground))
        }
        GlideHelper.with(cardContainer.context)
                .load(BusinessHelper.buildApiUrl(configInfo?.cardImage))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Below API 16 the loaded image is not applied to cardContainer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            cardContainer.background = resource
                        }
                    }
                })
        // The id is stored in the tag so the shared listener can read it back; when yktId is null,
        // v.tag.toString() gives the text "null".
        cardContainer.tag = configInfo?.yktId
        cardContainer.setOnClickListener(yktClickListener)

    }

    /**
     * Built once per holder and reused by every render, so it reads the tag and cityInfo at click
     * time.
     */
    private val yktClickListener: View.OnClickListener by lazy {
        View.OnClickListener { v ->
            val bundle = Bundle()
            bundle.putString("ykt_id", v.tag.toString())
            bundle.putParcelable("city_info", cityInfo)
            EventBus.getDefault().post(Event(extra = bundle))
        }
    }

    /**
     * Posted with the default type -1 and the bundle as extra.
     */
    data class Event(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)
}

/*
 * Keeps the last notice and advert given through setData and redraws through refresh after every
 * change, so the view mirrors those two fields. shown picks what a click reports, using the same
 * notice-first order that refresh uses for display.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.data.model.ADBannerInfo
import com.tencent.fit.ccm.data.model.NoticeInfo
import com.tencent.txccm.base.event.BaseEvent
import org.greenrobot.eventbus.EventBus

/**
 * The main page banner: the current card's notice (its title) or, when there is none, its advert (its picture).
 * Tapping it posts BannerEvent type 2, its close mark type 1, each with the item shown; hidden while there is none.
 */
class CCMBanner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    class BannerEvent(override val type: Int, override val extra: Any?) : BaseEvent(type, extra)

    private var notice: NoticeInfo? = null
    private var ad: ADBannerInfo? = null
    private val image: ImageView
    private val title: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_ccm_banner, this)
        image = findViewById(R.id.banner_img)
        title = findViewById(R.id.banner_title)
        // A click while nothing is shown posts nothing, since shown() is null then.
        setOnClickListener { shown()?.let { EventBus.getDefault().post(BannerEvent(2, it)) } }
        findViewById<View>(R.id.banner_close).setOnClickListener {
            shown()?.let { EventBus.getDefault().post(BannerEvent(1, it)) }
        }
        // Called once here so the banner starts hidden before any data arrives.
        refresh()
    }

    fun setData(info: NoticeInfo?) {
        notice = info
        refresh()
    }

    fun setData(info: ADBannerInfo?) {
        ad = info
        refresh()
    }

    private fun shown(): Any? = notice ?: ad

    private fun refresh() {
        // Local copies let the nullable properties be smart-cast below.
        val notice = notice
        val ad = ad
        // Example: with both a notice and an advert set, only the notice's title shows and the
        // image is gone. A later setData with a null NoticeInfo switches to the advert picture.
        visibility = if (notice == null && ad == null) View.GONE else View.VISIBLE
        title.visibility = if (notice != null) View.VISIBLE else View.GONE
        image.visibility = if (notice == null && ad != null) View.VISIBLE else View.GONE
        if (notice != null) {
            title.text = notice.title
        } else if (ad != null) {
            Glide.with(this).load(ad.imgUrl).into(image)
        }
    }
}

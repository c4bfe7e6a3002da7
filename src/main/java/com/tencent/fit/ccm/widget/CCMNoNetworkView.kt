/*
 * A vertical, centred view for the no-network state, inflated from its own layout. Tapping the
 * refresh button posts an Event to the default EventBus, so any subscriber to that type can retry.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.fit.ccm.R
import org.greenrobot.eventbus.EventBus

/**
 * 无网视图
 */
class CCMNoNetworkView : LinearLayout, View.OnClickListener {

    /**
     * Takes an AttributeSet, so it is meant to be created from XML layouts.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.widget_no_network, this)
        findViewById<View>(R.id.btn_refresh).setOnClickListener(this)
    }

    /**
     * Posts Event() with the defaults, type -1 and null extra, so every refresh event carries the
     * same data.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_refresh -> {
                EventBus.getDefault().post(Event())
            }
        }
    }

    /**
     * 自定义事件
     *
     * @param type
     * @param extra
     */
    class Event constructor(
        override val type: Int = -1,
        override val extra: Any? = null
    ) : BaseEvent(type, extra) {

        /**
         * Combines type and extra in the same way equals compares them, so equal events give equal
         * hash codes.
         */
        override fun hashCode(): Int {
            var result = type
            result = 31 * result + (extra?.hashCode() ?: 0)
            return result
        }

        /**
         * Because of the type check, an event of another class is never equal to this one, even
         * when its type and extra match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Event) return false

            return type == other.type && extra == other.extra
        }

        override fun toString(): String {
            return "Event(type=${type}, extra=${extra})"
        }

    }
}

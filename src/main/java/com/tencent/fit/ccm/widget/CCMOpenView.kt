/*
 * A view with two buttons, for opening the feature now or later. It is built only from code, since
 * its constructor takes just a Context, and CCMBusiView creates it this way for mode 4. Each
 * button tap posts an Event to the default EventBus, with type 1 for now and type 2 for later.
 * Subscribers tell the choice apart only by that type, and extra is always null.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.fit.ccm.R
import org.greenrobot.eventbus.EventBus

/**
 * 开通视图
 */
class CCMOpenView constructor(
    context: Context,
) : ConstraintLayout(context), View.OnClickListener {
    /**
     * The listeners can be attached only after the layout is inflated into this view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_open_ccm, this)
        findViewById<View>(R.id.btn_open).setOnClickListener(this)
        findViewById<View>(R.id.btn_open_later).setOnClickListener(this)
    }

    /**
     * Taps on any other view are ignored and post no event.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_open -> {
                EventBus.getDefault().post(Event(EVENT_OPEN_TYPE_IMMEDIATE))
            }
            R.id.btn_open_later -> {
                EventBus.getDefault().post(Event(EVENT_OPEN_TYPE_LATER))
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
         * Built from type and extra to match equals. For example, type 1 with a null extra hashes
         * to 1.
         */
        override fun hashCode(): Int {
            var result = type
            result = 31 * result + (extra?.hashCode() ?: 0)
            return result
        }

        /**
         * This Event is its own class, so it never equals a CCMNoNetworkView.Event, even with the
         * same type and extra.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Event) return false

            return type == other.type && extra == other.extra
        }

        /**
         * Prints only type and extra, for example "Event(type=2, extra=null)".
         */
        override fun toString(): String {
            return "Event(type=${type}, extra=${extra})"
        }

    }

    /**
     * These are private, so code outside this class only sees the raw values 1 and 2 through
     * type.
     */
    companion object {
        /**
         * 开通并设置
         */
        private const val EVENT_OPEN_TYPE_IMMEDIATE = 1

        /**
         * 稍后设置
         */
        private const val EVENT_OPEN_TYPE_LATER = 2
    }
}

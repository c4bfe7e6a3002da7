package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * Both fields default, so ScreenShotEvent() takes no arguments.
 */
data class ScreenShotEvent(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type,extra)

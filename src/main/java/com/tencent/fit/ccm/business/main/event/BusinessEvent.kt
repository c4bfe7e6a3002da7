package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * A card chosen in the card tabs: the type is the one the tabs were set up with (1 main page, 2 open page), the
 * extra is the YktInfo.
 */
data class BusinessEvent(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)

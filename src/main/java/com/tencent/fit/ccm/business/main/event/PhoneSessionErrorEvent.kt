package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * The phone login session was refused by the server; the extra is the server's answer (JSONObject).
 */
data class PhoneSessionErrorEvent(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)

package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * 登陆态过期事件
 */
data class LoginSessionExpireEvent(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type,extra)

package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * 登录成功
 */
data class LoginSuccessEvent(override val type: Int = -1,override val extra: Any? = null) :BaseEvent(type,extra)

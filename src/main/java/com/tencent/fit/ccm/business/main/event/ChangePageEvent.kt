package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * 切换主界面fragment事件
 */
data class ChangePageEvent(override val type: Int = -1, override val extra: Any?) : BaseEvent(type,extra)

/*
 * Event-bus message whose type defaults to -1 and whose payload is required.
 */
package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

data class DebtEvent(override val type: Int = -1, override val extra: Any?) : BaseEvent(type,extra)

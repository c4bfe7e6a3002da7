/*
 * Event-bus message, not a data class; type defaults -1, extra null.
 */
package com.tencent.fit.ccm.business.main.event

import com.tencent.txccm.base.event.BaseEvent

class YktChangeEvent constructor(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)

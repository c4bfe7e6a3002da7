package com.tencent.txccm.base.event

/**
 * The one base of every EventBus event of the app and the SDK: a type and an optional extra.
 * Subscribers of BaseEvent receive all of them.
 */
open class BaseEvent(open val type: Int = -1, open val extra: Any? = null)

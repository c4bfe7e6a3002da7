package com.tencent.fit.ccm.business.wx.event

import com.tencent.txccm.base.event.BaseEvent

/**
 * What came back from WeChat, posted by WXJumpActivity: 1 the authorisation code, 2 the trust-pay result,
 * 3 returned without a result, 4 the mini program's message.
 */
class WxEvent(type: Int, extra: Any?) : BaseEvent(type, extra)

package com.tencent.fit.ccm.business.login

import com.tencent.fit.ccm.base.BusinessBaseActivity

/**
 * Opened instead of the login only for the one fixed account AccountVerifier knows; nothing in the tree says what it
 * shows, so it is an empty screen.
 */
class TestShowActivity : BusinessBaseActivity()

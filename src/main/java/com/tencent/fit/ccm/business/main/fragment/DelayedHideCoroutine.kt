/*
 * Waits on the IO dispatcher for the number of seconds held in the shared IntRef, then calls
 * fetchQRCodeInternal(false) unless cancelled meanwhile.
 */
package com.tencent.fit.ccm.business.main.fragment

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class DelayedHideCoroutine(
    private val seconds: Ref.IntRef,
    private val fragment: MainFragment,
    private val text: String
) {
    suspend fun invoke() {
        withContext(Dispatchers.IO) {
            // The value is read once, when the wait starts, so 3 means a 3000 ms delay.
            delay(seconds.element * 1000L)
            if (isActive) {
                fragment.fetchQRCodeInternal(false)
            }
        }
    }
}

/*
 * Runs FetchLogic.doFetch on the IO dispatcher, passing the host fragment's activity, the given
 * parameter map and the fragment's mFetchCallback.
 */
package com.tencent.fit.ccm.business.main.fragment

import com.tencent.txccm.appsdk.business.logic.fetch.FetchLogic
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchQrCodeCoroutine(
    private val map: HashMap<String, Any?>,
    private val fragment: MainFragment,
    private val flag: Boolean
) {
    suspend fun invoke() {
        withContext(Dispatchers.IO) {
            // The !! throws if the fragment has no activity when this runs.
            FetchLogic.getInstance()
                .doFetch(fragment.activity!!, map, fragment.mFetchCallback)
        }
    }
}

/*
 * Lazily created, process-wide factory that builds ViewModels through NewInstanceFactory's
 * no-argument construction.
 */
package com.tencent.fit.ccm.base

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    companion object {
        //单例模式
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ViewModelFactory? = null

        fun getInstance(): ViewModelFactory {
            // The volatile read skips the lock once the instance is set; the second check inside
            // the lock stops two threads from each creating one.
            return instance ?: synchronized(ViewModelFactory::class.java) {
                instance ?: ViewModelFactory().also { instance = it }
            }
        }
    }

}

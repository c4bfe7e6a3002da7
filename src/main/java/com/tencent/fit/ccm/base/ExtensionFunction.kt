/*
 * Kotlin extension helpers used across the app: asynchronous text layout for text views, launching
 * blocks on the main or IO dispatcher within a ViewModel's scope, routing dependency injection to
 * typed inject overloads, and a linear membership check on a JSON array. The functions keep no
 * state and do not depend on one another.
 */
package com.tencent.fit.ccm.base

import android.app.Application
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.business.city.fragment.CityListFragment
import com.tencent.fit.ccm.business.city.fragment.CityListSearchFragment
import com.tencent.fit.ccm.business.line.fragment.LineListFragment
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.business.main.fragment.MainFragment
import com.tencent.fit.ccm.business.main.fragment.OpenFragment
import com.tencent.fit.ccm.business.order.OrderDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

fun AppCompatTextView.setTextFuture(charSequence: CharSequence?) {
    // A null input clears the view with an empty string and skips precomputation.
    if (charSequence == null) {
        setText("")
    } else {
        // Text measurement is done off the UI thread using this view's current metrics params;
        // passing null leaves the choice of executor to the library.
        setTextFuture(PrecomputedTextCompat.getTextFuture(charSequence, TextViewCompat.getTextMetricsParams(this), null))
    }
}

fun ViewModel.runOnUICoroutine(body: () -> Unit) {
    // Both launchers use viewModelScope, so their coroutines are cancelled when the ViewModel is
    // cleared.
    viewModelScope.launch(Dispatchers.Main) {
        body.invoke()
    }
}

fun ViewModel.runOnIOCoroutine(body: () -> Unit) {
    viewModelScope.launch(Dispatchers.IO) {
        body.invoke()
    }
}

fun Application.injectWrapper(owner: Any) {
    // The cast requires the Application to be CCMApplication. The when dispatches on runtime type
    // so each owner reaches its statically typed inject overload; owners of any other type are
    // ignored.
    val appComponent = (this as CCMApplication).appComponent
    when (owner) {
        is LoginActivity -> appComponent.inject(owner)
        is MainActivity -> appComponent.inject(owner)
        is OrderDetailActivity -> appComponent.inject(owner)
        is CityListFragment -> appComponent.inject(owner)
        is LineListFragment -> appComponent.inject(owner)
        is CityListSearchFragment -> appComponent.inject(owner)
        is MainFragment -> appComponent.inject(owner)
        is OpenFragment -> appComponent.inject(owner)
    }
}


fun JSONArray.contains(s: String): Boolean {
    var result = false
    val length = length()
    if (length > 0) {
        var index = 0
        while (index < length) {
            // optString gives a string form of each element, so the number 5 matches "5"; the loop
            // stops at the first match.
            if (optString(index) == s) {
                result = true
                break
            }
            index++
        }
    }
    return result
}

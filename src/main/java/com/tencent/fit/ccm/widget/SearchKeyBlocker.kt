package com.tencent.fit.ccm.widget

import android.content.DialogInterface
import android.view.KeyEvent

// Consumes the first press of the search key so it does not reach the dialog
internal object SearchKeyBlocker : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Repeat events from a held search key return false and get default handling.
            event.repeatCount == 0
        } else {
            false
        }
    }
}

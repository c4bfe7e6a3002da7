/*
 * Single-method contract for components that accept a TextWatcher for text-change callbacks.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.text.TextWatcher;

public interface TextWatchRegistrar {

    void watchTextChange(TextWatcher textWatcher);
}

/*
 * Text view built with a null context; setTitleHeight does nothing.
 */
package com.tencent.txccm.base.widget;

import androidx.appcompat.widget.AppCompatTextView;

public class TipTextView extends AppCompatTextView {

    protected TipTextView() {
        super(null);
    }

    public void setTitleHeight(int height) {
    }
}

/*
 * Records a navigation result as a "navigate" action with no view; the result string becomes the
 * action parameters.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.view.View;

class NavigationRecorder extends ViewEventRecorder {

    public NavigationRecorder(View view) {
        super(view);
    }

    public void recordNavigation(String result) {
        recordEvent("navigate", null, null, result);
    }
}

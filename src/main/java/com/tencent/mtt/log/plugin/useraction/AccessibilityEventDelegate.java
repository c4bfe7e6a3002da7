/*
 * Accessibility delegate that turns click and long-click accessibility events into recorded user
 * actions. It then passes every event on to the default handling.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityEventDelegate extends View.AccessibilityDelegate {

    final ViewEventRecorder recorder;

    AccessibilityEventDelegate(ViewEventRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void sendAccessibilityEvent(View view, int eventType) {
        // Events from the view held in ViewEventRecorder.lastView are not recorded here. The
        // recorded coordinates are 0,0, so the text search in resolveText looks at screen point
        // (0,0).
        boolean notInLastView = (ViewEventRecorder.lastView == null) || !ViewEventRecorder.lastView.equals(view);

        if (notInLastView) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                recorder.recordEvent("click", null, view, 0, 0);
            } else if (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
                recorder.recordEvent("longClick", null, view, 0, 0);
            }
        }

        super.sendAccessibilityEvent(view, eventType);
    }
}

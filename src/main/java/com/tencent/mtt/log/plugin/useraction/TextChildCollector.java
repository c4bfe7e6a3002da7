/*
 * IndexVisitor that appends the text of a ViewGroup's child to a shared StringBuilder.
 * ViewEventRecorder hands it to NeighborScanner to gather text from a clicked view's siblings.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sdk.log.feature.core.util.IndexVisitor;

final class TextChildCollector implements IndexVisitor {

        final ViewGroup group;
        final StringBuilder builder;

        TextChildCollector(ViewGroup viewGroup, StringBuilder sb) {
            group = viewGroup;
            builder = sb;
        }

        /**
         * Returns true only when the child at index is a TextView and its text was appended; other
         * children add nothing.
         */
        @Override
        public boolean visit(int index) {
            View childView;
            CharSequence text;

            childView = group.getChildAt(index);

            if (childView instanceof TextView) {
                text = ((TextView) childView).getText();
                builder.append((text != null ? text.toString() : null));
                return true;
            }

            return false;
        }
    }

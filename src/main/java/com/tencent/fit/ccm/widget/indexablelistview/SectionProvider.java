/*
 * Supplies section labels and scrolls to the section at a given position.
 */
package com.tencent.fit.ccm.widget.indexablelistview;

public interface SectionProvider {
    String[] getSections();

    void scrollToSection(int position);
}

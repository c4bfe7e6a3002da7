/*
 * Base expandable-list adapter whose subclasses must also provide SectionProvider's section
 * methods.
 */
package com.tencent.fit.ccm.widget.indexablelistview;

import android.widget.BaseExpandableListAdapter;

public abstract class IndexableListAdapter extends BaseExpandableListAdapter implements SectionProvider {
}

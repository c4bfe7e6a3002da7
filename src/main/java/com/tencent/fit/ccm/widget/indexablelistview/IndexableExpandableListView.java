/*
 * Paints the adapter's section labels in a strip 24 dp wide down the right edge and turns touches
 * in that strip into section positions. setIndexableAdapter keeps the adapter twice: as the
 * SectionProvider that scrolls and as the list adapter. It also copies the section array, and both
 * dispatchDraw and onTouchEvent divide the view's height by that array.
 */
package com.tencent.fit.ccm.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with an index down its right edge: the adapter's sections are drawn there, and touching one
 * hands its position to the adapter's scrollToSection.
 */
public class IndexableExpandableListView extends ExpandableListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionProvider sectionProvider;
    private String[] sections = new String[0];

    public IndexableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF888888);
    }

    /** Sets the adapter and reads its sections once; call again after the data changed. */
    public void setIndexableAdapter(IndexableListAdapter adapter) {
        sectionProvider = adapter;
        sections = adapter.getSections();
        setAdapter(adapter);
    }

    private float indexWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Splits the height into equal slots and draws each label at its slot's centre. Math.max
        // keeps the divisor at one when there are no sections. For example, 4 sections in 400 px
        // put labels at y 50, 150, 250 and 350.
        float step = (float) getHeight() / Math.max(1, sections.length);
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i], getWidth() - indexWidth() / 2, step * i + step / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sectionProvider == null || sections.length == 0 || ev.getX() < getWidth() - indexWidth()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Maps y to a slot. With 4 sections and height 400, y 260 gives 260*4/400 = 2.
            sectionProvider.scrollToSection((int) (ev.getY() * sections.length / getHeight()));
        }
        // Every touch in the strip is consumed, UP included, so the list itself never scrolls or
        // clicks from it.
        return true;
    }
}

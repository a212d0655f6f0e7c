/*
 * When expanded, measures the grid at the full height of all its rows and stores that height in
 * its layout params, so an enclosing scroll container scrolls the rows instead of the grid.
 */
package com.caldaza.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that, when expanded, measures all of its rows so that an outer ScrollView scrolls them.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // A measure spec keeps its mode in the top two bits, so 30 bits are left for the size;
            // shifting by two gives the largest size that fits.
            int allRows = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, allRows);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

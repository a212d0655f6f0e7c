/*
 * Draws one round dot per page and colours the selected one. setViewPager reads the pager's page
 * count and current page, builds the dots, and registers a page listener that recolours them on
 * each selection. A count given through setNumberOfItem shows only after the next initialize.
 */
package com.caldaza.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.caldaza.ads.utils.Utils;

/**
 * A row of dots, one per page; the current page's dot is white, the others grey.
 */
public class MobIndicator extends LinearLayout {
    private static final int COLOR_CURRENT = Color.WHITE;
    private static final int COLOR_OTHER = Color.GRAY;
    private int numberOfItem;
    private int position;

    public MobIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter gives zero dots.
        setNumberOfItem(viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount());
        position = viewPager.getCurrentItem();
        initialize();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePosition(position);
            }
        });
    }

    public void setNumberOfItem(int numberOfItem) {
        this.numberOfItem = numberOfItem;
    }

    public void initialize() {
        // Clearing first lets initialize run again without doubling the dots; each dot is 8 dp
        // with 4 dp margins on every side, so dot centres sit 16 dp apart.
        removeAllViews();
        int size = Utils.dpToPx(getContext(), 8);
        int margin = Utils.dpToPx(getContext(), 4);
        for (int i = 0; i < numberOfItem; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
        updatePosition(position);
    }

    public void updatePosition(int position) {
        this.position = position;
        // The cast holds because initialize gives each dot a GradientDrawable; a position outside
        // 0 to count minus 1 leaves every dot grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_CURRENT : COLOR_OTHER);
        }
    }
}

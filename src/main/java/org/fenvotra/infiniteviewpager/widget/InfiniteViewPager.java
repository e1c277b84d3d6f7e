/*
 * Gives the pager a reference to itself whenever its adapter is an InfinitePagerAdapter, so that
 * adapter can work with the pager; any other adapter is set as in a plain ViewPager.
 */
package org.fenvotra.infiniteviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.fenvotra.infiniteviewpager.adapter.InfinitePagerAdapter;

/**
 * A ViewPager whose InfinitePagerAdapter keeps it on the middle of three pages.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The base pager holds the adapter before setViewPager is called on it.
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            ((InfinitePagerAdapter) adapter).setViewPager(this);
        }
    }
}

/*
 * Keeps a fixed array of page models, normally three, and creates each page view from its model.
 * Once a swipe settles away from the middle page, the subclass shifts its models by the offset and
 * is expected to bring the pager back to the middle. This gives endless paging in both directions.
 */
package org.fenvotra.infiniteviewpager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.fenvotra.infiniteviewpager.interfaces.IInfiniteViewPagerModel;
import org.fenvotra.infiniteviewpager.widget.InfiniteViewPager;

/**
 * Three pages, previous, current and next, each the layout of its model. When a swipe settles on
 * the first or last page, shiftModels gets -1 or 1 and the subclass moves the models and recentres.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Index of the middle page; its neighbours are 0 and 2.
     */
    private static final int CENTER_PAGE = 1;

    protected final IInfiniteViewPagerModel[] mPageModel;
    protected InfiniteViewPager mViewPager;
    private final LayoutInflater mInflater;

    public InfinitePagerAdapter(LayoutInflater inflater, IInfiniteViewPagerModel[] pages) {
        mInflater = inflater;
        mPageModel = pages;
        // Called from this constructor, so a subclass's own field initializers have not yet run
        // when initModels executes.
        initModels();
    }

    public abstract void initModels();

    protected abstract void shiftModels(int offset);

    public void setViewPager(InfiniteViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Starts on the middle page without animation, so a page exists on each side.
        mViewPager.setCurrentItem(CENTER_PAGE, false);
    }

    @Override
    public int getCount() {
        return mPageModel.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The model builds the view and also receives this adapter.
        View view = mPageModel[position].getLayout(mInflater, this);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity matching suffices.
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Waiting for the idle state shifts only after the swipe ends; settling on page 2 gives
        // offset 1, and settling on page 0 gives -1.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = mViewPager.getCurrentItem();
            if (position != CENTER_PAGE) {
                shiftModels(position - CENTER_PAGE);
            }
        }
    }
}

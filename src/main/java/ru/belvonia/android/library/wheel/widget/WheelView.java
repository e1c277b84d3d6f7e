package ru.belvonia.android.library.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belvonia.android.library.wheel.adapters.WheelViewAdapter;
import ru.belvonia.android.library.wheel.interfaces.OnWheelChangedListener;

/**
 * Vertical wheel of the item views its adapter gives. The current item sits in the middle between
 * two lines and the others fade towards the edges; dragging and flinging turn the wheel, which
 * always comes to rest on an item, and a cyclic wheel wraps round from the last item to the first.
 */
public class WheelView extends ViewGroup {

    /** Items shown at once; odd, so that one sits in the middle. */
    private static final int VISIBLE_ITEMS = 5;
    /** Item views laid out: the visible ones plus one at each edge for the part scrolled in. */
    private static final int ITEM_SLOTS = VISIBLE_ITEMS + 2;
    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter mViewAdapter;
    private boolean mCyclic;
    private int mCurrentItem;
    /** How far the items are moved down from resting on the current item, in pixels. */
    private int mScrollingOffset;
    private int mLastScrollY;
    private final View[] mItemViews = new View[ITEM_SLOTS];
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mCentrePaint = new Paint();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Arrays.fill(mItemViews, null);
            requestLayout();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            mScroller.computeScrollOffset();
            scrollItems(mScroller.getCurrY() - mLastScrollY);
            mLastScrollY = mScroller.getCurrY();
            if (!mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mScrollingOffset != 0) {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollItems(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScroll();
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                return true;
            }
        });
        mCentrePaint.setColor(0x40808080);
        mCentrePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        Arrays.fill(mItemViews, null);
        stopScrolling();
        setCurrent(Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1)));
        layoutItems();
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        layoutItems();
    }

    /**
     * A cyclic wheel wraps the index into range; a non-cyclic one ignores an index out of range.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (mCyclic && count > 0) {
            index = wrap(index, count);
        } else if (index < 0 || index >= count) {
            return;
        }
        stopScrolling();
        setCurrent(index);
        layoutItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopScrolling();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        // Without a fling the wheel comes to rest on the nearest item.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int itemHeight = 0;
        int count = getItemsCount();
        if (count > 0 && (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)) {
            // Wraps the widest of the items around the current one; the height holds
            // VISIBLE_ITEMS items.
            for (int slot = 0; slot < ITEM_SLOTS; slot++) {
                View item = mViewAdapter.getItem(wrap(mCurrentItem + slot - ITEM_SLOTS / 2, count), null, this);
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, item.getMeasuredWidth());
                itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A band with a line at each edge marks the current item.
        float top = (getHeight() - getItemHeight()) / 2f;
        float bottom = top + getItemHeight();
        mCentrePaint.setAlpha(0x20);
        canvas.drawRect(0, top, getWidth(), bottom, mCentrePaint);
        super.dispatchDraw(canvas);
        mCentrePaint.setAlpha(0xA0);
        canvas.drawLine(0, top, getWidth(), top, mCentrePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mCentrePaint);
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        return getHeight() / VISIBLE_ITEMS;
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    private void setCurrent(int item) {
        if (item == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = item;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, item);
        }
    }

    /**
     * Moves the items down by dy pixels (up if negative): the item nearest the middle becomes the
     * current one, and a non-cyclic wheel stops at its first and last items.
     */
    private void scrollItems(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        mScrollingOffset += dy;
        int item = mCurrentItem;
        while (mScrollingOffset > itemHeight / 2) {
            item--;
            mScrollingOffset -= itemHeight;
        }
        while (mScrollingOffset < -itemHeight / 2) {
            item++;
            mScrollingOffset += itemHeight;
        }
        if (mCyclic) {
            item = wrap(item, count);
        } else if (item < 0 || (item == 0 && mScrollingOffset > 0)) {
            item = 0;
            stopScrolling();
        } else if (item >= count - 1 && (item > count - 1 || mScrollingOffset < 0)) {
            item = count - 1;
            stopScrolling();
        }
        setCurrent(item);
        layoutItems();
    }

    private void startScroll() {
        mLastScrollY = 0;
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    /**
     * Scrolls the remaining offset away, bringing the current item to the middle.
     */
    private void settle() {
        if (mScrollingOffset != 0) {
            startScroll();
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, SETTLE_DURATION);
        }
    }

    private void stopScrolling() {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mScrollingOffset = 0;
    }

    /**
     * Puts the item views around the current item in place: the current one in the middle moved by
     * the scrolling offset, and empty items beyond the ends of a non-cyclic wheel.
     */
    private void layoutItems() {
        removeAllViewsInLayout();
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int slot = 0; slot < ITEM_SLOTS; slot++) {
            int index = mCurrentItem + slot - ITEM_SLOTS / 2;
            View item;
            if (mCyclic || (index >= 0 && index < count)) {
                item = mViewAdapter.getItem(wrap(index, count), mItemViews[slot], this);
            } else {
                item = mViewAdapter.getEmptyItem(mItemViews[slot], this);
            }
            mItemViews[slot] = item;
            addViewInLayout(item, -1, generateDefaultLayoutParams(), true);
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            int top = (getHeight() - itemHeight) / 2 + (slot - ITEM_SLOTS / 2) * itemHeight + mScrollingOffset;
            item.layout(0, top, getWidth(), top + itemHeight);
            item.setAlpha(1f - 0.7f * Math.min(1f, Math.abs(top + itemHeight / 2f - middle) / middle));
        }
        invalidate();
    }
}

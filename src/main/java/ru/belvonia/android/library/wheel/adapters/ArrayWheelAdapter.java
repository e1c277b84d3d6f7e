/*
 * Shows an array on a wheel: the item count is the array's length, and each item's text is its
 * element's toString.
 */
package ru.belvonia.android.library.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter showing the items of an array as text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null element throws NullPointerException when its item is asked for.
        return mItems[index].toString();
    }
}

/*
 * Shows consecutive integers on a wheel: index 0 is the minimum and each later index adds one,
 * with the text either the plain decimal number or the number passed through the format pattern.
 */
package ru.belvonia.android.library.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter showing the numbers from min to max inclusive, optionally through a
 * String.format pattern such as "%02d".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so min 1 and max 12 give 12 items, and a max one below min gives zero
        // items.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // For example, min 5 and index 3 give 8, which the pattern "%02d" turns into "08".
        int value = mMinValue + index;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }
}

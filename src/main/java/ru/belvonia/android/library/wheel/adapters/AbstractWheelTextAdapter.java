package ru.belvonia.android.library.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text wheel adapters: every item is a centred one-line TextView showing
 * {@link #getItemText(int)}; subclasses give only the item count and the item text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Text size in sp until setTextSize is called. */
    private static final int DEFAULT_TEXT_SIZE = 24;

    protected final Context mContext;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the text of the item at index, which lies in 0 to getItemsCount() - 1.
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Sets the item text size in sp; the wheels showing this adapter redraw their items.
     */
    public void setTextSize(int size) {
        mTextSize = size;
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
            observer.onChanged();
        }
    }

    /**
     * Styles an item view; it runs each time a view is handed out, so subclasses add to it.
     */
    protected void configureTextView(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    private TextView getTextView(View convertView) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        configureTextView(view);
        return view;
    }
}

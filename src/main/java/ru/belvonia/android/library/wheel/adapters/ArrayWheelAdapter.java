package ru.belvonia.android.library.wheel.adapters;
// COMPILE STUB - to be replaced
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    public ArrayWheelAdapter(Context context, T[] items) {}
    public void setTextSize(int size) {}
    protected void configureTextView(TextView view) {}
    public int getItemsCount() { return 0; }
    public View getItem(int index, View convertView, ViewGroup parent) { return null; }
    public View getEmptyItem(View convertView, ViewGroup parent) { return null; }
    public void registerDataSetObserver(DataSetObserver observer) {}
    public void unregisterDataSetObserver(DataSetObserver observer) {}
}

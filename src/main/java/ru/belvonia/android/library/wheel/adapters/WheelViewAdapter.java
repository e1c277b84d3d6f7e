/*
 * Supplies item views to a wheel by index, plus a view for empty positions, and lets observers
 * register to hear when the data set changes.
 */
package ru.belvonia.android.library.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}

package ru.belvonia.android.library.wheel.interfaces;

import ru.belvonia.android.library.wheel.widget.WheelView;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called on clicking the wheel item:
 * <li> The wheel item is intentionally clicked
 */
public interface OnWheelClickedListener {
	
	/**
	 * On clicked.
	 *
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}

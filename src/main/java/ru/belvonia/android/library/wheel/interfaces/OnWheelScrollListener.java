package ru.belvonia.android.library.wheel.interfaces;

import ru.belvonia.android.library.wheel.widget.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel view is clicked:
 * <li> scrolling is started
 * <li>scrolling is finished
 */
public interface OnWheelScrollListener {
	
	/**
	 * Scrolling is started.
	 *
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Scrolling is finished.
	 *
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}

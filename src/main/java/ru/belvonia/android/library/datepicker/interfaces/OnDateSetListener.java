package ru.belvonia.android.library.datepicker.interfaces;

import ru.belvonia.android.library.datepicker.CustomDatePickerDialog;

/**
 * Callback interface for receiving a notification when the user has finished picking a date.
 */
public interface OnDateSetListener {

	/**
	 * On date set.
	 *
	 * @param dialog the dialog
	 */
	public void onDateSet(CustomDatePickerDialog dialog);
	
	 /**
     * on dismiss.
     *
     * @param dialog the dialog
     */
	public void onDismiss(CustomDatePickerDialog dialog);
}

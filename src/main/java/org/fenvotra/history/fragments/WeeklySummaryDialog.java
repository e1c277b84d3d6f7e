package org.fenvotra.history.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.handlers.MessageHandler;
import org.fenvotra.history.models.HebrewDate;
import org.fenvotra.history.models.HistoryData;
import org.fenvotra.history.models.JewishHistoryModel.ContentItem;

/**
 * Dialog listing the loaded week, Sunday to Saturday, with each day's event headers. A tapped day
 * is sent as message 6 carrying its HistoryData slot, and the dialog closes.
 */
public class WeeklySummaryDialog extends DialogFragment implements View.OnClickListener {
    public static final String DIALOG_TAG = "WeeklySummaryDialog";

    /**
     * Short day names for slots 1 to 7, Sunday first.
     */
    private static final int[] DAY_NAMES = {
            R.string.str_weekly_summary_sunday_short,
            R.string.str_weekly_summary_monday_short,
            R.string.str_weekly_summary_tuesday_short,
            R.string.str_weekly_summary_wednesday_short,
            R.string.str_weekly_summary_thursday_short,
            R.string.str_weekly_summary_friday_short,
            R.string.str_weekly_summary_saturday_short};

    private DialogInterface.OnDismissListener mDismissListener;
    private HistoryData mHistoryData;
    private MessageHandler mHandler;

    /**
     * The caller keeps this instance and shows it again after each dismissal, so plain fields
     * suffice. The activity removes the dialog before saving state, so it is never restored
     * without them.
     */
    public static WeeklySummaryDialog newInstance(FragmentActivity activity, DialogInterface.OnDismissListener listener, int theme, HistoryData historyData, MessageHandler handler) {
        WeeklySummaryDialog dialog = new WeeklySummaryDialog();
        dialog.setStyle(STYLE_NO_TITLE, theme);
        dialog.mDismissListener = listener;
        dialog.mHistoryData = historyData;
        dialog.mHandler = handler;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weeklysummary_dialog, container, false);
        LinearLayout days = view.findViewById(R.id.weeklysummary_days);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        for (int index = 1; index <= 7; index++) {
            HebrewDate date = mHistoryData.getHebrewDates(index);
            View row = inflater.inflate(R.layout.weeklysummary_day, days, false);
            row.findViewById(R.id.weeklysummary_day_column).getLayoutParams().width = ApplicationWrapper.WEEKLYSUMMARY_ITEM_WIDTH;
            TextView name = row.findViewById(R.id.weeklysummary_day_name);
            name.setText(DAY_NAMES[index - 1]);
            name.setTextSize(ApplicationWrapper.WEEKLYSUMMARY_HEADER_TEXT_SIZE);
            TextView dateText = row.findViewById(R.id.weeklysummary_day_date);
            dateText.setText(dateFormat.format(date.getDate()));
            dateText.setTextSize(ApplicationWrapper.WEEKLYSUMMARY_HEADER_TEXT_SIZE);
            StringBuilder headers = new StringBuilder();
            for (ContentItem item : date.getHistory()) {
                if (headers.length() > 0) {
                    headers.append('\n');
                }
                headers.append(item.getHeader());
            }
            TextView events = row.findViewById(R.id.weeklysummary_day_events);
            events.setText(headers);
            events.setTextSize(ApplicationWrapper.WEEKLYSUMMARY_ITEM_TEXT_SIZE);
            // The row's tag is its slot, which onClick sends on.
            row.setTag(index);
            row.setOnClickListener(this);
            days.addView(row);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        mHandler.sendMessage(6, v.getTag());
        dismiss();
    }

    /**
     * Reached both on a pick and on back, so the caller can re-enable what opens the dialog.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}

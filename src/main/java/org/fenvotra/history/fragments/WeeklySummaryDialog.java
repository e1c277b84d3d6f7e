package org.fenvotra.history.fragments;
// COMPILE STUB - to be replaced
import android.content.DialogInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import org.fenvotra.history.handlers.MessageHandler;
import org.fenvotra.history.models.HistoryData;
public class WeeklySummaryDialog extends DialogFragment {
    public static final String DIALOG_TAG = "WeeklySummaryDialog";
    public static WeeklySummaryDialog newInstance(FragmentActivity activity, DialogInterface.OnDismissListener listener, int theme, HistoryData historyData, MessageHandler handler) { return new WeeklySummaryDialog(); }
}

/*
 * Shows an error screen for a stack trace string. A restart button returns to today's history
 * screen, and a details button opens a dialog with the trace, whose neutral button copies the
 * trace to the clipboard. The trace comes in through newInstance or setStackTrace. It is saved in
 * the instance-state bundle under the "Error" key and read back in onCreateView when the fragment
 * is recreated.
 */
package org.fenvotra.history.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import org.fenvotra.history.R;
import org.fenvotra.history.activity.BaseActivity;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.library.exception.ToolBarActivityException;

public class ErrorFragment extends BaseFragmentJH {
    /**
     * This is the bundle key under which mStackTrace is saved and restored.
     */
    private final static String ERROR = "Error";
    /**
     * The dialog and the clipboard copy both read this at click time, not when the view is built,
     * so a later setStackTrace still shows.
     */
    private String mStackTrace;

    public ErrorFragment() {
        mLayoutId = R.layout.errorfragment_layout;
    }

    /**
     * The generic newInstance already creates and inits the fragment. Any failure here, including
     * the ToolBarActivityException that the generic newInstance throws, is replaced by one naming
     * ErrorFragment.
     */
    public static ErrorFragment newInstance(BaseActivity activity, String stackTrace, String headerTitle) throws ToolBarActivityException {
        ErrorFragment fragment = null;
        try {
            fragment = (ErrorFragment) newInstance(ErrorFragment.class, activity, headerTitle);
            fragment.init(activity.getBaseContext(), activity.getToolBar(), activity, headerTitle);
            // The trace must be set on the new instance, because a fragment built only by the
            // no-argument constructor has none until a saved bundle supplies one.
            fragment.setStackTrace(stackTrace);
        } catch (Exception e) {
            throwException(INITIALIZATION_ERROR, ErrorFragment.class.getName());
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            mToolBar.findViewById(R.id.status_bar_calendar_layout).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_calendar).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_webview).setVisibility(View.INVISIBLE);

            // Restart opens today's history screen.
            view.findViewById(R.id.errorrestartbutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((JewishHistoryActivity) getActivity()).displayView(JewishHistoryActivity.JEWISH_HISTORY_TODAY_FRAGMENT);
                }
            });
            view.findViewById(R.id.errormoreinfobutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message view is looked up only after show(), because the dialog's views
                    // exist only once it has been created.
                    TextView mErrorDetails = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.str_error_activity_details_title)
                            .setMessage(mStackTrace)
                            .setPositiveButton(R.string.str_error_activity_details_close, null)
                            .setNeutralButton(R.string.str_error_activity_details_copy, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    copyErrorToClipboard();
                                    Toast.makeText(getContext(), R.string.str_error_activity_details_copied, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show()
                            .findViewById(android.R.id.message);
                    // The pixel unit is used because getDimension already returns pixels; the
                    // default sp unit would scale the size a second time.
                    mErrorDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dim_error_activity_details_text_size));
                }
            });
            // On recreation the bundle value replaces the field. A bundle without the key sets it
            // to null.
            if (savedInstanceState != null) {
                mStackTrace = savedInstanceState.getString(ERROR);
            }
        } else {
            throwException(LAYOUT_INITIALIZATION_ERROR, getClass().getName());
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The trace is saved because the framework recreates fragments through the no-argument
        // constructor, which would otherwise lose it.
        bundle.putString(ERROR, mStackTrace);
    }

    public void setStackTrace(String stackTrace) {
        mStackTrace = stackTrace;
    }

    private void copyErrorToClipboard() {
        // Copies what the dialog shows; the activity's intent no longer holds the trace, as
        // getFragment removes it.
        String errorInformation = mStackTrace;
        // Devices from Honeycomb onward use the content ClipboardManager with a labelled ClipData;
        // older ones fall back to the text-only clipboard service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The label comes from a resource and describes the clip; the copied text itself is
            // the raw trace.
            ClipData clip = ClipData.newPlainText(getString(R.string.str_error_activity_details_clipboard_label), errorInformation);
            clipboard.setPrimaryClip(clip);
        } else {
            //noinspection deprecation
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(errorInformation);
        }
    }
}

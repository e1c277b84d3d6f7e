/*
 * Base for the app's toolbar activities: before the parent's onCreate runs, it fetches the
 * application singleton, initialises its database and state, and keeps that object for subclasses
 * and callers.
 */
package org.fenvotra.history.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.crash.exception.ApplicationException;
import org.fenvotra.history.library.widget.ToolBarFragmentActivity;

abstract public class BaseActivity extends ToolBarFragmentActivity {
    protected ApplicationWrapper mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialisation runs before super.onCreate, and any failure, including one from the
        // parent, is rethrown wrapped in ApplicationException.
        try {
            mApplication = ApplicationWrapper.getInstance();
            mApplication.initDB();
            mApplication.init(this);
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApplication = (ApplicationWrapper)getApplication();
    }

    /**
     * Reads the actionBarSize theme attribute as pixels, returning -1 when it has no dimension,
     * and recycles the TypedArray before returning.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int [] textSizeAttr = new int[] { R.attr.actionBarSize };
        int indexOfAttrTextSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
        int result = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return result;
    }

    public ApplicationWrapper getApplicationWrapper() {
        return mApplication;
    }
}

/*
 * Holds state shared by fragments: an ApplicationWrapper, an Activity, and a header title resource
 * id that subclasses set through a protected setter and others read through a public getter.
 */
package org.fenvotra.history.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.fenvotra.history.ApplicationWrapper;

public class BaseFragment extends Fragment {
    protected ApplicationWrapper mApplication;
    protected Activity mActivity;
    private int mHeaderTitleResourceId;

    public int getHeaderTitleResourceId() {
        return mHeaderTitleResourceId;
    }

    protected void setHeaderTitleResourceId(int resourceId) {
        mHeaderTitleResourceId = resourceId;
    }

    protected void setApplication(ApplicationWrapper application) {
        mApplication = application;
    }
}

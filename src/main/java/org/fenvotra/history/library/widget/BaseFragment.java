package org.fenvotra.history.library.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.fenvotra.history.library.interfaces.IToolBarInterface;

/**
 * Fragment shown by ToolBarFragmentActivity: inflates mLayoutId, keeps the shared toolbar and its
 * title, and hands clicks on its toolbar components to the IToolBarInterface.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected int mLayoutId;
    protected Toolbar mToolBar;
    private IToolBarInterface mToolBarInterface;
    private String mTitleText;

    public void init(Context context, Toolbar toolbar, IToolBarInterface toolbarInteraction, String headerTitle) {
        mToolBar = toolbar;
        mToolBarInterface = toolbarInteraction;
        mTitleText = headerTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mLayoutId, container, false);
    }

    public void setTitleText(String titleText) {
        mTitleText = titleText;
    }

    public String getTitleText() {
        return mTitleText;
    }

    @Override
    public void onClick(View v) {
        if (isToolBarComponent(v) && mToolBarInterface != null) {
            mToolBarInterface.onToolBarClick(v);
        }
    }

    /**
     * The toolbar views whose clicks go to the activity; none by default.
     */
    protected boolean isToolBarComponent(View v) {
        return false;
    }
}

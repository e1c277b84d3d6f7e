/*
 * Base for this package's screens on top of the library BaseFragment. It creates a screen by
 * reflection, wires it to an activity's toolbar, and caches the ApplicationWrapper singleton once
 * init runs. The throwException helpers fill a one-argument format and always throw
 * ToolBarActivityException, which lets subclasses abort when setup or layout fails.
 */
package org.fenvotra.history.fragments;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.activity.BaseActivity;
import org.fenvotra.history.library.exception.ToolBarActivityException;
import org.fenvotra.history.library.interfaces.IToolBarInterface;

public class BaseFragmentJH extends org.fenvotra.history.library.widget.BaseFragment {
    protected static final String INITIALIZATION_ERROR = "Error fragment '%s' initialization";
    protected static final String LAYOUT_INITIALIZATION_ERROR = "Error layout initialization in %s";
    protected ApplicationWrapper mApplication;

    /**
     * The class needs an accessible no-argument constructor. Any exception from creation or init
     * is replaced by a ToolBarActivityException that names the class, and the original cause is
     * not passed on.
     */
    public static BaseFragmentJH newInstance(Class<? extends BaseFragmentJH> clazz, BaseActivity activity, String headerTitle) throws ToolBarActivityException {
        BaseFragmentJH fragment = null;
        try {
            fragment = clazz.newInstance();
            fragment.init(activity.getBaseContext(), activity.getToolBar(), activity, headerTitle);
        } catch (Exception e) {
            throwException(INITIALIZATION_ERROR, clazz.getName());
        }
        return fragment;
    }

    @Override
    public void init(Context context, Toolbar toolbar, IToolBarInterface toolbarInteraction, String headerTitle) {
        super.init(context, toolbar, toolbarInteraction, headerTitle);
        // This runs after super.init, so mApplication is set only once the fragment is bound to
        // its context and toolbar.
        mApplication = ApplicationWrapper.getInstance();
    }

    /**
     * For example, LAYOUT_INITIALIZATION_ERROR with appendix "a.B" throws "Error layout
     * initialization in a.B" with no cause.
     */
    protected static void throwException(String format, String appendix) {
        throwException(format, appendix, null);
    }

    protected static void throwException(String format, String appendix, Throwable e) {
        throw new ToolBarActivityException(String.format(format, appendix), e);
    }
}

package org.fenvotra.history.library.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.fenvotra.history.library.interfaces.IToolBarInterface;

/**
 * Activity with a toolbar, a navigation drawer holding a BaseMenuFragment and one container in
 * which the fragment picked by displayView is shown.
 */
public abstract class ToolBarFragmentActivity extends AppCompatActivity implements IToolBarInterface {
    protected BaseFragment mContent;
    protected TextView mTitle;
    private Toolbar mToolBar;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are built only through getFragment, so saved ones are not restored: a recreated
        // activity starts again on its home fragment.
        super.onCreate(null);
        setContentView(getContentViewId());

        mToolBar = (Toolbar) findViewById(getToolbarId());
        mTitle = (TextView) findViewById(getTitleId());
        mDrawerLayout = (DrawerLayout) findViewById(getDrawerLayoutId());

        BaseMenuFragment<?> menuFragment = (BaseMenuFragment<?>) getSupportFragmentManager().findFragmentById(getNavigationDrawerId());
        menuFragment.setUp(getNavigationDrawerId(), mDrawerLayout, mToolBar);

        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolBarClick(view);
            }
        };
        findViewById(getMenuLayoutId()).setOnClickListener(menuListener);
        findViewById(getMenuId()).setOnClickListener(menuListener);

        displayView(getHomeFragmentId());
    }

    public Toolbar getToolBar() {
        return mToolBar;
    }

    public void displayView(int position) {
        switchView(getFragment(position));
    }

    /**
     * Shows the fragment in the container and its title in the toolbar; null changes nothing.
     */
    public void switchView(BaseFragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment).commit();
            mContent = fragment;
            mTitle.setText(fragment.getTitleText());
        }
    }

    /**
     * The menu button opens the drawer.
     */
    @Override
    public void onToolBarClick(View view) {
        if (view.getId() == getMenuId() || view.getId() == getMenuLayoutId()) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Back from a fragment that is not a main one goes home.
     */
    @Override
    public void onBackPressed() {
        if (isMainFragment()) {
            super.onBackPressed();
        } else {
            displayView(getHomeFragmentId());
        }
    }

    protected abstract BaseFragment getFragment(int position);

    protected abstract boolean isMainFragment();

    protected abstract int getHomeFragmentId();

    protected abstract int getNavigationDrawerId();

    protected abstract int getContainerId();

    protected abstract int getDrawerLayoutId();

    protected abstract int getMenuId();

    protected abstract int getMenuLayoutId();

    protected abstract int getToolbarId();

    protected abstract int getTitleId();

    protected abstract int getContentViewId();
}

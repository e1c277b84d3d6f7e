/*
 * Builds the navigation drawer menu: one text item for each entry of the menu_title string array,
 * added after whatever items the base menu class supplies, shown in the drawerList view of
 * menu_layout. The list's left margin and the drawer's width come from ApplicationWrapper
 * constants.
 */
package org.fenvotra.history.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.library.widget.BaseMenuFragment;

public class MenuFragment extends BaseMenuFragment<MenuTextItem> {

    /**
     * This static array is shared by all instances. It is null until onCreateView has run once, so
     * getMenuItems must not be called before then.
     */
    private static String[] titles;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The titles are loaded before the base onCreateView runs, so they are ready if the menu
        // items are asked for during that call.
        titles = getActivity().getResources().getStringArray(R.array.menu_title);
        View view = super.onCreateView(layoutInflater, container, savedInstanceState);
        if (view != null) {
            ((RelativeLayout.LayoutParams) view.findViewById(R.id.drawerList).getLayoutParams()).leftMargin = ApplicationWrapper.STATUS_BAR_LEFT_MARGIN;
        } else {
            throwException(BaseFragmentJH.LAYOUT_INITIALIZATION_ERROR, getClass().getName());
        }
        return view;
    }

    @Override
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        super.setUp(fragmentId, drawerLayout, toolbar);
        // If setUp runs before the view exists, getView is null and the drawer keeps its layout
        // width.
        if (getView() != null) {
            getView().getLayoutParams().width = ApplicationWrapper.MENU_WIDTH;
        }
    }

    @Override
    public ArrayList<MenuTextItem> getMenuItems() {
        // The base items come first, followed by one item per title in the order of the array.
        ArrayList<MenuTextItem> menuItems = super.getMenuItems();
        for (String title : titles) {
            menuItems.add(new MenuTextItem(title));
        }
        return menuItems;
    }

    @Override
    public int getListViewId() {
        return R.id.drawerList;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.menu_layout;
    }
}

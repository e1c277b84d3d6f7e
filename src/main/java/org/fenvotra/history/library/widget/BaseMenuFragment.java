/*
 * The list is filled from the subclass's getMenuItems and layout ids. setUp must run after the
 * activity has its views, and each tap turns a list position into a displayView call, so item
 * order must match the activity's getFragment positions.
 */
package org.fenvotra.history.library.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.fenvotra.history.library.exception.ToolBarActivityException;

/**
 * Drawer menu: lists getMenuItems() in getListViewId(); tapping an item closes the drawer and shows
 * the fragment at that position through ToolBarFragmentActivity.displayView.
 */
public abstract class BaseMenuFragment<T> extends Fragment {
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getMenuLayoutId(), container, false);
        // getListViewId must name a ListView inside getMenuLayoutId, or the cast or setAdapter
        // fails.
        ListView listView = (ListView) view.findViewById(getListViewId());
        // Each row shows the item's toString, as MenuTextItem supplies its title.
        listView.setAdapter(new ArrayAdapter<T>(inflater.getContext(), android.R.layout.simple_list_item_1, getMenuItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Stays null until setUp runs, and then the tap only switches the view.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                ((ToolBarFragmentActivity) getActivity()).displayView(position);
            }
        });
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Default is an empty list, which shows no rows.
     */
    public ArrayList<T> getMenuItems() {
        return new ArrayList<>();
    }

    public abstract int getListViewId();

    public abstract int getMenuLayoutId();

    /**
     * The format should hold one %s, which the appendix fills.
     */
    protected static void throwException(String format, String appendix) {
        throw new ToolBarActivityException(String.format(format, appendix));
    }
}

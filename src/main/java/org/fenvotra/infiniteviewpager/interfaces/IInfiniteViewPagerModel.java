/*
 * Declares a page model for an infinite view pager, which can take state from another model, shift
 * to a page, fill its content and inflate its own layout for the adapter.
 */
package org.fenvotra.infiniteviewpager.interfaces;

import android.view.LayoutInflater;
import android.view.View;

import org.fenvotra.infiniteviewpager.adapter.InfinitePagerAdapter;

public interface IInfiniteViewPagerModel {

    void assign(IInfiniteViewPagerModel model);

    void init(int pagerId);

    void shift(IInfiniteViewPagerModel model, int page);

    void shift(int page);

    void setContent();

    View getLayout(LayoutInflater layoutInflater, InfinitePagerAdapter infinitePagerAdapter);
}

/*
 * Turns a list of category maps into tab pages. Each page is a new CategoryFragment built for one
 * map and titled by that map's "name" entry, or an empty title if it has none. setItems replaces
 * the whole list and then notifies the pager.
 */
package com.torvelia.acpemodus.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torvelia.acpemodus.fragment.BaseFragment;
import com.torvelia.acpemodus.fragment.CategoryFragment;

import java.util.ArrayList;

import lib.common.core.model.DataMap;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<DataMap> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public int getCount () {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle (int position) {
        return tabs.get(position).getString("name", "");
    }

    @Override
    public BaseFragment getItem (int position) {
        return new CategoryFragment(tabs.get(position));
    }

    public void setItems(ArrayList<DataMap> tabs) {
        this.tabs.clear();
        this.tabs.addAll(tabs);
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState () {
        // Returning null hands the pager no saved page state, so fragment states are not stored
        // when the pager saves its own.
        return null;
    }
}

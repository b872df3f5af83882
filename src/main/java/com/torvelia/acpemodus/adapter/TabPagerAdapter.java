package com.torvelia.acpemodus.adapter;

import android.os.Parcelable;
import android.support.v4.app.l;
import android.support.v4.app.q;

import com.torvelia.acpemodus.fragment.BaseFragment;
import com.torvelia.acpemodus.fragment.CategoryFragment;

import java.util.ArrayList;

import lib.kit.core.data.DataMap;

/**
 * Builds one CategoryFragment tab for each map in tabs. The tab title comes from the map's "name"
 * value.
 */
public class TabPagerAdapter extends q {
    ArrayList<DataMap> tabs = new ArrayList<>();

    public TabPagerAdapter(l fm) {
        super(fm);
    }
    @Override
    public int a () {
        return tabs.size();
    }

    @Override
    public CharSequence a (int position) {
        // A tab with no name gets an empty title.
        return tabs.get(position).getString("name", "");
    }

    @Override
    public BaseFragment c (int position) {
        // Every call builds a new fragment around the tab's map.
        BaseFragment fragment = new CategoryFragment(tabs.get(position));
        return fragment;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the tabs.
     */
    public void setItems(ArrayList<DataMap> tabs) {
        this.tabs.clear();
        this.tabs.addAll(tabs);
        b();
    }

    @Override
    public Parcelable c () {
        return null;
    }
}

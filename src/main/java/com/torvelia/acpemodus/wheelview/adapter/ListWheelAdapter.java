/*
 * Base class for wheel adapters: it counts a list, treating null as empty, and leaves the drawable
 * for each slot to subclasses.
 */
package com.torvelia.acpemodus.wheelview.adapter;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class ListWheelAdapter<T> {
    private final List<T> list;

    public ListWheelAdapter(List<T> list) {
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public abstract Drawable getDrawable(int index);
}

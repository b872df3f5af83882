/*
 * Feeds a ViewPager five image pages, each an inflated pager_item whose image shows the drawable
 * that getBannerRes picks for that position. Each page's view is its own key: it is added to the
 * container on creation and removed on destroy.
 */
package com.torvelia.acpemodus.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.collector.gottimod.R;

public class BannerPagerAdapter extends PagerAdapter {
    private Context context;

    public BannerPagerAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with no parent and then added below, so the container gives it its
        // default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        ((ImageView) view.findViewById(R.id.image)).setImageDrawable( context.getResources().getDrawable(getBannerRes(position)));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private int getBannerRes(int position) {
        switch (position) {
            case 0:
                return R.drawable.banner_1;
            case 1:
                return R.drawable.banner_2;
            case 2:
                return R.drawable.banner_3;
            case 3:
                return R.drawable.banner_4;
            // Position 4 falls through to banner_5, and so would any higher position.
            default:
                return R.drawable.banner_5;
        }
    }
}

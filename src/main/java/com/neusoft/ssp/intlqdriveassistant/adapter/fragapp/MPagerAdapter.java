/*
 * Pages a ViewPager through a fixed list of views built ahead of time. Each page object is the
 * view itself: it is added to the container when instantiated and removed when destroyed.
 */
package com.neusoft.ssp.intlqdriveassistant.adapter.fragapp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MPagerAdapter extends PagerAdapter {
    private List<View> views;

    public MPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal is skipped when the list no longer has an entry at this position.
        if (views.size()>position)
        container.removeView(views.get(position));



    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

       // A view can have only one parent, so it is detached from any earlier container; otherwise
       // addView throws IllegalStateException.
       ViewGroup parent = (ViewGroup) views.get(position).getParent();
       if (parent!=null)parent.removeView(views.get(position));

        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getCount() {
        if (views==null)return 0;
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, so the key and view are compared directly.
        return view.equals(object);
    }
}

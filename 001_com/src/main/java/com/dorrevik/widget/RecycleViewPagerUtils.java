package com.dorrevik.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a RecycleViewPager up as an endless carousel over count pages: the adapter repeats the
 * pages, the pager starts in the middle of the repeats and turns by itself, and the listener
 * hears the real page index of every change and tap.
 */
public class RecycleViewPagerUtils {

    /** Repeats of the pages on each side of the start, enough to feel endless. */
    private static final int LOOPS = 1000;

    private RecycleViewPager viewPager;
    private int count;

    public void initViewPager(Context context, final RecycleViewPager pager, final ViewCreator creator,
                              final int count, final OnViewPagerClickListener listener) {
        this.viewPager = pager;
        this.count = count;
        if (count <= 0) {
            return;
        }
        final boolean loop = count > 1;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loop ? count * LOOPS * 2 : count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = creator.getItem(position % count);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPositionChange(position % count);
                }
            }
        });
        pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                if (listener != null) {
                    listener.onClick(getCurrentItem());
                }
            }
        });
        if (loop) {
            pager.setCurrentItem(count * LOOPS, false);
            pager.startAutoScroll();
        }
    }

    /**
     * The real index (0..count-1) of the page shown.
     */
    public int getCurrentItem() {
        if (viewPager == null || count <= 0) {
            return 0;
        }
        return viewPager.getCurrentItem() % count;
    }

    public interface ViewCreator {
        View getItem(int position);
    }

    public interface OnViewPagerClickListener {
        void onPositionChange(int position);

        void onClick(int position);
    }
}

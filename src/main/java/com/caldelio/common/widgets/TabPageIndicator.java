/*
 * Builds one equal-weight TextView tab per adapter page and registers itself as the ViewPager's
 * page listener. setCurrentItem is the single place that moves the pager and restyles the tabs,
 * and it is reached from tab taps, from paging and from rebuilds. Page events are then passed on
 * to one optional outside listener. A pager must be bound with setViewPager before
 * notifyDataSetChanged or setCurrentItem is called.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager: tapping a tab shows its page, and paging
 * marks the tab of the current page.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Survives tab rebuilds, so the selection is kept when the adapter changes.
     */
    private int mSelectedTabIndex;
    private int normalTextSize = 14;
    private int selectedTextSize = 16;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With fillViewport on and each tab given weight 1, a few tabs share the full width; many
        // tabs overflow and scroll.
        setFillViewport(true);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaching from the old pager stops its page events from still moving these tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Clamps a stale selection. With 3 tabs and index 5 it becomes 2; with 0 tabs it becomes
        // -1, and Math.max then passes 0.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(Math.max(mSelectedTabIndex, 0));
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        // When the page changes, ViewPager calls onPageSelected, which calls back here with the
        // same index. That second call does not change the page, so the cycle stops.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.parseColor("#2E7D32") : Color.parseColor("#757575"));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : normalTextSize);
            if (selected) {
                // Centers the tab in view. For a tab at left 300 with width 100 in a 400-wide
                // strip, it scrolls to 300 - 150 = 150.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }

    /**
     * Only stores the index; the tabs are not restyled until the next notifyDataSetChanged or
     * setCurrentItem.
     */
    public void setmSelectedTabIndex(int index) {
        mSelectedTabIndex = index;
    }

    /** text sizes in sp: of the other tabs, of the selected one */
    public void setTextSizes(int normal, int selected) {
        normalTextSize = normal;
        selectedTextSize = selected;
        if (viewPager != null) {
            // Reapplies the styling so the new sizes show at once.
            setCurrentItem(mSelectedTabIndex);
        }
    }

    public void setTabTextSizes(int normal, int selected) {
        setTextSizes(normal, selected);
    }

    /**
     * Needed because this view itself takes the pager's listener slot; outside code should listen
     * here instead.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are restyled before the outside listener hears of the new page.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
